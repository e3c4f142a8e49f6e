/*
 * Lists every available sample section in a staggered grid and opens the chosen one in the parent
 * editor. A background task gathers the faves section, the optional BBCode section, one section
 * per documented registered function and one per plugin answering the samples provider intent. It
 * then hands them to the adapter and swaps the progress view for the grid. A click checks the
 * permission the section's function needs: none or granted opens the detail view, otherwise a
 * request is made. That request's result returns through onRequestPermissionsResult, which finds
 * the function again and opens its detail.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import expression.parser.function.registry.FunctionRegistry;
import expression.parser.function.registry.RegisteredFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.BaseFragment;
import org.lansaza.lib.editor.expression.EditorFragment;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.Dialogs;
import org.lansaza.lib.utils.PackageHelper;
import org.lansaza.lib.utils.PermissionUtils;
import org.lansaza.lib.utils.ScreenUtils;

public class FunctionListFragment extends BaseFragment implements SampleSectionAdapter.Callbacks {

    private static final String TAG = KLog.makeLogTag(FunctionListFragment.class);

    private RecyclerView recyclerView;
    private SampleSectionAdapter adapter;

    private View progressView;

    /**
     * The flag is read by the load task to decide whether the BBCode section is included.
     */
    public static FunctionListFragment newInstance(boolean showBBCode) {
        FunctionListFragment f = new FunctionListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bbcode", showBBCode);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The grid and the progress view are always shown opposite each other.
     */
    private void showContent(boolean show) {
        recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);

        // Get recycler view
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        // One column per 160dp of screen width, truncated: a 400dp-wide screen gives 2 columns, a
        // 720dp screen 4.
        int columns = ScreenUtils.instance.getScreenWidthDp(getEditorActivity()) / 160;
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);

        // Get progress view
        progressView = v.findViewById(R.id.progress);

        // Initialize views
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        // Initialize adapters
        if (adapter == null) {
            // Built once and kept across view recreation, with this fragment receiving its clicks.
            adapter = new SampleSectionAdapter(getEditorActivity());
            adapter.setCallbacks(this);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // Every view creation reloads the full section list, which the adapter then replaces
        // wholesale.
        new SampleSectionLoadTask().execute();

        return v;
    }

    /**
     * For each answered permission, scans the documented functions for the first whose permission
     * matches, forwards the grant to the activity's permission handler and opens that function's
     * samples; the break stops the scan there, so other functions sharing the permission are not
     * visited.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, RegisteredFunction> functions = FunctionRegistry.getFunctions();
        for (int i = 0; i < grantResults.length && i <= permissions.length; i++) {
            for (RegisteredFunction function : functions.values()) {
                if (function instanceof DocumentedFunction) {
                    Permission permission = ((DocumentedFunction) function).getPermission();
                    if (permission != null && permission.matchesPermission(permissions[i])) {
                        if (getParentFragment() instanceof EditorFragment) {
                            getEditorActivity().getPermissionHandler().onPermissionResult(requestCode, grantResults[i], permissions[i]);
                            // A section is built here only to derive the function's URI, the same
                            // one a click on its section would use.
                            Uri uri = new FunctionSampleSection(getEditorActivity(), (DocumentedFunction) function).getUri();
                            ((EditorFragment) getParentFragment()).showFunctionDetail(uri);
                        }
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onSectionClicked(SampleSection section) {
        // Only function URIs carry a permission; faves, BBCode and plugin sections get null and
        // open directly.
        Permission permission = SampleEntry.getPermission(getEditorActivity(), section.getUri());
        // This permission also triggers the required-plugin check, but the grant check below still
        // runs.
        if (Permission.unreadPermission.equals(permission)) {
            PermissionUtils.checkRequiredPlugin(getEditorActivity());
        }
        if (permission == null || permission.hasAllPermissions(getEditorActivity())) {
            if (getParentFragment() instanceof EditorFragment) {
                ((EditorFragment) getParentFragment()).showFunctionDetail(section.getUri());
            } else {
                KLog.warning(TAG, "Parent fragment is not an EditorFragment");
            }
        } else {
            // The answer comes back to this fragment's onRequestPermissionsResult.
            Dialogs.requestFragmentPermission(this, permission);
        }
    }

    /**
     * Builds sections in display order: faves first, BBCode if requested, then functions in the
     * registry map's iteration order, then plugins.
     */
    private class SampleSectionLoadTask extends AsyncTask<Void, Void, SampleSection[]> {

        // Taken while the fragment is attached, since the load may outlast its attachment.
        private final Context context = getEditorActivity();

        @Override
        protected SampleSection[] doInBackground(Void... params) {

            List<SampleSection> sections = new ArrayList<>();
            sections.add(new FavesSampleSection(context));

            // Reads the flag stored by newInstance.
            if (getArguments().getBoolean("bbcode", false)) {
                sections.add(new BBCodeSampleSection(context));
            }

            Map<String, RegisteredFunction> functions = FunctionRegistry.getFunctions();
            for (RegisteredFunction function : functions.values()) {
                if (function instanceof DocumentedFunction) {
                    sections.add(new FunctionSampleSection(context, (DocumentedFunction) function));
                }
            }

            // Plugins exposing samples through a content provider
            PackageManager packMan = context.getPackageManager();
            // Each plugin exporting a content provider for this action becomes a section titled
            // and described by its own app_name and samples_desc string resources.
            Intent intent = new Intent("org.lansaza.provider.SAMPLES");
            // Any failure while querying providers or reading plugin resources ends the plugin
            // scan, but the sections gathered so far are still returned.
            try {
                List<ResolveInfo> resolvedInfoList = packMan.queryIntentContentProviders(intent, 0);
                if (resolvedInfoList != null) {
                    for (ResolveInfo info : resolvedInfoList) {
                        // Providers without an authority cannot be queried later, so they are
                        // skipped.
                        if (info.providerInfo != null && info.providerInfo.authority != null) {
                            String pkgName = info.providerInfo.packageName;
                            String title = PackageHelper.getStringResource(context, pkgName, "app_name");
                            String desc = PackageHelper.getStringResource(context, pkgName, "samples_desc");
                            sections.add(new PluginSampleSection(context, title, desc, pkgName, info.providerInfo.authority));
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return sections.toArray(new SampleSection[sections.size()]);
        }

        @Override
        protected void onPostExecute(SampleSection[] entries) {

            // Runs on the main thread, so the adapter is filled before the grid replaces the
            // progress view.
            adapter.setSections(entries);
            showContent(true);

        }

    }

}
