package org.lansaza.lib.loader.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import org.lansaza.lib.loader.glide.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Intoes a request and executes a callback when the resource is ready
 */
fun <T : Drawable> RequestBuilder<T>.intoCustomTarget(callback: (T) -> Unit) {
    // Only a ready resource reaches the callback, and a failed load never calls it.
    this.into(object : CustomTarget<T>() {
        override fun onResourceReady(resource: T, transition: Transition<in T>?) {
            callback(resource)
        }


        // This target keeps no reference to the resource, so clearing needs no action.
        override fun onLoadCleared(placeholder: Drawable?) { }
    })
}
