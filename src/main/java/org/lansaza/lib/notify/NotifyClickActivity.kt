package org.lansaza.lib.notify

import android.app.Activity
import android.os.Bundle

/**
 * Receives a tap on a notification preset (its module touch areas) and hands it to the
 * [NotifyPresenter]; shows nothing.
 */
class NotifyClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotifyPresenter.getInstance(this).onClick(intent)
        finish()
    }
}
