/*
 * Editor screen base that shows a module's settings as tabs in a ViewPager. Subclasses supply the
 * pages through createPagerAdapter. setupTabs runs after the view is created and again on each
 * preset state change. The first time it creates the adapter and binds the TabLayout, and later
 * calls only refresh the adapter. The view references are cleared when the view is destroyed, and
 * the menu adds save and restore actions.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * A {@link EditorFragment} presenting the content as a a collection of tabs
 */
public abstract class TabbedEditorFragment extends ModuleEditorFragment {

    /**
     * These are set in setupTabs and cleared in onDestroyView. They are null whenever no view
     * exists.
     */
    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Create the tab layout of the fragment with the module settings
     */
    private void setupTabs() {
        // If the view or module is not ready yet, nothing happens. A later onPresetStateChanged
        // call builds the tabs once both exist.
        if (getView() != null && getModule() != null) {

            tabLayout = getView().findViewById(R.id.tabs);
            viewPager = getView().findViewById(R.id.pager);
            // Reusing the adapter refreshes its pages without binding the TabLayout a second time.
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            } else {
                viewPager.setAdapter(createPagerAdapter());
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_revert) {
            getEditorActivity().showRestoreDialog();
            return true;

        } else if (id == R.id.action_save) {
            getEditorActivity().save(true);
            return true;
        }
        // Items other than save and restore go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }

    @CallSuper
    @Override
    protected void onPresetStateChanged(@NonNull EditorPresetState state) {
        super.onPresetStateChanged(state);
        setupTabs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder actionMenu = new MenuBuilder(getEditorActivity(), menu);
        actionMenu.addIconItem(R.id.action_save, R.string.action_save, CommunityMaterial.Icon.cmd_content_save);
        actionMenu.addIconItem(R.id.action_revert, R.string.action_restore, CommunityMaterial.Icon.cmd_restore);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means there is no view, so onViewCreated never calls setupTabs.
        if (container == null) {
            return null;
        }

        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.kw_fragment_editor_settings, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager = null;
        tabLayout = null;
    }

    /**
     * setupTabs calls this only when the pager has no adapter, so once per created view.
     */
    protected abstract PagerAdapter createPagerAdapter();
}
