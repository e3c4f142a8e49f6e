/*
 * Hosts the navigation drawer's item list and drives opening, closing and the action bar toggle.
 * When the host activity implements NavigationCallbacks, onAttach keeps it, onCreateView builds
 * the list from its items, and each row click returns through onItemSelected. The host must call
 * setupDrawer with the drawer layout before openDrawer, closeDrawer, setIndicatorEnabled or a
 * configuration change, because the drawer view, the layout and the toggle are set only there.
 * Whether the user has already seen the drawer is kept in the private "drawer" preferences.
 */
package org.lansaza.lib.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;

public class DrawerFragment extends Fragment implements DrawerCallbacks {
    private static final String TAG = KLog.makeLogTag(DrawerFragment.class);
    private NavigationCallbacks navigationCallbacks;

    private View drawerView;
    private DrawerLayout drawerLayout;
    DrawerToggle drawerToggle;
    /**
     * True once the drawer has been opened automatically on a first launch. It is loaded from
     * preferences in onCreate.
     */
    private boolean learned;
    /**
     * Set when the fragment is recreated from saved state, which suppresses the first-launch
     * automatic open.
     */
    private boolean hasSavedState;
    private Activity activity;

    public DrawerFragment() {
    }

    private SharedPreferences getDrawerPreferences() {
        return getActivity().getSharedPreferences("drawer", Context.MODE_PRIVATE);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerView);
    }

    /**
     * fragmentId is looked up among the activity's views, so this must run after the activity
     * layout that contains the drawer exists. On a first launch without saved state, the drawer
     * opens once and the flag is written with commit, which writes synchronously, so later
     * launches skip it.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new DrawerToggle(this, activity, this.drawerLayout);

        if (!learned && !hasSavedState) {
            this.drawerLayout.openDrawer(drawerView);
            learned = true;
            getDrawerPreferences()
                    .edit()
                    .putBoolean("drawer_learned", true)
                    .commit();
        }

        // syncState is posted so it runs after the drawer layout has restored its open or closed
        // state, keeping the indicator in step with it.
        this.drawerLayout.post(new Runnable() { @Override public void run() {
            drawerToggle.syncState();
        }});

        this.drawerLayout.setDrawerListener(drawerToggle);

    }

    @Override
    public void onItemSelected(NavigationItem item) {
        if (navigationCallbacks != null) {
            if (navigationCallbacks.handleNavigationItem(item)) {
                closeDrawer();
            }
        }
    }

    public void setIndicatorEnabled(boolean b) {
        drawerToggle.setDrawerIndicatorEnabled(b);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    public boolean isDrawerOpen() {
        // Returns false before setupDrawer has set the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof NavigationCallbacks) {
            navigationCallbacks = (NavigationCallbacks) activity;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of false means a fresh install counts as not yet learned.
        learned = getDrawerPreferences().getBoolean("drawer_learned", false);
        if (savedInstanceState != null) {
            hasSavedState = true;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kw_fragment_drawer, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.drawer_menu);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);

        // Without a host that implements NavigationCallbacks, the list gets no adapter and stays
        // empty.
        if (navigationCallbacks != null && activity != null) {
            DrawerAdapter adapter = new DrawerAdapter(activity, navigationCallbacks.getNavigationItems());
            adapter.setCallbacks(this);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes the host's options menu whenever the drawer finishes opening or closing, so menu
     * items can depend on isDrawerOpen.
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        final DrawerFragment fragment;
        DrawerToggle(DrawerFragment fragment, Activity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.string.editor_drawer_open, R.string.editor_drawer_close);
            this.fragment = fragment;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Skipped when the fragment is not added, since there may be no activity to refresh.
            if (fragment.isAdded()) {
                fragment.getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            if (fragment.isAdded()) {
                fragment.getActivity().invalidateOptionsMenu();
            }

        }
    }
}
