/*
 * Drives the add-global dialog through its own views and checks the global handed to the callback.
 * The test fills the title, picks the number type in the spinner and types a minimum, then presses
 * the positive button.
 */
package org.lansaza.lib.editor.dialogs

import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.R
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.GlobalVar
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The add-global dialog makes a global from its fields: the name is the title lowercased, a minimum above the maximum stays below it. */
@RunWith(RobolectricTestRunner::class)
class GlobalVarAddDialogTest {
    @Test
    fun numberGlobalFromTheFields() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        // The activity is only built, not created, so its AppCompat theme is set by hand before
        // the dialog inflates its views against it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        // Only the callback sets this, so if the positive click creates no global, the !! below
        // fails the test.
        var created: GlobalVar? = null
        GlobalVarAddDialog(activity, object : GlobalVarAddDialog.GlobalVarDialogCallback {
            override fun onGlobalVarCreated(globalVar: GlobalVar) { created = globalVar }
        }).show()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val view = dialog.customView!!
        view.findViewById<EditText>(R.id.edit_title)!!.setText("MyNum")
        view.findViewById<Spinner>(R.id.edit_type)!!.setSelection(GlobalType.NUMBER.ordinal)
        view.findViewById<EditText>(R.id.edit_min)!!.setText("800")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()

        val global = created!!
        assertEquals("mynum", global.key)
        assertEquals(GlobalType.NUMBER, global.type)
        // No maximum is typed, so the dialog keeps 720. The typed minimum of 800 is above that, so
        // it is pulled down to 719, one below the maximum.
        assertEquals(720, global.maxValue)
        assertEquals(719, global.minValue)
    }
}
