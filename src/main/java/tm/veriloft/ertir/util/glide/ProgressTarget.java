package tm.veriloft.ertir.util.glide;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Wraps a target and tells the hooks how the download of the model's URL goes: onConnecting when
 * the load starts, onDownloading each time the downloaded share has grown by
 * getGranualityPercentage() percent, onDownloaded at the end of the body and onDelivered once the
 * result (or a failure) reaches the target. Every hook runs on the main thread. A resource that
 * arrives after setIgnoreNext(true), such as a thumbnail, is shown but not counted as delivered.
 */
public abstract class ProgressTarget<T> implements Target<GlideDrawable>, PhotoGlideModule.DownloadListener {

    private final Target<GlideDrawable> target;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private T model;
    private boolean ignoreNext;
    /**
     * The URL being listened to, as the interceptor reports it; null when not listening.
     */
    private String key;
    private float lastPercent;
    private boolean downloaded;

    public ProgressTarget(Target<GlideDrawable> target) {
        this.target = target;
    }

    /**
     * Call before each load into this target.
     */
    public final void setModel(T model) {
        stopListening();
        this.model = model;
    }

    public final void setIgnoreNext(boolean ignoreNext) {
        this.ignoreNext = ignoreNext;
    }

    protected abstract String toUrlString(T model);

    public float getGranualityPercentage() {
        return 1.0f;
    }

    protected abstract void onConnecting();

    protected abstract void onDownloading(long bytesRead, long expectedLength);

    protected abstract void onDownloaded();

    protected abstract void onDelivered();

    private void startListening() {
        String url = model != null ? toUrlString(model) : null;
        if (url == null) return;
        stopListening();
        key = PhotoGlideModule.expect(url, this);
        lastPercent = 0;
        downloaded = false;
    }

    private void stopListening() {
        if (key != null) PhotoGlideModule.forget(key, this);
        key = null;
    }

    @Override
    public void onProgress(final String url, final long bytesRead, final long contentLength, final boolean done) {
        handler.post(() -> {
            // Reports of an earlier model or of a finished load are dropped.
            if (!url.equals(key) || downloaded) return;
            if (contentLength > 0) {
                float percent = 100f * bytesRead / contentLength;
                if (percent - lastPercent >= getGranualityPercentage() || bytesRead == contentLength) {
                    lastPercent = percent;
                    onDownloading(bytesRead, contentLength);
                }
            }
            if (done || (contentLength > 0 && bytesRead >= contentLength)) {
                downloaded = true;
                onDownloaded();
            }
        });
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        startListening();
        onConnecting();
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        stopListening();
        target.onLoadFailed(e, errorDrawable);
        onDelivered();
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if (ignoreNext) {
            ignoreNext = false;
            target.onResourceReady(resource, glideAnimation);
            return;
        }
        stopListening();
        target.onResourceReady(resource, glideAnimation);
        onDelivered();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        stopListening();
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
