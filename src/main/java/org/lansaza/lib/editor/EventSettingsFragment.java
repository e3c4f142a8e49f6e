/*
 * Settings screen for one touch event of a render module. Its pager adapter always shows a single
 * page holding a TouchPrefFragment. That child is built from the module id, taken when the adapter
 * is created, and the event index from this fragment's arguments. The page title is the common
 * "touch" string.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.TouchPrefFragment;

public class EventSettingsFragment extends BaseSettingsFragment {
    private static final String logTag = KLog.makeLogTag(EventSettingsFragment.class);

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new EventPagerAdapter(getChildFragmentManager(), getRenderModule().getId());
    }

    protected int getEventIndex() {
        // Requires the fragment's arguments to be set. If the key is missing, Bundle.getInt
        // returns 0.
        return getArguments().getInt("org.lansaza.args.editor.EVENT_INDEX");
    }

    private class EventPagerAdapter extends y {
        final String moduleId;

        public EventPagerAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public Fragment getItem(int position) {
            TouchPrefFragment fragment;
            try {
                // Built by reflection. If that fails, the error is logged and getItem returns
                // null.
                fragment = TouchPrefFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
                args.putInt("org.lansaza.args.editor.EVENT_INDEX", getEventIndex());
                // The preference key is always empty, so the child gets no preference to focus.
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
            return getEditorActivity().getString(R.string.editor_common_touch);
        }

        @Override
        public int getCount() {
            // Fixed at one page, so position is ignored in getItem and getPageTitle.
            return 1;
        }

    }
}
