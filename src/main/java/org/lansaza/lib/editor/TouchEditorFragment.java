/*
 * A tabbed editor screen with a single touch-settings page. Its adapter builds a TouchPrefFragment
 * for the current module and passes along the event index from this fragment's arguments, plus an
 * empty preference key.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.TouchPrefFragment;

/**
 * Editor fragment showing the touch settings of a module.
 */
public class TouchEditorFragment extends TabbedEditorFragment {
    private static final String logTag = AppLogger.tagFor(TouchEditorFragment.class);

    static String getLogTag() {
        return logTag;
    }

    protected int getEventIndex() {
        // Bundle.getInt yields 0 when the key is absent, so a missing index means the first event.
        return requireArguments().getInt("org.lansaza.args.editor.EVENT_INDEX");
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // The module id is read once, when the adapter is created.
        return new TouchPagerAdapter(getChildFragmentManager(), getModule().getId());
    }

    private class TouchPagerAdapter extends FragmentPagerAdapter {

        final String moduleId;

        public TouchPagerAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public int getCount() {
            // A single page, so the position argument is never consulted.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return requireContext().getString(R.string.editor_common_touch);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Reflective creation; if it fails, the error is logged and null is returned in
                // place of a page.
                TouchPrefFragment animFragment = TouchPrefFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
                // The index is read again from this fragment's arguments each time a page is
                // built.
                args.putInt("org.lansaza.args.editor.EVENT_INDEX", getEventIndex());
                args.putString("org.lansaza.args.editor.PREF_KEY", "");
                animFragment.setArguments(args);
                return animFragment;
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                AppLogger.errorWithException(getLogTag(), "Unable to create Animation Fragment", e);
            }
            return null;
        }

    }
}
