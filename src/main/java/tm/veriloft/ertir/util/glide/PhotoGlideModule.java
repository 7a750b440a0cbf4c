package tm.veriloft.ertir.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import tm.veriloft.ertir.model.Photo;

/**
 * Glide setup, declared in the manifest: every network image, URL strings and Photo models alike,
 * is fetched through one OkHttp client whose interceptor reports download progress to whoever
 * expects the URL (ProgressTarget).
 */
public class PhotoGlideModule implements GlideModule {

    /**
     * Hears the bytes of one expected download, on OkHttp's thread. done is true once the body has
     * been read to its end.
     */
    interface DownloadListener {
        void onProgress(String url, long bytesRead, long contentLength, boolean done);
    }

    private static final Map<String, DownloadListener> LISTENERS = new ConcurrentHashMap<>();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadProgressInterceptor())
                .build();
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        glide.register(Photo.class, InputStream.class, new PhotoOkHttpLoader.Factory(client));
    }

    /**
     * Reports the next downloads of url to the listener and returns the key the reports carry (the
     * URL as OkHttp spells it).
     */
    static String expect(String url, DownloadListener listener) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String key = httpUrl != null ? httpUrl.toString() : url;
        LISTENERS.put(key, listener);
        return key;
    }

    /**
     * Stops the reports for key, unless another listener has taken the URL over since.
     */
    static void forget(String key, DownloadListener listener) {
        LISTENERS.remove(key, listener);
    }

    private static class DownloadProgressInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            String key = chain.request().url().toString();
            DownloadListener listener = LISTENERS.get(key);
            if (listener == null || response.body() == null) return response;
            return response.newBuilder()
                    .body(new ProgressResponseBody(key, response.body(), listener))
                    .build();
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final String key;
        private final ResponseBody body;
        private final DownloadListener listener;
        private BufferedSource source;

        ProgressResponseBody(String key, ResponseBody body, DownloadListener listener) {
            this.key = key;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long bytesRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        if (read != -1) bytesRead += read;
                        listener.onProgress(key, bytesRead, contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
