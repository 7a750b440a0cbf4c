/*
 * Loads Photo images with Glide into ImageViews and progress targets. The Activity, Fragment and
 * Context overloads of networkImage drop the call when their host is null or destroyed and fill in
 * defaults. They end in the RequestManager overload, which builds one main request and, when the
 * Photo allows it, a blurred low-resolution preview passed as Glide's thumbnail request.
 * avatarThumb adds the default avatar as placeholder, loadPhotoThumb and loadPhotoFull build their
 * own request chains, and resize scales a Bitmap to fit a box.
 */
package tm.veriloft.ertir.util.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.Target;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.util.U;

/**
 * The suppression covers calls such as Resources.getDrawable(int) made by the avatar helpers.
 */
@SuppressWarnings("deprecation")
public class ImageUtils {

    /**
     * Fades a view in from transparent to opaque. It is attached only to preview requests, since
     * every main request here calls dontAnimate.
     */
    private static final ViewPropertyAnimation.Animator ANIMATOR = view -> {
        view.setAlpha(0f);

        ViewPropertyAnimator animator = view.animate();
        animator.alpha(1f);
    };


    public static void networkImage(Activity ctx, Photo image, ImageView view) {
        networkImage(ctx, image, view, null);
    }

    public static void networkImage(Activity ctx, Photo image, ImageView view, GlideDrawableListener imageLoadingListener) {
        networkImage(ctx, image, view, imageLoadingListener, null);
    }


    /**
     * Continues with no alternate listener and with the plain ImageView as target.
     */
    public static void networkImage(Activity ctx, Photo image, ImageView view, GlideDrawableListener imageLoadingListener, Drawable drawable) {
        networkImage(ctx, image, view, imageLoadingListener, null, false, drawable);
    }

    public static void networkImage(Activity ctx, Photo image, ImageView view, GlideDrawableListener imageLoadingListener, GlideDrawableListener imageLoadingListenerAlt, boolean drawableTarget, Drawable placeholder) {
        // A null activity, or one that U.isDestroyed reports, loads nothing.
        if (ctx == null || U.isDestroyed(ctx))
            return;
        networkImage(Glide.with(ctx), image, view, imageLoadingListener, imageLoadingListenerAlt, drawableTarget, placeholder);
    }

    public static void networkImage(Fragment fragment, Photo image, ImageView view) {
        networkImage(fragment, image, view, null);
    }

    public static void networkImage(Fragment fragment, Photo image, ImageView view, GlideDrawableListener imageLoadingListener) {
        networkImage(fragment, image, view, imageLoadingListener, null);
    }

    public static void networkImage(Fragment fragment, Photo image, ImageView view, GlideDrawableListener imageLoadingListener, Drawable drawable) {
        // Activity.isDestroyed exists only from API 17, so older devices check only that the
        // fragment still has an activity.
        if (fragment == null || fragment.getActivity() == null || (Build.VERSION.SDK_INT >= 17 && fragment.getActivity().isDestroyed()))
            return;
        networkImage(Glide.with(fragment), image, view, imageLoadingListener, null, false, drawable);
    }

    public static void networkImage(Context ctx, Photo image, ImageView view, GlideDrawableListener imageLoadingListener) {
        networkImage(ctx, image, view, imageLoadingListener, null);
    }

    public static void networkImage(Context ctx, Photo image, ImageView view, GlideDrawableListener imageLoadingListener, Drawable drawable) {
        if (ctx == null)
            return;
        // An Activity context takes the Activity path so its lifecycle is checked; any other
        // context goes straight to Glide.with.
        if (ctx instanceof Activity) {
            networkImage((Activity) ctx, image, view, imageLoadingListener, drawable);
        } else {
            networkImage(Glide.with(ctx), image, view, imageLoadingListener, null, false, drawable);
        }
    }

    /**
     * Core loader. A null manager is a no-op, but image must not be null. When drawableTarget is true,
     * the result goes to a GlideDrawableTarget wrapped around view instead of view itself.
     */
    public static void networkImage(RequestManager manager, Photo image, ImageView view, GlideDrawableListener imageLoadingListener, GlideDrawableListener imageLoadingListenerAlt, boolean drawableTarget, Drawable placeholder) {
        if (manager == null) {
            return;
        }
        String urlLoad;
        // Photos marked load-only-thumbnail fetch their thumbnail URL; all others fetch the media
        // URL built from the image path.
        if (!image.isLoadOnlyThumbnail()) {
            urlLoad = ApiHelper.getMediaUrl(image.getImagePath());
        } else {
            urlLoad = image.getThumbnailUrl();
        }
        DrawableRequestBuilder<String> thumbnailRequest = manager.load(urlLoad);
        // The main image appears without Glide's transition; only the preview fades in.
        thumbnailRequest.dontAnimate();

        // ALL keeps both the downloaded source and the resized result in the disk cache.
        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL);

        // This listener sees only the main request; imageLoadingListenerAlt is attached to the
        // preview below.
        if (imageLoadingListener != null) {
            thumbnailRequest.listener(imageLoadingListener);
        }
        if (placeholder != null)
            thumbnailRequest.placeholder(placeholder);

        // The preview is built only when thumbnails are enabled and blur is not forced off for
        // this Photo.
        if (image.isThumbnailEnabled() && !image.isForceDisableBlurThumb()) {
            // The preview is the 35-by-0 media URL, as in loadPhotoThumb; the Photo's own thumbnail
            // size stays as it is for its next load.
            DrawableRequestBuilder<String> thumbnailRequest2 = manager
                    .load(ApiHelper.getMediaUrl(image.getImagePath(), Config.PHOTO_BLUR_SIZE, 0))
                    .bitmapTransform(BlurTransformation.defaultConfig(view.getContext()))
                    .animate(ANIMATOR)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            if (imageLoadingListenerAlt != null) {
                thumbnailRequest2.listener(imageLoadingListenerAlt);
            }

            if (placeholder != null)
                thumbnailRequest2.placeholder(placeholder);

            // Glide runs the preview alongside the main request and shows it until the main image
            // arrives; if the main image finishes first, the preview is not shown.
            thumbnailRequest.thumbnail(thumbnailRequest2);
        }

        if (drawableTarget) {
            thumbnailRequest.into(new GlideDrawableTarget(view));
        } else {
            thumbnailRequest.into(view);
        }
    }

    /**
     * Loads the Photo object itself rather than a URL string, so Glide must have a loader for the
     * Photo type. The MollyProgressTarget receives the same Photo through setModel before the
     * request starts.
     */
    public static void networkImage(Activity ctx, Photo image, MollyProgressTarget view, GlideDrawableListenerPhoto imageLoadingListener) {
        if (U.isDestroyed(ctx))
            return;

        DrawableRequestBuilder<Photo> thumbnailRequest = Glide.with(ctx).load(image);
        view.setModel(image);
        thumbnailRequest.dontAnimate();

        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL);

        if (imageLoadingListener != null) {
            thumbnailRequest.listener(imageLoadingListener);
        }
        // The placeholder always comes from U.imagePlaceholder here, unlike the core overload,
        // where it is optional.
        thumbnailRequest.placeholder(U.imagePlaceholder(ctx));
        if (image.isThumbnailEnabled() && !image.isForceDisableBlurThumb()) {
            DrawableRequestBuilder<String> thumbnailRequest2 = Glide.with(ctx).load(ApiHelper.getMediaUrl(image.getImagePath(), Config.PHOTO_BLUR_SIZE, 0)).bitmapTransform(BlurTransformation.defaultConfig(ctx)).animate(ANIMATOR).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // When the blurred preview is ready, the target is flagged with
                            // setIgnoreNext(true); returning false then lets Glide deliver the
                            // preview to it.
                            view.setIgnoreNext(true);
                            return false;
                        }
                    });

            thumbnailRequest.thumbnail(thumbnailRequest2);
        }

        thumbnailRequest.into(view);
    }

    /**
     * Skips finishing activities as well as null ones, then loads with the default avatar as
     * placeholder and no listener.
     */
    public static void avatarThumb(Activity activity, Photo url, ImageView iv) {
        if (activity == null || activity.isFinishing())
            return;
        networkImage(activity, url, iv, null, activity.getResources().getDrawable(R.drawable.default_avatar));
    }

    public static void avatarThumb(Context activity, Photo url, ImageView iv) {
        if (activity == null)
            return;
        // Goes through the Context overload, which takes the Activity path when the context is an
        // Activity.
        networkImage(activity, url, iv, null, activity.getResources().getDrawable(R.drawable.default_avatar));
    }

    public static void avatarThumb(Fragment fragment, Photo url, ImageView iv) {
        // A fragment that is not added is skipped, because its getResources call would fail while
        // it is detached.
        if (fragment == null || !fragment.isAdded())
            return;
        networkImage(fragment, url, iv, null, fragment.getResources().getDrawable(R.drawable.default_avatar));
    }

    public static void loadPhotoThumb(Activity act, Photo photo, ImageView iv, GlideDrawableListener imageLoadingListener) {
        // isDestroyed is consulted only on API 17 and up. The main request loads the thumbnail
        // URL, and its preview caches only the source download (SOURCE) while the main request
        // caches everything.
        if (Build.VERSION.SDK_INT < 17 || !act.isDestroyed()) {
            Glide.with(act).load(photo.getThumbnailUrl()).dontAnimate().placeholder(U.imagePlaceholder(act))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(Glide.with(act).load(ApiHelper.getMediaUrl(photo
                            .getImagePath(), Config.PHOTO_BLUR_SIZE, 0)).animate(ANIMATOR).bitmapTransform(BlurTransformation.defaultConfig(act)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // The caller's listener hears only about the blurred preview,
                                    // with that preview's URL as the model; the main thumbnail
                                    // load reports to no listener.
                                    if (imageLoadingListener != null) {
                                        imageLoadingListener.onFail(e, model);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (imageLoadingListener != null) {
                                        imageLoadingListener.onSuccess(resource, model);
                                    }
                                    return false;
                                }
                            })).into(new GlideDrawableTarget(iv));
        }
    }

    /**
     * Shows the full Photo on a progress target, using the thumbnail URL as an unblurred, fading
     * preview.
     */
    public static void loadPhotoFull(Activity activity, Photo image, MollyProgressTarget targetView, GlideDrawableListenerPhoto imageLoadingListenerAlt) {
        if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
            String thumbnailUrl = image.getThumbnailUrl();
            targetView.setModel(image);
            // The placeholder is the drawable the target's ImageView already shows, so an earlier
            // thumbnail stays visible until something newer arrives.
            Glide.with(activity).load(image).dontAnimate().placeholder(targetView.getImage().getDrawable())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(Glide.with(activity).load(thumbnailUrl)
                            .animate(ANIMATOR)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // As in the other progress loader, the target is flagged when
                                    // the preview arrives.
                                    targetView.setIgnoreNext(true);
                                    return false;
                                }
                            })).listener(new RequestListener<Photo, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Photo model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // imageLoadingListenerAlt receives only the outcome of the full Photo request;
                    // returning false lets Glide still update the target.
                    if (imageLoadingListenerAlt != null) {
                        imageLoadingListenerAlt.onFail(e, model);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Photo model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (imageLoadingListenerAlt != null) {
                        imageLoadingListenerAlt.onSuccess(resource, model);
                    }
                    return false;
                }
            }).into(targetView);
        }
    }

    /**
     * Scales to fit the box, keeping the bitmap's shape. A bitmap narrower than the box keeps
     * maxHeight and derives the width; otherwise it keeps maxWidth and derives the height.
     * Example: 400x800 into 800x600 gives 300x600. Smaller bitmaps are scaled up too. A
     * non-positive limit returns the bitmap unchanged.
     */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A ratioMax greater than ratioBitmap means the bitmap is relatively taller than the
            // box, so height is the limit. The other case: 1000x500 into 800x600 has ratios 2.0
            // and 1.33, so height becomes 800 / 2.0 = 400, giving 800x400. The int casts drop any
            // fraction.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
            return bitmap;
        } else {
            return bitmap;
        }
    }

}
