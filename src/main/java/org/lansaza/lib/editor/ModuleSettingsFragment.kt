/*
 * Settings screen of one editor module: a pager with one preference page per module section.
 * Komponent modules also get an options menu to export or toggle the lock. Export starts an
 * activity for a result under a class-wide request code and shows a message when it returns OK.
 * Lock changes update the module and show this screen again. Page fragments receive the module id
 * and section key as arguments.
 */
package org.lansaza.lib.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.y
import androidx.viewpager.widget.PagerAdapter
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.app.ExportActivity
import org.lansaza.config.DeviceConfig
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.KEnv
import org.lansaza.lib.KLog
import org.lansaza.lib.R
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.AuthHelper
import org.lansaza.lib.utils.Dialogs
import org.lansaza.lib.utils.MenuBuilder
import org.lansaza.lib.utils.UniqueStaticID
import java.util.HashMap

/**
 * Class to handle settings for a module
 */
class ModuleSettingsFragment : BaseSettingsFragment() {

    private var viewCache: HashMap<*, *>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the export request is handled; a cancelled or failed export shows nothing.
        if (requestCode == exportRequestCode) {
            // Tell the user the preset has been exported
            if (resultCode == Activity.RESULT_OK) {
                showMessage(messageRes = R.string.load_preset_exported)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only komponent modules get items: export unless locked or read-only, and exactly one of
        // lock or unlock. For example, a locked module shows only the lock item, and an unlocked
        // read-only one shows only unlock.
        renderModule
            ?.let { it as? KomponentModule }
            ?.let { module ->
                val menuBuilder = MenuBuilder(editorActivity, menu)

                val isLocked = module.isLocked()
                val isReadOnly = module.isReadOnly()
                if (!isLocked && !isReadOnly) {
                    menuBuilder.addItem(R.id.action_export, R.string.action_export, CommunityMaterial.a.cmd_archive)
                }
                if (isLocked) {
                    menuBuilder.addItem(R.id.action_lock, R.string.action_lock, CommunityMaterial.a.cmd_lock)
                } else {
                    menuBuilder.addItem(
                        R.id.action_unlock,
                        R.string.action_unlock,
                        CommunityMaterial.a.cmd_lock_open
                    )
                }
            }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item throws here; items other than export, lock and unlock only reach the
        // superclass call.
        val id = item!!.itemId
        renderModule?.let {

            if (it is KomponentModule) {
                if (id == R.id.action_export) {
                    val variant = PresetVariant.getKomponents()
                    val meta = it.getPresetInfo()
                    // A read-only komponent is exported only by the user whose email matches its
                    // metadata; anyone else gets a dialog.
                    if (it.isReadOnly() && !AuthHelper.isCurrentUser(meta.getEmail())) {
                        Dialogs.showExportReadOnlyDialog(context!!)
                    } else {
                        // Author name and email come from the signed-in user, each falling back to
                        // the preset's own value when empty.
                        startActivityForResult(
                            ExportActivity.createIntent(
                                context!!.packageName,
                                moduleId!!,
                                DeviceConfig.get(context!!).getStoragePath(),
                                variant.folderName,
                                variant.fileExtension,
                                meta.getTitle(),
                                meta.getDescription(),
                                AuthHelper.getUserName().ifEmpty { meta.getAuthor() },
                                AuthHelper.getUserEmail().ifEmpty { meta.getEmail() },
                                it.isReadOnly()
                            ),
                            exportRequestCode
                        )
                    }
                } else if (id == R.id.action_lock || id == R.id.action_unlock) {
                    // Read-only modules change lock state only if they are unlockable.
                    if (it.isReadOnly() && !it.isUnlockable()) {
                        Dialogs.showReadOnlyDialog(editorActivity)
                    } else {
                        // The shown item carries the id of the current state, so selecting it
                        // flips that state: action_unlock (shown while unlocked) locks, and
                        // action_lock unlocks.
                        it.setLocked(id == R.id.action_unlock)
                        it.update()
                        it.invalidateSections()
                        // Shows a new ModuleSettingsFragment for the same module, so the menu and
                        // pages are built again from the new lock state.
                        editorActivity.createFragmentBuilder(
                            ModuleSettingsFragment::class.java,
                            renderModule
                        ).setFlags(1).show()
                    }
                }
            }
        }
        // The superclass result is returned even after an item is handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * @return [PagerAdapter] that handles the module prefs
     */
    override fun createPagerAdapter(): PagerAdapter {
        // Throws if the module could not be resolved when the pager is built.
        return AdvancedPrefPagerAdapter(childFragmentManager, renderModule!!)
    }

    /**
     * Class to create the different BasePrefFragment for each sections
     * defined on the current module
     */
    private inner class AdvancedPrefPagerAdapter(fm: FragmentManager, private val module: RenderModule) :
        y(fm) {

        /**
         * Read once at construction; the pages follow this array's order and size.
         */
        private val sections: Array<RenderModule.Section>

        init {
            sections = module.preferenceSections
        }

        override fun getCount(): Int {
            return sections.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            var title = sections[position].getKey()
            // Only the first page of a root layer module gets a count, and only when the
            // environment shows counts. For example, key "items" with 12 of 30 modules gives
            // "items (12/30)".
            if (position == 0 && KEnv.getEnv().isModuleCountVisible()) {
                if (module is RootLayerModule) {
                    title = String.format("%s (%s/%s)",
                        title,
                        module.getModuleCount(),
                        KEnv.getEnv().getMaxModuleCount()
                    )
                }
            }
            return title
        }

        override fun getItem(position: Int): Fragment? {
            // Null when the section's fragment could not be instantiated.
            return instantiatePrefFragment(module, sections[position])
        }
    }

    private fun instantiatePrefFragment(
        module: RenderModule,
        section: RenderModule.Section
    ): BasePrefFragment? {
        try {
            // Reflection needs a public no-argument constructor. Any failure, including a class
            // that is not a BasePrefFragment, is logged and gives null.
            val instance = section.getFragmentClass().newInstance() as BasePrefFragment
            val args = Bundle()
            // This is the same argument key that BaseModuleFragment reads for its module id.
            args.putString("org.lansaza.args.editor.MODULE_ID", module.id)
            args.putString("org.lansaza.args.editor.PREF_KEY", section.getKey())
            instance.arguments = args
            return instance
        } catch (e: Exception) {
            KLog.error(logTag(), "Unable to create Pref Fragment", e)
        }

        return null
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * Drawn once when the class loads, so every instance shares it.
         */
        private val exportRequestCode = UniqueStaticID.nextId()
    }
}
