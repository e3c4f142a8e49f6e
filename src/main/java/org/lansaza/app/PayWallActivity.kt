/*
 * Shows the pro upgrade screen, filling in the price, the feature list and the buttons each time
 * it resumes. The price comes from the first SKU that has details available. Every button that
 * leads away also calls finish. onPause finishes the activity too, so it never stays behind
 * another screen, such as the purchase flow.
 */
package org.lansaza.app

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import org.lansaza.billing.LicenseManager
import org.lansaza.config.BuildEnv
import org.lansaza.lib.KEditorEnv
import org.lansaza.lib.extensions.asSpannable
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.extensions.styleRange
import org.lansaza.lib.extensions.setVisible

class PayWallActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_paywall_activity)
    }

    /**
     * Any loss of foreground closes the paywall, including the purchase flow or a browser opened
     * from it.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun onResume() {
        super.onResume()
        val licenseClient = LicenseManager.getInstance(this)
        // Takes details from the first SKU in order that has any. The result is null when no SKU
        // has details, which hides the price.
        val detail = licenseClient.getSkus().firstNotNullOfOrNull { licenseClient.getSkuDetails(it) }

        findViewById<TextView>(R.id.paywall_pro_price)?.apply {
            setVisible(detail != null)
            text = detail?.price ?: ""
        }

        val items = listOf(
            R.string.dialog_gopro_new_no_ads,
            R.string.dialog_gopro_new_preset_import,
            R.string.dialog_gopro_new_aliens
        ).map { resId -> getString(resId) }

        findViewById<TextView>(R.id.paywall_pro_features)?.apply {
            // Each feature string is styled across its whole length and followed by a newline.
            val result = SpannableStringBuilder()
            items.forEach { str ->
                result.append(styleRange(asSpannable(str), 0, str.length))
                result.append("\n")
            }
            // Drop the trailing line break
            text = result.dropLast(1)
        }

        findViewById<MaterialButton>(R.id.paywall_support)?.apply {
            setOnClickListener {
                KEditorEnv.openUrl(this@PayWallActivity, "https://docs.example/support")
            }
        }

        findViewById<MaterialButton>(R.id.paywall_close)?.apply {
            setOnClickListener {
                // Shows a fixed toast and then closes without buying.
                showToast(this@PayWallActivity, "\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D")
                finish()
            }
        }

        findViewById<MaterialButton>(R.id.paywall_continue)?.apply {
            setOnClickListener {
                // Both purchase buttons call launchPurchaseFlow and differ only in this boolean
                // argument.
                licenseClient.launchPurchaseFlow(this@PayWallActivity, true)
                finish()
            }
        }

        findViewById<MaterialButton>(R.id.paywall_separate_key)?.apply {
            // Shown only when separate keys are both supported and enabled in BuildEnv. The click
            // listener is attached either way.
            setVisible(BuildEnv.isSeparateKeySupported() && BuildEnv.isSeparateKeyEnabled())
            setOnClickListener {
                licenseClient.launchPurchaseFlow(this@PayWallActivity, false)
                finish()
            }
        }
    }

    override val analyticsName: String
        get() = "pay_wall"
}
