/*
 * Inflates the drawer header layout into this FrameLayout and fills its title, description and
 * plan label from KEnv and BillingConfig.
 */
package org.lansaza.lib.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import org.lansaza.config.BillingConfig
import org.lansaza.lib.KEnv
import org.lansaza.lib.R

class EditorDrawerHeader(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        val billing = BillingConfig.get(context)
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        li.inflate(R.layout.kw_drawer_header, this, true)

        val title = findViewById<TextView>(R.id.title)
        title.text = KEnv.getEnvType().getAppName()
        val desc = findViewById<TextView>(R.id.desc)
        desc.text = KEnv.getAppDescription(context)
        val pro = findViewById<TextView>(R.id.pro)
        // The label shows PRO or FREE based on billing.isPro() at construction time.
        pro.text = if ( billing.isPro() ) "PRO" else "FREE"

    }

    /**
     * Finds the label again by ID and reads BillingConfig afresh on each call, so a changed status
     * shows when AppDrawer rebuilds its items.
     */
    fun updateProLabel() {
        val billing = BillingConfig.get(context)
        val pro = findViewById<TextView>(R.id.pro)
        pro.text = if ( billing.isPro()) "PRO" else "FREE"
    }


}
