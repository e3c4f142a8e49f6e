package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import org.lansaza.lib.R;
import org.lansaza.lib.Logger;
import org.lansaza.lib.editor.settings.AnimationPrefFragment;

/**
 * A {@link Fragment} containing editor setting for animating a property of a {@link RenderModule}
 */
public class AnimationEditorFragment extends TabbedEditorFragment {
    private static final String logTag = Logger.makeTag(AnimationEditorFragment.class);

    /**
     * Get the value of the @{link #logTag}
     * @return string value of @{link #logTag}
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Read from the arguments the index of the animation to edit
     *
     * @return index of the selected animation
     */
    protected int getAnimationIndex() {
        // The same key is copied into the tab fragment's arguments when it is created.
        return requireArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX");
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // The module id is captured once, when the adapter is built.
        return new AnimationPagerAdapter(getChildFragmentManager(), getModule().getId());
    }


    /**
     * Class to populate the tab panel with the animating properties settings
     */
    private class AnimationPagerAdapter extends FragmentPagerAdapter {

        final String moduleId;

        /**
         * @param fm       fragment manager
         * @param moduleId id of the module to be animated
         */
        public AnimationPagerAdapter(FragmentManager fm, String moduleId) {
            super(fm);
            this.moduleId = moduleId;
        }

        @Override
        public int getCount() {
            // There is only one tab, so position is ignored both here and when the fragment is
            // built.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getEditorActivity().getString(R.string.editor_common_animate);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                Fragment fragment;

                // newInstance needs a public no-argument constructor; if it fails, the error is
                // logged and null is returned.
                fragment = AnimationPrefFragment.class.newInstance();

                Bundle args = new Bundle();
                args.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
                // The animation index is read again for each fragment created, so it follows the
                // current arguments.
                args.putInt("org.lansaza.args.editor.ANIMATION_INDEX", getAnimationIndex());
                args.putString("org.lansaza.args.editor.PREF_KEY", "");
                fragment.setArguments(args);
                return fragment;


            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                Logger.logError(AnimationEditorFragment.getLogTag(), "Unable to create Animation Fragment", e);
                return null;
            }

        }

    }

}
