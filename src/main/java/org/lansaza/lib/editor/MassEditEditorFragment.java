/*
 * A tabbed editor screen with a single "mass edit" page. Its pager adapter builds a
 * MassEditFragment that receives the module id list from this fragment's own arguments, the
 * current module id and an empty preference key.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.MassEditFragment;

public class MassEditEditorFragment extends TabbedEditorFragment {
    private static final String logTag = AppLogger.tagFor(MassEditEditorFragment.class);

    static String getLogTag() {
        return logTag;
    }

    protected String[] getModuleIds() {
        // Throws if arguments were never set; the array itself is null if the key is absent.
        return requireArguments().getStringArray("org.lansaza.args.editor.MODULE_IDS");
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // The module id comes from the base fragment and is fixed when the adapter is built.
        return new MassEditPagerAdapter(getChildFragmentManager(), getModuleId());
    }

    private class MassEditPagerAdapter extends FragmentPagerAdapter {

        final String moduleId;

        public MassEditPagerAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public int getCount() {
            // There is exactly one page, so position is ignored by the title and the item.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return requireContext().getString(R.string.editor_common_mass_edit);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Reflective creation; on failure the error is logged and null is returned as the
                // page.
                MassEditFragment animFragment = MassEditFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putStringArray("org.lansaza.args.editor.MODULE_IDS", getModuleIds());
                // An empty preference key is passed rather than leaving the key unset.
                args.putString("org.lansaza.args.editor.PREF_KEY", "");
                args.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
                animFragment.setArguments(args);
                return animFragment;
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                AppLogger.errorWithException(getLogTag(), "Unable to create Animation Fragment", e);
            }
            return null;
        }

    }
}
