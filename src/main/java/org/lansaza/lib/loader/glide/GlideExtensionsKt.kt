package org.lansaza.lib.loader.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Extension function to facilitate loading a Drawable into a callback.
 *
 * @param callback The callback function to be executed when the Drawable is loaded.
 */
fun <T: Drawable> RequestBuilder<T>.loadDrawable(callback: (drawable: T) -> Unit) {
    // Only a successful load reaches the callback; clearing is ignored and the callback is not
    // told.
    into(object : CustomTarget<T>() {
        override fun onResourceReady(
            resource: T,
            transition: Transition<in T>?
        ) {
            callback(resource)
        }
        override fun onLoadCleared(placeholder: Drawable?) {}

    })
}
