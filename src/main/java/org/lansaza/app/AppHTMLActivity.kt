/*
 * Shows an HTML asset as styled text: onCreate builds the screen and asks HtmlViewModel to load
 * the asset named in the intent, and each non-null Spanned it publishes is shown while the
 * progress view fades out.
 */
package org.lansaza.app

import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.lansaza.lib.appsettings.viewmodel.HtmlViewModel
import org.lansaza.lib.extensions.fadeInOrOut
import resources.R

/**
 * Activity used to show HTML text.
 *
 * The name of the asset file to show is read from the
 * kustom.extra.ASSET_FILE_NAME intent extra.
 */
class AppHTMLActivity : ThemedActivity() {

    private val assetFileName: String?
        get() = intent?.getStringExtra("kustom.extra.ASSET_FILE_NAME")

    override val analyticsName: String
        get() = "html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_html_activity)
        applyEdgeToEdgeInsets()

        val title = intent.getStringExtra("kustom.extra.ACTIVITY_TITLE")
        setToolBarTitle(title)

        val viewModel = ViewModelProvider(this)[HtmlViewModel::class.java]

        // A null value is ignored, so the progress view stays visible.
        viewModel.html.observe(this) { html ->
            html?.let { showHtml(this, it) }
        }

        // Without the extra, nothing is loaded and only the progress view remains.
        assetFileName?.let {
            viewModel.loadHtmlFromAssets(this, it)
        }
    }

    companion object {
        /**
         * Each view lookup is null-safe, so a missing view skips its step instead of throwing.
         */
        private fun showHtml(activity: AppHTMLActivity, spanned: Spanned) {
            activity.findViewById<TextView>(R.id.webview)?.text = spanned
            activity.findViewById<View>(R.id.webview_container)?.fadeInOrOut(true)
            activity.findViewById<View>(R.id.progress)?.fadeInOrOut(false)
        }
    }
}
