/*
 * Turns strings that KFile.isKFileUri accepts into Glide loads served by KFileDataFetcher. The
 * Factory builds loaders bound to the application context.
 */
package org.lansaza.lib.glide;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.lansaza.lib.KFile;

public class KFileModelLoader implements ModelLoader<String, InputStream> {
    private final Context context;

    public KFileModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(String preset, int width, int height, Options options) {
        // The string is parsed into a KFile, and the key uses that file's URI, so Glide caches by
        // the URI KFile produces rather than by the raw string.
        KFile file = new KFile.Builder(preset).build();
        UriKey key = new UriKey(file.getUri());
        return new ModelLoader.LoadData<>(key, new KFileDataFetcher(this.context, file));
    }

    @Override
    public boolean handles(String key) {
        return KFile.isKFileUri(key);
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        private final Context context;

        Factory(Context context) {
            // Keeps the application context so loaders hold no activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new KFileModelLoader(this.context);
        }

        @Override
        public void teardown() {

        }
    }
}
