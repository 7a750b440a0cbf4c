/*
 * Shows full photos in a ViewPager as zoomable gesture image views, each with a progress wheel and
 * a retry button. Pages exist only while the adapter is activated and a list is set, and both
 * setters refresh the pager. Each bind switches gestures off, starts a delayed progress fade-in
 * and loads the photo through ImageUtils into the holder's progress target. Success hides the
 * progress and turns gestures back on; failure shows the retry button, which reloads the same
 * photo. Recycling cancels the load and resets gestures, progress and image before the holder is
 * reused.
 */
package tm.veriloft.ertir.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideDrawableListenerPhoto;
import tm.veriloft.ertir.util.glide.GlideDrawableTarget;
import tm.veriloft.ertir.util.glide.ImageUtils;
import tm.veriloft.ertir.util.glide.MollyProgressTarget;

public class PhotoPagerAdapter extends RecyclePagerAdapter<PhotoPagerAdapter.ViewHolder> {

    /**
     * Milliseconds before the progress wheel starts fading in; a load that succeeds sooner cancels
     * the fade before the wheel shows.
     */
    private static final long PROGRESS_DELAY = 50L;


    private final Activity activity;
    private final ViewPager mViewPager;

    /**
     * While this is false, getCount returns zero, so no pages show even when photos are set.
     */
    private boolean mActivated;

    private List<Photo> mPhotos;

    /**
     * The largest texture side reported by U. loadPhoto caps photo sizes against it.
     */
    private int bitmapMaxSize;

	public PhotoPagerAdapter(Activity activity, ViewPager pager) {
		this.activity = activity;
		this.mViewPager = pager;

        this.bitmapMaxSize = U.getMaxTextureSize();
	}

	public void setPhotos(List<Photo> photos) {
		mPhotos = photos;
		notifyDataSetChanged();
	}

	public Photo getPhoto(int pos) {
		return (mPhotos == null || pos < 0 || pos >= mPhotos.size()) ? null : mPhotos.get(pos);
	}

	public void setActivated(boolean activated) {
		if (mActivated != activated) {
			mActivated = activated;
			notifyDataSetChanged();
		}
	}

	public boolean isActivated() {
		return mActivated;
	}

	@Override
	public int getCount() {
		return mActivated && mPhotos != null ? mPhotos.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
		final ViewHolder holder = new ViewHolder(container);
		holder.image.getController().getSettings()
			.setFillViewport(true)
			.setMaxZoom(10f)
			.setDoubleTapZoom(3f)
			.setOverscrollDistance(32f, 32f)
			.setExitEnabled(true);

		// Allowing image view to scroll until left/right screen edges
		// And let pager to handle these non-consumed motion events
		holder.image.getController().enableScrollInViewPager(mViewPager);

		holder.image.getPositionAnimator().addPositionUpdateListener(
			(state, isLeaving) -> {
				// The wheel is visible only when the animator state is exactly 1f; any other state
				// hides it.
				holder.progress.setVisibility(state == 1f ? View.VISIBLE : View.INVISIBLE);
			});

		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		// Gestures stay off until the load succeeds. The flag stops a second disable and tells
		// onSuccess and onRecycleViewHolder to turn them back on.
		if (!holder.gesturesDisabled) {
			holder.image.getController().getSettings().disableGestures();
			holder.gesturesDisabled = true;
		}

        loadPhoto(mPhotos.get(position), holder);
	}

    final void loadPhoto(Photo photo, final ViewHolder holder) {
        // If the height is over the limit, it gets the override; otherwise the width does. For
        // example, with a limit of 4096, a 3000x5000 photo gets override height 4096, and a
        // 5000x3000 photo gets override width 4096.
        if (Math.max(photo.getHeight(), photo.getWidth()) > bitmapMaxSize) {
            if (photo.getHeight() > bitmapMaxSize) {
                photo.setOverrideHeight(bitmapMaxSize);
            } else {
                photo.setOverrideWidth(bitmapMaxSize);
            }
        }

        // Starts the delayed fade-in and hides any retry button left from an earlier failure on
        // this holder.
        holder.progress.animate().setStartDelay(PROGRESS_DELAY).alpha(1f);
        U.hideView(holder.errorView);

        ImageUtils.loadPhotoFull(activity, photo, holder.target, new GlideDrawableListenerPhoto() {
            @Override
            public void onSuccess(GlideDrawable resource, Photo image) {
                // Hiding progress bar
                holder.progress.animate().cancel();
                holder.progress.animate().alpha(0f);

                // Allow image view to handle gestures on it
                if (holder.gesturesDisabled) {
                    holder.image.getController().getSettings().enableGestures();
                    holder.gesturesDisabled = false;
                }
            }

            @Override
            public void onFail(Exception e, Photo image) {
                // Hiding progress bar
                holder.progress.animate().alpha(0f);

                U.addNetworkError(holder.image);

                U.showView(holder.errorView);
                // A retry calls loadPhoto with the same photo and holder, which hides this button
                // again and restarts the progress.
                holder.errorView.setOnClickListener(v -> loadPhoto(photo, holder));
            }
        });

    }

	@Override
	public void onRecycleViewHolder(@NonNull ViewHolder holder) {
		super.onRecycleViewHolder(holder);

		if (holder.gesturesDisabled) {
			holder.image.getController().getSettings().enableGestures();
			holder.gesturesDisabled = false;
		}

		// Clearing stops any pending load for this view, so a late result cannot reach a holder
		// now reused for another page.
		Glide.clear(holder.image);

		holder.progress.animate().cancel();
		// Alpha is set straight to zero, so the next bind's fade-in starts from a hidden wheel.
		holder.progress.setAlpha(0f);

		holder.image.setImageDrawable(null);
	}

	static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
		/**
		 * These initializers run after super has set itemView and before the constructor body
		 * builds target from image and progress.
		 */
		public final GestureImageView image = ButterKnife.findById(itemView, R.id.image);
		public final ProgressWheel progress = ButterKnife.findById(itemView, R.id.progress);
        public final Button errorView = ButterKnife.findById(itemView, R.id.retry);

		private final MollyProgressTarget target;

		public boolean gesturesDisabled;

		public ViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_photo_full, parent, false));
			target = new MollyProgressTarget(new GlideDrawableTarget(image), image, progress);
		}
	}

    public static GestureImageView getImage(RecyclePagerAdapter.ViewHolder holder) {
        // Casts without a check, so only holders created by this adapter are accepted.
        return ((PhotoPagerAdapter.ViewHolder) holder).image;
    }

}
