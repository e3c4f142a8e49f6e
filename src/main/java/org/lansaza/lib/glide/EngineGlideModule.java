/*
 * Hooks the engine's custom image loaders into Glide. registerComponents logs once, then adds two
 * String-to-InputStream loader factories, each built with the Context.
 */
package org.lansaza.lib.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

import org.lansaza.lib.Logger;

@GlideModule
public class EngineGlideModule extends LibraryGlideModule {

    private static final String TAG = Logger.makeLogTag(EngineGlideModule.class);

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        Log.i(TAG, "Registering engine Glide module" );
        // Both loaders map String models to InputStream (kfile:// files, res:// resources).
        registry.append(String.class, InputStream.class, new CachedFileModelLoader.CachedFileModelLoaderFactory(context));
        registry.append(String.class, InputStream.class, new ResourceModelLoader.ResourceModelLoaderFactory(context));
    }

}
