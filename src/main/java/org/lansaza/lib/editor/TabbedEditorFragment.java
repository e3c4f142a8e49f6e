package org.lansaza.lib.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.i_2;
import androidx.annotation.p0_2;
import androidx.annotation.r0_2;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.AppResourceIds.ActionIds;
import org.lansaza.lib.AppResourceIds.Layout;
import org.lansaza.lib.AppResourceIds.StringIds;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * A {@link EditorFragment} presenting the content as a a collection of tabs
 */
public abstract class TabbedEditorFragment extends ModuleEditorFragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Create the tab layout of the fragment with the module settings
     */
    private void setupTabs() {
        // This runs on view creation and on every preset state change. Without a module, nothing
        // is set up.
        if (O0() != null && getModule() != null) {

            tabLayout = O0().findViewById(ActionIds.tabs);
            viewPager = O0().findViewById(ActionIds.pager);
            // Later calls keep the existing adapter instead of building a new one. This way
            // tabLayout is linked to the pager only once.
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().l();
            } else {
                viewPager.setAdapter(createPagerAdapter());
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    @Override
    public boolean G1(MenuItem item) {
        int id = item.getItemId();
        // These ids match the actions added in onCreateOptionsMenu; any other item goes to the
        // superclass.
        if (id == ActionIds.action_revert) {
            getEditorActivity().revertPreset();
            return true;

        } else if (id == ActionIds.action_save) {
            getEditorActivity().savePreset(true);
            return true;
        }
        return super.G1(item);
    }

    @Override
    public void onViewCreated(@p0_2 View view, @r0_2 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }

    @i_2
    @Override
    protected void onPresetStateChanged(@p0_2 EditorPresetState state) {
        super.onPresetStateChanged(state);
        setupTabs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder actionMenu = new MenuBuilder(getEditorActivity(), menu);
        actionMenu.addAction(ActionIds.action_save, StringIds.action_save, CommunityMaterial.a_2.cmd_content_save);
        actionMenu.addAction(ActionIds.action_revert, StringIds.action_restore, CommunityMaterial.a_2.cmd_restore);
    }

    @Override
    public View onCreateView(@p0_2 LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated.
        if (container == null) {
            return null;
        }

        // With a null root, the container's layout params are not applied at inflation.
        return inflater.inflate(Layout.kw_fragment_editor_settings, null);
    }

    @Override
    public void y1() {
        super.y1();
        // The fields are looked up again in setupTabs, so clearing them here loses nothing needed
        // later.
        viewPager = null;
        tabLayout = null;
    }

    /**
     * This is called only when the pager has no adapter yet.
     */
    protected abstract PagerAdapter createPagerAdapter();
}
