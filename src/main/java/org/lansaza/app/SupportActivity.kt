/*
 * Shows a support screen: the toolbar shows the app version, a text view shows the FAQ page
 * bundled in the app's assets, and two list items open external web pages.
 */
package org.lansaza.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.core.app.c_2
import org.lansaza.lib.KLog as AppLog
import org.lansaza.lib.extensions.ActivityExtensions
import org.lansaza.lib.extensions.ContextExtensions
import org.lansaza.lib.widget.IconListItem

class SupportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_support_activity)
        // The subtitle is the version with a "v" in front, so "1.4" shows as "v1.4".
        setToolbarTitle(getString(R.string.support), String.format("v%s", ContextExtensions.getAppVersion(this)))

        // Load the bundled FAQ page, showing the error text if it can't be read
        val content = findViewById<TextView>(R.id.faq_content)
        try {
            // Reads the whole asset into one string, and use closes the reader even if reading
            // throws.
            content.text = Html.fromHtml(assets.open("help/faq.html").bufferedReader().use { it.readText() })
        } catch (ex: Exception) {
            AppLog.error(c_2.q0(this), "Unable to read FAQ", ex)
            // If the exception has no localized message, the view shows no text.
            content.text = ex.localizedMessage
        }

        findViewById<IconListItem>(R.id.support_kb).setOnClickListener {
            // Each link is an ACTION_VIEW intent on a fixed URL.
            ActivityExtensions.startActivitySafely(this, Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example")))
        }

        findViewById<IconListItem>(R.id.support_reddit).setOnClickListener {
            ActivityExtensions.startActivitySafely(this, Intent(Intent.ACTION_VIEW, Uri.parse("https://reddit.com/r/supportforum")))
        }
    }

    override fun getScreenName(): String {
        return "support"
    }
}
