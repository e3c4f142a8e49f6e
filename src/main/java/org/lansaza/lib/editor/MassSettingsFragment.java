/*
 * Settings screen for editing several modules at once. Its pager adapter always shows a single
 * page holding a MassEditFragment. The module id array is forwarded unchanged from this fragment's
 * own arguments, and the title is the common mass-edit string.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.MassEditFragment;

public class MassSettingsFragment extends BaseSettingsFragment {
    private static final String logTag = KLog.makeLogTag(MassSettingsFragment.class);

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new MassEditFragmentAdapter(getChildFragmentManager(), getRenderModule().getId());
    }

    protected String[] getModuleIds() {
        // Read fresh on each call, so the child always receives the array currently in this
        // fragment's arguments.
        return getArguments().getStringArray("org.lansaza.args.editor.MODULE_IDS");
    }

    private class MassEditFragmentAdapter extends y {
        final String moduleId;

        public MassEditFragmentAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public Fragment getItem(int position) {
            MassEditFragment fragment;
            try {
                // Reflective creation. On InstantiationException or IllegalAccessException the
                // error is only logged and getItem returns null.
                fragment = MassEditFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putStringArray("org.lansaza.args.editor.MODULE_IDS", getModuleIds());
                // An empty preference key is passed, matching the single-event screen.
                args.putString("org.lansaza.args.editor.PREF_KEY", "");
                fragment.setArguments(args);
                return fragment;
            } catch (InstantiationException | IllegalAccessException e) {
                KLog.debug(logTag, "Unable to create Animation Fragment", e);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getEditorActivity().getString(R.string.editor_common_mass_edit);
        }

        @Override
        public int getCount() {
            // One page only, so position never varies.
            return 1;
        }

    }
}
