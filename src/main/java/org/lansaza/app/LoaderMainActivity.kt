package org.lansaza.app

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import org.lansaza.app.loader.R

/**
 * The launcher (org.lansaza.APP_LOADER): the preset list on the last filter used. A preset handed
 * on as PRESET_URI (by the import screen or onboarding) is opened as a tapped one is.
 */
class LoaderMainActivity : LoaderPresetListActivity() {

    override val analyticsName: String
        get() = "loader"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_loader_activity)
        restoreFilter()
        // As a tap on a storage preset, whose pack asks for pro: unpaid, the paywall opens instead.
        intent?.getStringExtra("kustom.extra.PRESET_URI")?.let {
            if (isLicensed) finishWithPreset(Uri.parse(it)) else showPayWall()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.k_loader_toolbar_main, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
