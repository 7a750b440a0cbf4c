package tm.veriloft.ertir.util.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Puts the loaded drawable on the ImageView as it is and starts it when it is an animated GIF.
 * Unlike into(ImageView), loading into this target applies no crop or fit from the view's scale
 * type.
 */
public class GlideDrawableTarget extends GlideDrawableImageViewTarget {

    public GlideDrawableTarget(ImageView view) {
        super(view);
    }
}
