package tm.veriloft.ertir.rest;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import tm.veriloft.ertir.Config;

/**
 * Builds the Retrofit client for ApiClient. The base URL is Config.API_FULL_PATH, or the api/ path
 * of the server that the "ertir.server" system property names (Config.serverPath), read on every
 * build. All clients share one OkHttp connection pool; Retrofit hands the callbacks to the main
 * thread.
 */
public class ApiService {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ApiClient getClientJackson() {
        return create(HTTP_CLIENT);
    }

    /**
     * Same client, but the request body's upload progress goes to the listener as whole
     * percentages (0 to 100), each value once, on the main thread.
     */
    public static ApiClient getClientJackson(final ProgressListener progressListener) {
        OkHttpClient client = HTTP_CLIENT.newBuilder()
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request();
                    if (request.body() == null) return chain.proceed(request);
                    return chain.proceed(request.newBuilder()
                            .method(request.method(), new ProgressRequestBody(request.body(), progressListener))
                            .build());
                })
                .build();
        return create(client);
    }

    private static ApiClient create(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Config.serverPath(Config.API_PATH, Config.API_FULL_PATH))
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(MAPPER))
                .build()
                .create(ApiClient.class);
    }

    /**
     * Counts the bytes the wrapped body writes and reports each new whole percentage.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final Handler main = new Handler(Looper.getMainLooper());
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Large writes go on in 8 KiB steps, so that progress moves while they do.
                    while (byteCount > 0) {
                        long step = Math.min(byteCount, 8192);
                        super.write(source, step);
                        byteCount -= step;
                        written += step;
                        // An unknown length gives no percentage to show.
                        if (total <= 0) continue;
                        final int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            main.post(() -> listener.progress(percent));
                        }
                    }
                }
            });
            body.writeTo(countingSink);
            countingSink.flush();
        }
    }
}
