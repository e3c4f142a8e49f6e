/*
 * Shows module settings as tabs backed by a ViewPager, with save and restore menu actions that
 * call the editor activity's savePreset and revertPreset. Tabs are wired once both the view and
 * the render module exist, by whichever of onViewCreated or onPresetStateChanged first finds both.
 * Later calls only refresh the existing adapter. Subclasses supply the adapter through
 * createPagerAdapter.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Base fragment using TabLayout with a ViewPager. Each subclass should
 * implement createPagerAdapter.
 */
public abstract class BaseSettingsFragment extends BaseModuleFragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    private void setupTabs() {
        // Returns early until the view is inflated and a module is resolved, because subclasses
        // build their adapter from the module.
        if (getView() == null || getRenderModule() == null) {
            return;
        }
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        // An attached adapter means the tabs already exist, so only its data is refreshed and no
        // second adapter is made.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            viewPager.setAdapter(createPagerAdapter());
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void onPresetStateChanged(EditorPresetState state) {
        super.onPresetStateChanged(state);
        setupTabs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);
        menuBuilder.addItem(R.id.action_save, R.string.action_save, CommunityMaterial.a_2.cmd_content_save);
        menuBuilder.addItem(R.id.action_revert, R.string.action_restore, CommunityMaterial.a_2.cmd_restore);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made and setupTabs
        // returns early from then on.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.kw_fragment_editor_settings, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fields do not hold views that have been destroyed.
        tabLayout = null;
        viewPager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_revert) {
            getEditorActivity().revertPreset();
            return true;
        }
        if (id == R.id.action_save) {
            getEditorActivity().savePreset(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }

    /**
     * @return the PagerAdapter to be used to display settings
     */
    protected abstract PagerAdapter createPagerAdapter();

}
