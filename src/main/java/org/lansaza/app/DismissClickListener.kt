/*
 * Shared dialog button listener that just dismisses whichever dialog invoked it.
 */
package org.lansaza.app

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
