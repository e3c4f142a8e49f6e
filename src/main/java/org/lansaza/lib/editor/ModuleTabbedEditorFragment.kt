/*
 * Shows one tab per preference section of the current module. Each tab is a BasePrefFragment built
 * reflectively from the section's settings class and given the module id and section title. For a
 * KomponentModule it also adds export and lock/unlock menu items based on the lock and read-only
 * state. Export opens a dialog activity. Lock/unlock changes the download lock, invalidates the
 * sections and rebuilds this editor. A successful result for exportRequestCode shows a snackbar.
 * Other module types get no extra items and are handled only by the superclass.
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
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.config.BuildEnv
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.Logger
import org.lansaza.lib.R
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.startActivityWithAction
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RenderModule.Section
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.DialogHelper
import org.lansaza.lib.utils.MenuBuilder
import org.lansaza.lib.utils.RequestCodes
import org.lansaza.lib.utils.UserAccount

/**
 * Provides a tabbed editor for all the RenderModule preferences
 */
class ModuleTabbedEditorFragment : TabbedEditorFragment() {

    /**
     * Needs a public no-arg constructor on the settings class. Any failure, such as a missing
     * constructor or a class that is not a BasePrefFragment, is logged and rethrown as
     * IllegalStateException instead of showing an empty tab. Only the id and title go into the
     * arguments, so the fragment can be rebuilt from its bundle.
     */
    private fun createPreferenceFragment(module: RenderModule, section: Section): BasePrefFragment {
        try {
            val fragment = section.getSettingsClass().newInstance() as BasePrefFragment
            val args = Bundle()
            args.putString("org.lansaza.args.editor.MODULE_ID", module.id)
            args.putString("org.lansaza.args.editor.PREF_KEY", section.getTitle())
            fragment.arguments = args
            return fragment
        } catch (ex: Exception) {
            Logger.error(logTag(), "Unable to create Pref Fragment", ex)
            throw IllegalStateException("Pref Fragment Not Found for $module")
        }

    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        val m = module
        // For non-Komponent modules all handling is skipped and the superclass decides.
        val km = if (m is KomponentModule) m else return super.onOptionsItemSelected(item)
        if (itemId == R.id.action_export) {
            val presetInfo = (module as KomponentModule).getPresetInfo()
            // Export is blocked only when the preset is read-only and its email is not the current
            // user's. The owner of a read-only preset can still export.
            if (km.isReadOnly() && !UserAccount.isEmailOfCurrentUser(presetInfo.email)) {
                DialogHelper.create(requireContext()).setTitle(R.string.dialog_warning_title).setContent(getString(R.string.dialog_readonly_preset)).show()
            } else {
                requireActivity().startActivityWithAction("org.lansaza.DIALOG_PRESET_EXPORT") {
                    putExtra("org.lansaza.extra.MODULE_ID", moduleId)
                    val spaceId = BuildEnv.getDefaultSpace()
                    // The default space is passed as a URI string under its own extra key.
                    putExtra("kustom.extra.SPACE_ID", spaceId.toUri().toString())
                }
            }
        } else if (itemId == R.id.action_lock || itemId == R.id.action_unlock) {
            val currentModule = module

            val komponent = if (currentModule is KomponentModule) currentModule else return super.onOptionsItemSelected(item)
            // A read-only Komponent that is not unlocked rejects both lock and unlock, except in
            // debug builds, which only show a snackbar.
            if (komponent.isReadOnly() && !komponent.isUnlocked && !BuildEnv.isDebug()) {
                DialogHelper.create(editorActivity).setTitle(R.string.dialog_warning_title).setContent(getString(R.string.dialog_readonly_preset)).show()
            } else {
                if (BuildEnv.isDebug() && komponent.isReadOnly()) {
                    showSnackBar("DEBUG MODE Unlocking a locked Komponent!")
                }
                // Passes true for the unlock item and false for the lock item.
                komponent.lockDownload(item.itemId == R.id.action_unlock)
                komponent.notifyLockChanged()
                // The sections are invalidated before the editor is rebuilt for the same module.
                // This matters because each pager adapter reads the section list only once.
                module!!.invalidateSections()
                editorActivity.buildEditorFragment(ModuleTabbedEditorFragment::class.java, module)
                        .setPopCount(1)
                        .commit()
            }
        }
        // Even when an item was handled above, the superclass result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the export code is acted on. Cancelled or other results are
        // ignored.
        if (requestCode == exportRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showSnackBar(messageId = R.string.load_preset_exported)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val kModule = module as? KomponentModule
        if (kModule != null) {
            val menuBuilder = MenuBuilder(editorActivity, menu)
            val isLocked = kModule.isLocked()
            val isOwned = kModule.isReadOnly()
            // Export is shown only when the module is neither locked nor read-only, which is
            // stricter than the email check in onOptionsItemSelected. Exactly one of the
            // lock/unlock items is added: action_lock when locked, action_unlock otherwise.
            if (!isLocked && !isOwned) {
                menuBuilder.addIconItem(R.id.action_export,
                        R.string.action_export,
                        CommunityMaterial.Icon.cmd_archive)
            }
            if (isLocked) {
                menuBuilder.addIconItem(R.id.action_lock,
                        R.string.action_lock,
                        CommunityMaterial.Icon.cmd_lock)
            } else {
                menuBuilder.addIconItem(R.id.action_unlock,
                        R.string.action_unlock,
                        CommunityMaterial.Icon.cmd_lock_open)
            }
        }
    }

    override fun createPagerAdapter(): PagerAdapter {
        return ModulePagerAdapter(childFragmentManager, module!!)
    }

    private inner class ModulePagerAdapter(fm: FragmentManager, private val module: RenderModule) : FragmentPagerAdapter(fm) {
        /**
         * Read once when the adapter is created. Later section changes need a new adapter.
         */
        private val sections: Array<out Section> = module.preferenceSections

        override fun getCount(): Int {
            return sections.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            val title = sections[position].getTitle()
            // Only the first tab of a RootLayerModule under an OpenGL backend shows the module
            // count against the limit. For example, a title "Items" with 3 modules and a limit of
            // 10 becomes "Items (3/10)".
            if (position == 0 && ApiUtils.getEnvironment().hasOpenGLBackend() && module is RootLayerModule) {
                val rootLayer = module as RootLayerModule
                val rootModules = rootLayer.moduleCount
                val rootModulesLimit = ApiUtils.getEnvironment().maxRootModules()
                return String.format("%s (%s/%s)", title, rootModules, rootModulesLimit)
            }
            return title
        }

        /**
         * A new preference fragment is created each time the adapter calls this for a position.
         */
        override fun getItem(position: Int): Fragment {
            return createPreferenceFragment(module, sections[position])
        }
    }

    companion object {
        /**
         * Generated once per process, when the companion object is first used, and shared by every
         * instance of this fragment.
         */
        val exportRequestCode = RequestCodes.generate()
    }

}
