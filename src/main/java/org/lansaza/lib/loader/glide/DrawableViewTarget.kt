/*
 * Shows a Glide-loaded drawable as a view's background rather than as image content, using the
 * error drawable on failure and the placeholder when cleared.
 */
package org.lansaza.lib.loader.glide

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class DrawableViewTarget(view: View) : CustomViewTarget<View, Drawable>(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        this.view.background = errorDrawable
    }

    /**
     * When Glide clears the request, the view shows the placeholder, which may be null and then
     * removes the background.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        this.view.background = placeholder
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        this.view.background = resource
    }
}
