/*
 * Tabbed host for the preset lists. It builds a pager with an optional featured list, installed
 * and exported searches, and an optional autosaved list, links a tab bar to the pager, and
 * restores the last chosen tab. Selecting a page stores its position in the editor config, and
 * selecting a tab moves the pager and logs the tab title. refresh and layout updates are forwarded
 * to the child list fragments, because this fragment has no recycler of its own.
 */
package org.lansaza.lib.loader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.AnalyticsHelper;

public class PresetListPagerFragment extends PresetListBaseFragment
    implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener{

    private final static String ARG_FEATURED_URI = "featured_uri";
    private final static String ARG_EXTENSION = "extension";

    /**
     * Read in onCreate; when null, the featured page is left out.
     */
    private String featuredUri;

    private ViewPager pager;


    public static PresetListPagerFragment newInstance(String featuredUri, String extension) {
        PresetListPagerFragment fragment = new PresetListPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FEATURED_URI, featuredUri);
        args.putString(ARG_EXTENSION, extension);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The title logged here is the string given to addFragment for that page.
        pager.setCurrentItem(position);
        AnalyticsHelper.getInstance(getHostActivity())
                .logLoadTabSelected(pager.getAdapter().getPageTitle(position).toString());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    protected void refresh() {
        // Only child lists that are currently visible reload; the rest are not asked to.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                if (fragment instanceof PresetListBaseFragment && fragment.isVisible()) {
                    ((PresetListBaseFragment) fragment).refresh();
                }
            }
        }
    }

    @Override
    protected void updateLayoutManager() {
        // Every child list rebuilds its grid spans, visible or not; this fragment's own recycler
        // is never created, because its onCreateView does not call the base version.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment instanceof PresetListBaseFragment) {
                ((PresetListBaseFragment) fragment).updateLayoutManager();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            featuredUri = getArguments().getString(ARG_FEATURED_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View layout = inflater.inflate(R.layout.kw_fragment_pager, container, false);

        pager = (ViewPager) layout.findViewById(R.id.viewpager);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The featured page exists only with a URI and a build that has a featured list, and when
        // present it shifts every later page's position by one.
        if (featuredUri != null && KEnv.getBuildEnv().hasFeaturedList()) {
            pagerAdapter.addFragment(PresetListFeaturedFragment.newInstance(featuredUri), getString(R.string.load_preset_featured));
        }
        pagerAdapter.addFragment(PresetListSearchFragment.newInstance(PresetListItemAdapter.MODE_INSTALLED), getString(R.string.load_preset_installed));
        // Exported sits at position 1 when the featured page was added and at position 0
        // otherwise.
        int exportedPosition = pagerAdapter.getCount();
        pagerAdapter.addFragment(PresetListSearchFragment.newInstance(PresetListItemAdapter.MODE_EXPORTED), getString(R.string.load_preset_exported));
        // The autosaved page appears only when autosave is supported and the extension argument
        // equals the environment's; this reads the arguments with no null check, so the fragment
        // must come from newInstance.
        if (KEnv.getEnvType().supportsAutosave() && getArguments().getString(ARG_EXTENSION, "").equals(KEnv.getEnvType().getExtension())) {
            pagerAdapter.addFragment(PresetListAutosavedFragment.newInstance(), getString(R.string.load_preset_autosaved));
        }
        // All pages are added before the adapter is set, and the page list is not changed
        // afterwards.
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        // The tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(this);

        KEditorConfig config = KEditorConfig.getInstance(getHostActivity());
        // The Exported page position is passed to getLastLoadPresetTab, and the result is used directly as
        // a page position.
        pager.setCurrentItem(config.getLastLoadPresetTab(exportedPosition));

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager = null;
    }

    @Override
    public void onPageSelected(int i) {
        // Position 0 is never stored: it is the featured tab when that page exists and the
        // installed tab otherwise.
        if (i > 0) {
            KEditorConfig.getInstance(getHostActivity()).setLastLoadPresetTab(i);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Keeps fragments and titles in parallel lists indexed by page position; addFragment appends
     * to both, so they always have the same length.
     */
    static class ViewPagerAdapter extends y {
        private final List<Fragment> fragments;
        private final List<String> titles;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            fragments = new ArrayList<>();
            titles = new ArrayList<>();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
