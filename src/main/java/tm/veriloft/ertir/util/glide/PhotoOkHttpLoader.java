/*
 * Lets Glide load a Photo model by turning it into its full image URL and fetching that URL with
 * the given OkHttpClient. The nested Factory builds a loader that shares the same client.
 */
package tm.veriloft.ertir.util.glide;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import tm.veriloft.ertir.model.Photo;

public class PhotoOkHttpLoader extends BaseGlideUrlLoader<Photo> {
    public PhotoOkHttpLoader(OkHttpClient client) {
        // The model cache holds up to 500 Photo-to-URL lookups.
        super(new OkHttpUrlLoader(client), new ModelCache<>(500));
    }

    @Override
    protected String getUrl(Photo model, int width, int height) {
        // Width and height are ignored, so every target size fetches the same full-size URL.
        return model.getImageFullUrl();
    }


    public static class Factory implements ModelLoaderFactory<Photo, InputStream> {
        private OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<Photo, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new PhotoOkHttpLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
