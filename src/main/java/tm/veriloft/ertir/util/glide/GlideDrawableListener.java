/*
 * Turns Glide's request callbacks into onSuccess and onFail calls that carry the model URL;
 * neither callback claims the event, so Glide still updates the target as usual.
 */
package tm.veriloft.ertir.util.glide;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The same two optional hooks as GlideDrawableListenerPhoto, for loads whose model is a URL string.
 */
public abstract class GlideDrawableListener implements RequestListener<String, GlideDrawable> {

    public void onSuccess(final GlideDrawable drawable, final String image) {
    }

    public void onFail(final Exception e, final String image) {
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        onFail(e, model);
        // Returning false lets Glide go on to show the error drawable on the target after onFail.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        onSuccess(resource, model);
        // False here too, so the target still receives the drawable.
        return false;
    }
}
