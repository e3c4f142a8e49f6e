/*
 * Shows one entry of a folder list as a clickable row whose name comes from setDescriptionText.
 * init makes the whole preference view the click target, with the theme's selectable background.
 * Text passed as a description is shown in folder_name, and the standard description view is
 * hidden. A click forwards the key to onGlobalItemSelected. The row cannot be reset and has an
 * empty display value.
 */
package org.lansaza.lib.editor.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.lansaza.lib.R
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.fadeInOrInvisible

@SuppressLint("ViewConstructor")
class FolderPreference(bpl: BasePrefFragment, key: String) : BasePreference<FolderPreference>(bpl, key), View.OnClickListener {
    
    init {
        val view = findViewById<View>(R.id.preference)!!
        view.setOnClickListener(this)
        val value = TypedValue()
        // Resolving with resolveRefs set to true yields a drawable resource id that
        // setBackgroundResource can use.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        view.setBackgroundResource(value.resourceId)
    }
    protected override fun isResettable(): Boolean {
        return false
    }

    override fun setDescriptionText(text: String?): FolderPreference {
        val descriptionTxt = findViewById<View>(R.id.description)
        descriptionTxt?.visibility = View.GONE
        val nameTxt = findViewById<View>(R.id.folder_name) as TextView?
        nameTxt?.text = text
        val checkBox = findViewById<View>(R.id.checkbox) as CheckBox?
        checkBox!!.fadeInOrInvisible(key != "..")
        return this
    }

    /**
     * Supplies the folder layout that holds the folder_name and checkbox views used above.
     */
    protected override fun createContent(context: Context?): View {
        return View.inflate(context, R.layout.kw_preference_folder, null)
    }

    override fun getDisplayValue(): CharSequence = ""

    override fun onActionClick(which: Int) {
        onGlobalItemSelected(key)
    }
}
