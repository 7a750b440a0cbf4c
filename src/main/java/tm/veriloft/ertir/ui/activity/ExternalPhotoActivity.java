/*
 * Shows one photo, named by the launching intent's data URI, in a zoomable gesture image view, and
 * loads it with Glide through a target that reports progress. onCreate binds the views and calls
 * init. init finishes the activity if there is no URI; otherwise it sets up the views, wraps the
 * URI in Photo.External and starts loadPhoto. A failed load shows a retry button that calls
 * loadPhoto again. Avatar photos first get a small blurred thumbnail, and the menu copies or saves
 * the full image URL.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;

import rx.Observable;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.BlurTransformation;
import tm.veriloft.ertir.util.glide.GlideDrawableTarget;
import tm.veriloft.ertir.util.glide.MollyProgressTarget;

public class ExternalPhotoActivity extends AppCompatActivity {
    /**
     * Milliseconds before the progress wheel starts fading in on each load attempt.
     */
    private static final long PROGRESS_DELAY = 50L;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.image)
    GestureImageView imageView;
    @Bind(R.id.progress)
    ProgressWheel progressWheel;
    @Bind(R.id.retry)
    Button errorView;
    /**
     * Set once in init from the intent URI; loadPhoto and the copy and save menu actions read it.
     */
    private Photo.External mPhoto;
    /**
     * Created in initViews and reused on every retry, with setModel pointing it at the current
     * photo before each request.
     */
    private MollyProgressTarget mollyTarget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_photo);
        ButterKnife.bind(this);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.copy:
                // Copy and save both use the full image URL; save wraps it in a one-item
                // Observable for PermissionUtil.
                U.copyToClipboard(this, mPhoto.getImageFullUrl());
                result = true;
                break;
            case R.id.save:
                PermissionUtil.downloadImage(this, Observable.just(mPhoto.getImageFullUrl()));
                result = true;
                break;
            // Unhandled items return false without calling super.
            default:
                result = false;
                break;
        }
        return result;

    }

    /**
     * initViews must run before loadPhoto, because loadPhoto uses mollyTarget and the bound views.
     * Without a data URI the activity finishes before any view setup.
     */
    private void init() {
        if (getIntent().getData() != null) {
            initViews();
            mPhoto = new Photo.External(getIntent().getData());
            loadPhoto();
        } else {
            finish();
        }
    }

    private void initViews() {
        // From KitKat on, the status bar is made translucent so content draws under it. The
        // toolbar is then pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            paddingForStatusBar(mToolbar, true);
        }
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        U.showView(progressWheel);
        // The image fills the viewport, can zoom up to 10x, and allows 100 by 100 of overscroll.
        // Gestures are enabled only once the full image is ready.
        imageView.getController().getSettings()
                .setFillViewport(true)
                .setMaxZoom(10f)
                .setOverscrollDistance(100, 100);
        imageView.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(@NonNull MotionEvent event) {

            }

            // A single tap toggles the action bar between shown and hidden.
            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent event) {
                if (getSupportActionBar() != null) {
                    if (getSupportActionBar().isShowing())
                        getSupportActionBar().hide();
                    else
                        getSupportActionBar().show();
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
                return true;
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent event) {

            }

            @Override
            public void onUpOrCancel(@NonNull MotionEvent event) {

            }
        });
        // Wraps a plain drawable target for imageView so MollyProgressTarget can also drive
        // progressWheel during the download.
        mollyTarget = new MollyProgressTarget(new GlideDrawableTarget(imageView),
                imageView, progressWheel);
    }

    /**
     * Each call resets the screen for a new attempt: the wheel fades in after PROGRESS_DELAY, the
     * retry button is hidden, and the target gets the photo model. Both listeners return false, so
     * Glide still hands the result or the error on to mollyTarget.
     */
    final void loadPhoto() {
        progressWheel.animate().setStartDelay(PROGRESS_DELAY).alpha(1f);
        U.hideView(errorView);
        mollyTarget.setModel(mPhoto);
        DrawableRequestBuilder<Photo.External> requestBuilder = Glide.with(this)
                .load(mPhoto)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Photo, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Photo model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        progressWheel.animate().alpha(0f);
                        U.showView(errorView);
                        // The click listener is set again on each failure and replaces the
                        // previous one, so a click always starts a fresh loadPhoto.
                        errorView.setOnClickListener(view -> loadPhoto());
                        U.addNetworkError(errorView);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Photo model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Cancelling first stops a fade-in that may still be waiting out its start
                        // delay, so it cannot bring the wheel back after this fade-out.
                        progressWheel.animate().cancel();
                        progressWheel.animate().alpha(0f);

                        imageView.getController().getSettings().enableGestures();

                        return false;
                    }
                });
        // For avatars, the host prefix is stripped to get the path, and ApiHelper builds a
        // small-size URL that is blurred and loaded as a thumbnail. For example,
        // ".../avatars/abc.jpg" leaves "abc.jpg". replaceAll reads the prefix as a regex, where
        // each '.' matches any character.
        if (mPhoto.isAvatarPhoto()) {
            String realPath = mPhoto.getImagePath().replaceAll("https://photos.example/avatars/", "");
            requestBuilder.thumbnail(Glide.with(this)
                    .load(ApiHelper.getAvatarUrl(realPath, Config.PHOTO_BLUR_SIZE, 0))
                    .bitmapTransform(new BlurTransformation(this, Config.PHOTO_BLUR_RADIUS_SMALl, Config.PHOTO_BLUR_SAMPLING))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Sets the ignore-next flag on mollyTarget when the blurred thumbnail
                            // is ready; MollyProgressTarget decides what that flag skips.
                            mollyTarget.setIgnoreNext(true);
                            return false;
                        }
                    }));
        }
        requestBuilder
                .into(mollyTarget);
    }

    /**
     * Adds the status bar height to the top padding. With isFixedSize it also grows the layout
     * height by the same amount, so the content area keeps its size: top padding 0, status bar 24
     * and height 56 become padding 24 and height 80. isFixedSize needs non-null layout params, and
     * each call adds the height again.
     */
    public static void paddingForStatusBar(View view, boolean isFixedSize) {
        int statusBarHeight = U.getStatusBarHeight(view.getContext());

        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());

        if (isFixedSize)
            view.getLayoutParams().height += statusBarHeight;
    }
}
