package org.lansaza.lib.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.p0_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import org.lansaza.lib.Logger;

@d5.c_2
public class EngineGlideModule extends com.bumptech.glide.module.c_2 {

    private static final String TAG = Logger.makeLogTag(EngineGlideModule.class);

    @Override
    public void registerComponents(@p0_2 Context context, @p0_2 Glide glide, @p0_2 Registry registry) {
        Log.i(TAG, "Registering engine Glide module" );
        // Both loaders map String models to InputStream, each built with the given context.
        registry.r(String.class, InputStream.class, new StringModelLoader.Factory(context));
        registry.r(String.class, InputStream.class, new StringStreamLoader.Factory(context));
    }

}
