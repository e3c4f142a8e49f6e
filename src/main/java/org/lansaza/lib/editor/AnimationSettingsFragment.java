/*
 * Presents one tab of animation preferences for a module inside the settings pager supplied by the
 * base class. createPagerAdapter passes the current module id to an inner adapter. The adapter's
 * single page is an AnimationPrefFragment whose arguments carry that id and the animation index
 * read from this fragment's own arguments.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.AnimationPrefFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;

/**
 * Settings fragment showing the animation preferences of a module
 */
public class AnimationSettingsFragment extends BaseSettingsFragment {

    private static final String TAG = KLog.makeLogTag(AnimationSettingsFragment.class);

    private class AnimationPagerAdapter extends y {

        final String moduleId;

        public AnimationPagerAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public Fragment getItem(int i) {
            try {
                BasePrefFragment fragment = AnimationPrefFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
                // The index is read from this fragment's arguments each time a page is built, so
                // they must be set before the pager asks for an item; a missing key reads as 0.
                args.putInt("org.lansaza.args.editor.ANIMATION_INDEX", getAnimationIndex());
                args.putString("org.lansaza.args.editor.PREF_KEY", "");
                fragment.setArguments(args);
                return fragment;
            } catch (InstantiationException | IllegalAccessException e) {
                // A failed reflective instantiation is logged and null is handed to the pager in
                // place of a page.
                KLog.error(TAG, "Unable to create Animation Fragment", e);
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return getEditorActivity().getString(R.string.editor_common_animate);
        }

        @Override
        public int getCount() {
            // A count of one gives the pager a single tab, titled with the common animate string.
            return 1;
        }
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new AnimationPagerAdapter(getChildFragmentManager(), getRenderModule().getId());
    }

    protected int getAnimationIndex() {
        return getArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX");
    }

}
