/*
 * Glide target that shows the loaded, placeholder or error Drawable as a View's background rather
 * than as an ImageView's image.
 */
package org.lansaza.lib.loader.glide

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class ViewBackgroundTarget(view: View) :
    CustomViewTarget<View, Drawable>(view) {

    /**
     * On clear, the given placeholder replaces the resource, and it may be null.
     */
    override fun onResourceCleared(drawable: Drawable?) {
        view.background = drawable
    }

    override fun onLoadFailed(drawable: Drawable?) {
        view.background = drawable
    }

    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        view.background = resource
    }
}
