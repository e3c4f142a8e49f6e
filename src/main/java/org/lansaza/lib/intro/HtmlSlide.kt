/*
 * Shows one AppIntro slide made of a title and an HTML asset rendered in a WebView. newInstance
 * stores the slide id, asset path, title resource and left-button resource in the arguments
 * Bundle, and the fragment reads them back from there. onViewCreated sets the title and passes the
 * path to buildHtml, which wraps the asset in a page with a transparent background, so the color
 * applied through setBackgroundColor shows behind the text. The slide is never skippable, and its
 * skip label comes from the stored resource or a default.
 */
package org.lansaza.lib.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder
import org.apache.commons.io.IOUtils
import org.lansaza.lib.KLog
import org.lansaza.lib.R
import org.lansaza.lib.utils.ThemeUtils
import org.lansaza.lib.utils.UnitHelper

/**
 * AppIntro slide contents.
 */
class HtmlSlide : Fragment(), ISlideBackgroundColorHolder, KustomSlide {

    override fun getDefaultBackgroundColor(): Int {
        return ThemeUtils.getThemeColor(context!!, R.attr.colorPrimaryDark)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.kw_intro_html, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the title falls back to R.string.empty.
        val titleId = arguments?.getInt(ARG_TITLE_TEXT) ?: R.string.empty
        view.findViewById<TextView>(R.id.html_title).setText(titleId)
        // A missing path becomes "", which buildHtml still tries to open; a failed read there
        // becomes error text in the page and is not thrown.
        val path = arguments?.getString(ARG_HTML_PATH) ?: ""
        // Any exception from finding or loading the WebView is logged with the path, and the slide
        // keeps its title.
        try {
            val webView = view.findViewById<WebView>(R.id.html_content)
            webView.settings.defaultTextEncodingName = "UTF-8"
            webView.loadData(buildHtml(path), "text/html", "utf-8")
            // Alpha 0 makes the WebView fully transparent, which matches the transparent body in
            // the CSS.
            webView.setBackgroundColor(0x00000000)
        } catch (e: Exception) {
            KLog.e(logTag, "Unable to open file at: $path", e)
        }
    }

    override fun setBackgroundColor(backgroundColor: Int) {
        // The safe calls make this a no-op before the view is created or after it is destroyed.
        view?.findViewById<View>(R.id.main)?.setBackgroundColor(backgroundColor)
    }

    override fun getSlideId(): Int {
        return arguments?.getInt(ARG_ID) ?: 0
    }

    override fun isSkippable(): Boolean {
        return false
    }

    override fun getSkipText(): String {
        // A stored 0 or missing arguments both select the default skip string.
        val arg = arguments?.getInt(ARG_LEFT_BUTTON, 0) ?: 0
        // getString needs an attached fragment, so a detached one gets the literal label.
        val string = if (activity == null || !isAdded) {
            "SKIP"
        } else if (arg == 0) {
            getString(R.string.app_intro_skip_button)
        } else {
            getString(arg)
        }
        // Labels longer than 22 characters are cut; for example, a 30-character label keeps only
        // its first 22 characters.
        return string.take(22)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads the asset at [path] and wraps it in a themed HTML page, the page shows an error text if the asset can't be read.
     */
    private fun buildHtml(path: String): String {
        val html = try {
            // The asset is read as UTF-8, and use closes the stream afterwards.
            context!!.assets?.open(path).use { IOUtils.toString(it, "utf-8") }
        } catch (e: Exception) {
            "cannot read file: $path"
        }
        val textColor = ThemeUtils.getColorResource(context!!, R.color.kustom_dark_secondary_text)
        // The first %s is filled with the text color as an HTML color, and the second with the
        // asset text. Because the asset is passed as an argument, any % signs inside it are not
        // treated as format codes.
        return String.format("<html>" +
                "  <head>" +
                "    <style type=\"text/css\">" +
                "      body {" +
                "        color: %s; " +
                "        background-color: transparent;" +
                "        margin-top: 32px;" +
                "        margin-bottom: 32px;" +
                "        padding: 0;" +
                "    }" +
                "    </style>" +
                "  </head>" +
                "  <body>" +
                "    %s" +
                "  </body>" +
                "</html>", UnitHelper.toHtmlColor(textColor), html)
    }

    companion object {
        private val logTag = KLog.makeLogTag(HtmlSlide::class.java)

        private const val ARG_HTML_PATH = "arg_html_path"
        private const val ARG_LEFT_BUTTON = "arg_left_button"
        private const val ARG_TITLE_TEXT = "arg_title_text"
        private const val ARG_ID = "arg_id"

        /**
         * titleText and leftButtonText are string resource ids; passing 0 for leftButtonText
         * selects the default skip label.
         */
        fun newInstance(id: Int, path: String, titleText: Int, leftButtonText: Int): HtmlSlide {
            val args = Bundle()
            args.putInt(ARG_ID, id)
            args.putString(ARG_HTML_PATH, path)
            args.putInt(ARG_LEFT_BUTTON, leftButtonText)
            args.putInt(ARG_TITLE_TEXT, titleText)
            val fragment = HtmlSlide()
            fragment.arguments = args
            return fragment
        }
    }

}
