/*
 * Inflates its own layout and fills three TextViews: the environment's searchString as title, the
 * version name as description, and a PRO or FREE badge read from DebugLicenseProvider.
 */
package app.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import org.lansaza.config.DebugLicenseProvider
import org.lansaza.lib.AppEnvironment
import resources.R as AppResources

class DrawerHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val licenseProvider = DebugLicenseProvider.getInstance(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, the inflated views become children of this FrameLayout, so the
        // findViewById calls below can find them; an id missing from the layout throws through !!.
        inflater.inflate(AppResources.layout.kw_drawer_header, this, true)
        findViewById<TextView>(AppResources.id.title)!!.text = AppEnvironment.getEnvType().searchString
        findViewById<TextView>(AppResources.id.desc)!!.text = AppEnvironment.getVersionName(context)

        findViewById<TextView>(AppResources.id.pro)!!.text =
            if (licenseProvider.isDebugLicenseActive) "PRO" else "FREE"
    }

    /**
     * Reads the license state again on each call rather than caching it, so a change made after
     * construction shows up here; init runs the same check once.
     */
    fun updateProBadge() {
        val licenseProvider = DebugLicenseProvider.getInstance(context)
        findViewById<TextView>(AppResources.id.pro)!!.text =
            if (licenseProvider.isDebugLicenseActive) "PRO" else "FREE"
    }
}
