/*
 * Logs each Glide load outcome for a String model: failures with their exception at error level,
 * successes at debug level.
 */
package tm.veriloft.ertir.util.glide;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.orhanobut.logger.Logger;

public class GlideLoggingListener extends GlideDrawableListener {

    @Override
    public void onFail(Exception e, String image) {
        Logger.e(e, "onFail of %s", image);
    }

    @Override
    public void onSuccess(GlideDrawable drawable, String image) {
        Logger.d("onSuccess of %s", image);
    }
}
