/*
 * Drives a ProgressWheel through a Photo load. It spins while connecting, becomes a determinate
 * bar during the download, spins again once the bytes are in, and hides when the image is
 * delivered. toUrlString gives the base class the Photo's full image URL, or null for a null
 * model.
 */
package tm.veriloft.ertir.util.glide;

import android.view.View;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

import tm.veriloft.ertir.model.Photo;

public class MollyProgressTarget extends ProgressTarget<Photo> {

    private final ProgressWheel progress;
    private final ImageView image;

    public MollyProgressTarget(GlideDrawableTarget target, ImageView image, ProgressWheel progress) {
        super(target);
        this.progress = progress;
        this.image = image;
    }

    @Override
    protected String toUrlString(Photo model) {
        return model != null ? model.getImageFullUrl() : null;
    }

    @Override
    public float getGranualityPercentage() {
        return 0.1f;
    }

    @Override
    protected void onConnecting() {
        progress.spin();
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDownloading(long bytesRead, long expectedLength) {
        if (progress != null) {
            // On the first download callback, the spin is stopped and the bar is reset to empty,
            // so later updates fill it from zero.
            if (progress.isSpinning()) {
                progress.setInstantProgress(0);
                progress.stopSpinning();
            }
            // Progress is the fraction read so far; 250 of 1000 bytes gives 0.25.
            float percent = ((float) bytesRead / expectedLength);
            progress.setProgress(percent);
        }
    }

    @Override
    protected void onDownloaded() {
        if (progress != null) {
            progress.spin();
        }
    }

    @Override
    protected void onDelivered() {
        if (progress != null) {
            progress.setVisibility(View.INVISIBLE);
        }
    }

    public ProgressWheel getProgress() {
        return progress;
    }

    public ImageView getImage() {
        return image;
    }
}
