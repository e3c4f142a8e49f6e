package org.lansaza.lib.glide;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import k.a.a.b.g_2;

public class ResModelLoader implements ModelLoader<String, InputStream> {
    private final Context context;

    public ResModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(String preset, int width, int height, Options options) {
        // The raw string is the cache key and the fetcher does all parsing, so one resource
        // written two ways is cached twice.
        return new ModelLoader.LoadData<>(new UriKey(preset), new ResDataFetcher(this.context, preset));
    }

    @Override
    public boolean handles(String url) {
        return g_2.g(url, "res://");
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        private final Context context;

        Factory(Context context) {
            // Keeps the application context so loaders hold no activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ResModelLoader(this.context);
        }

        @Override
        public void teardown() {

        }
    }
}
