/*
 * Glide request listener that extracts a colour Palette from a loaded bitmap and hands it to a
 * callback. Both methods return false, so Glide still delivers the image or error to the target as
 * usual.
 */
package org.lansaza.lib.loader.glide

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PaletteRequestListener<T>(val onPaletteLoaded: (Palette) -> Unit) : RequestListener<T> {

    override fun onLoadFailed(
        exception: GlideException?,
        model: Any?,
        target: Target<T>,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: T & Any,
        model: Any,
        target: Target<T>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Accepts a BitmapDrawable or a raw Bitmap; any other resource type yields null, and no
        // palette is made.
        val bitmap = if (resource is BitmapDrawable) {
            resource.bitmap
        } else {
            resource as? Bitmap
        }
        if (bitmap != null) {
            // generate works asynchronously, so the callback fires later, and a null palette is
            // dropped.
            Palette.from(bitmap).generate { palette ->
                if (palette != null) {
                    onPaletteLoaded(palette)
                }
            }
        }
        return false
    }
}
