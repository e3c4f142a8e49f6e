package org.lansaza.app

import android.os.Bundle
import org.lansaza.app.loader.R

/**
 * The launcher (org.lansaza.APP_LOADER): the preset list on the last filter used.
 */
class LoaderMainActivity : LoaderPresetListActivity() {

    override val analyticsName: String
        get() = "loader"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_loader_activity)
        restoreFilter()
    }
}
