/*
 * Extends IntroSlide by adding an icon above the base title and description. Its Builder stores
 * the icon's name and adds it to the Bundle built by the base Builder. onCreateView inflates the
 * icon layout into the base layout's content_high container and makes that container visible.
 * onViewCreated then rebuilds an IconicsDrawable from the stored name and sets it on the icon
 * view.
 */
package org.lansaza.lib.intro

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.view.IconicsImageView
import org.lansaza.lib.R

/**
 * AppIntro slide contents.
 */
class IconIntroSlide : IntroSlide<IconIntroSlide> {

    /**
     * The framework uses this no-argument constructor to recreate the slide; everything else is
     * restored from arguments.
     */
    constructor() : super() {}

    @SuppressLint("ValidFragment")
    constructor(builder: Builder) : super(builder)

    /**
     * Returns null when no icon name was stored or the fragment has no context, so the icon view
     * is cleared.
     */
    private fun createIconDrawable(): IconicsDrawable? {
        val icon = arguments?.getString(ARG_ICON)
        if (!icon.isNullOrEmpty() && context != null) {
            val drawable = IconicsDrawable(context!!, icon)
            drawable.colorRes(R.color.kustom_intro_icon)
            return drawable
        }
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        if (root != null) {
            // attachToRoot true adds the inflated icon layout directly inside content_high.
            inflater.inflate(R.layout.kw_intro_drawable, root.findViewById<ViewGroup>(R.id.content_high), true)
            root.findViewById<View>(R.id.content_high).visibility = View.VISIBLE
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val iconView = view.findViewById<IconicsImageView>(R.id.icon)
        // The safe call tolerates a layout that has no R.id.icon view.
        iconView?.setIcon(createIconDrawable())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder(title: String, desc: String) : IntroSlide.Builder<IconIntroSlide>(title, desc) {
        private var iconName: String? = null

        /**
         * Adds to the base bundle, so id, title and the other base keys are kept. The icon name is
         * null if setIcon was never called.
         */
        override fun buildBundle(): Bundle {
            val bundle = super.buildBundle()
            bundle.putString(ARG_ICON, iconName)
            return bundle
        }

        fun setIcon(icon: IIcon): Builder {
            // Only the name is stored, because the Bundle holds strings; createIconDrawable
            // rebuilds the icon from it.
            this.iconName = icon.name
            return this
        }

        override fun build(): IconIntroSlide {
            return IconIntroSlide(this)
        }
    }

    companion object {
        private const val ARG_ICON = "icon"

    }

}
