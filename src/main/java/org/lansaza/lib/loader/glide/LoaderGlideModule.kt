/*
 * Registers this library's three String model loaders with Glide at startup, giving each factory
 * the Context passed to registerComponents.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.LibraryGlideModule
import java.io.InputStream
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.logTag

@GlideModule
class LoaderGlideModule : LibraryGlideModule() {

    override fun registerComponents(ctx: Context, glide: Glide, registry: Registry) {
        AppLogger.info(logTag(), "Registering loader Glide module")
        // append puts each loader after Glide's built-in ones for the same types; the two
        // InputStream loaders are tried in the order appended here for a string both accept.
        registry.append(
            String::class.java,
            InputStream::class.java,
            ResourceStreamModelLoader.Factory(ctx)
        )
        registry.append(
            String::class.java,
            Drawable::class.java,
            AppIconModelLoader.Factory(ctx)
        )
        registry.append(
            String::class.java,
            InputStream::class.java,
            LoaderUriModelLoader.Factory(ctx)
        )
    }
}
