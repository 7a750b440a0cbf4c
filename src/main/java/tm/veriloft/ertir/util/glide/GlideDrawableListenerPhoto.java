/*
 * Adapts Glide's request listener for Photo models into two optional hooks, onSuccess and onFail,
 * which subclasses override. Both Glide callbacks return false, so Glide still hands the result or
 * the failure on to the target.
 */
package tm.veriloft.ertir.util.glide;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import tm.veriloft.ertir.model.Photo;

public abstract class GlideDrawableListenerPhoto implements RequestListener<Photo, GlideDrawable> {

    public void onSuccess(final GlideDrawable drawable, final Photo image) {
    }

    public void onFail(final Exception e, final Photo image) {
    }

    @Override
    public boolean onException(Exception e, Photo model, Target<GlideDrawable> target, boolean isFirstResource) {
        onFail(e, model);
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Photo model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        onSuccess(resource, model);
        return false;
    }
}
