/*
 * Lets Glide load any string that KFile.isKfileUrl accepts by turning it into a KFile and handing
 * that to CachedFileFetcher. The factory keeps only the application context and builds a fresh
 * loader each time build is called.
 */
package org.lansaza.lib.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.lansaza.lib.KFile;

public class CachedFileModelLoader implements ModelLoader<String, InputStream> {

    private final Context context;

    public CachedFileModelLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // Width, height and options are ignored. The cache key comes from the built file's URL,
        // not the raw model, so model strings that yield the same URL share one cache entry.
        KFile file = new KFile.Builder(model).build();
        StringKey key = new StringKey(file.getUrl());
        return new LoadData<>(key, new CachedFileFetcher(context, file));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return KFile.isKfileUrl(model);
    }

    public static class CachedFileModelLoaderFactory implements ModelLoaderFactory<String,InputStream> {
        private final Context context;

        CachedFileModelLoaderFactory(Context context) {
            // Holding the application context keeps a long-lived factory from retaining an
            // Activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public void teardown() {

        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new CachedFileModelLoader(context);
        }
    }
}
