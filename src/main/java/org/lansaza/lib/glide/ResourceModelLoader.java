package org.lansaza.lib.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class ResourceModelLoader implements ModelLoader<String, InputStream> {

    private final Context context;

    public ResourceModelLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The raw model is the key, so two strings that name one resource in different spellings
        // get separate cache entries. Width, height and options are ignored.
        return new LoadData<>(new StringKey(model), new ResourceStreamFetcher(context, model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return StringUtils.startsWith(model, "res://");
    }

    @SuppressWarnings("WeakerAccess")
    public static class ResourceModelLoaderFactory implements ModelLoaderFactory<String,InputStream> {
        private final Context context;

        ResourceModelLoaderFactory(Context context) {
            // Application context, so the factory holds no Activity.
            this.context = context.getApplicationContext();

        }

        @Override
        public void teardown() {

        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ResourceModelLoader(context);
        }
    }
}
