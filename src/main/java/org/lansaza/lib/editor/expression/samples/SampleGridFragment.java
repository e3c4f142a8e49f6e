/*
 * Shows the sample sources as a staggered grid. onCreateView builds the list and starts
 * LoadAllSamplesTask, which collects faves, BBCode when enabled, the visible documented functions
 * and the installed sample providers in the background. The task then hands the array to
 * SampleSectionAdapter and swaps the progress view for the grid. Tapping a section forwards its
 * uri to the parent ExpressionEditorFragment, which opens the matching sample list, and the bbcode
 * argument from newInstance decides whether the BBCode section appears.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorFragment;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.parser.ExpressionEvaluator;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.utils.DisplayUtils;
import org.lansaza.lib.utils.PackageUtils;

/**
 * Fragment showing the available sample sources: faves, BBCode, functions and plugin providers
 */
public class SampleGridFragment extends EditorFragment implements SampleSectionAdapter.Callbacks {

    /**
     * Intent action that other apps' content providers declare so that they are listed as plugin
     * sample sources.
     */
    private static final String samplesProviderAction = "org.lansaza.provider.SAMPLES";
    private static final String logTag = AppLogger.tagFor(SampleGridFragment.class);
    private SampleSectionAdapter adapter;
    private RecyclerView recyclerView;
    private View progressView;

    /**
     * The flag goes into the arguments bundle so that it survives fragment recreation, and the
     * load task reads it back under the key bbcode.
     */
    public static SampleGridFragment newInstance(boolean supportBBCode) {
        SampleGridFragment fragment = new SampleGridFragment();
        Bundle extras = new Bundle();
        extras.putBoolean("bbcode", supportBBCode);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Shows exactly one of the grid and the progress indicator.
     */
    private void setListVisibility(boolean shown) {
        recyclerView.setVisibility(shown ? View.VISIBLE : View.GONE);
        progressView.setVisibility(!shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSectionClicked(SampleSection function) {
        // Opens the chosen source's sample list through ExpressionEditorFragment.showSample. With
        // any other getParentFragment() the selection is ignored.
        if (getParentFragment() instanceof ExpressionEditorFragment) {
            ((ExpressionEditorFragment) getParentFragment()).showSample(function.getUri());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container there is nothing to attach to, so no view is built and no load
        // starts.
        if (container == null) {
            return null;
        }

        final View rootView = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        int dpi = requireContext().getResources().getDisplayMetrics().densityDpi;
        // One column per 160 dpi of screen density, with at least one: a 480 dpi screen gives 3
        // columns, and a 120 dpi screen gives 1 because 120/160 is 0.
        int spanCount = Math.max(1, dpi/160);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Clears any margins that the shared list layout gives the RecyclerView.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        params.setMargins(0,0,0,0);

        progressView = rootView.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space until onPostExecute makes it VISIBLE through
        // setListVisibility.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        // The adapter outlives view recreation, so sections loaded earlier stay until the new load
        // replaces them.
        if (adapter == null) {
            adapter = new SampleSectionAdapter(requireContext());
            adapter.setCallbacks(this);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // Every view creation starts a fresh load.
        new LoadAllSamplesTask().execute();

        return rootView;
    }

    private class LoadAllSamplesTask extends AsyncTask<Void, Void, SampleSection[]> {
        // Taken while the fragment is attached, since the load may outlast its attachment.
        private final Context context = requireContext();

        @Override
        protected SampleSection[] doInBackground(Void... params) {
            // Sections are added in order: faves, then BBCode, then functions, then plugins.
            final List<SampleSection> functions = new ArrayList<>();
            functions.add(new FavesSample(context));
            // Uses the key written by newInstance; when it is missing, BBCode is left out.
            if (getArguments().getBoolean("bbcode", false)) {
                functions.add(new BBCodeSample(context));
            }

            // Each function returned by getVisibleFunctions becomes its own section.
            for (DocumentedFunction function : ExpressionEvaluator.getVisibleFunctions()) {
                if (function instanceof DocumentedFunction) {
                    functions.add(new FunctionSample(context, (DocumentedFunction) function));
                }
            }

            // Installed apps can expose extra samples through a content provider
            PackageManager manager = context.getPackageManager();
            // Matches providers whose intent filters declare samplesProviderAction.
            Intent queryIntent = new Intent(samplesProviderAction);
            // A failure while querying or reading plugin resources drops the remaining plugins,
            // but the sections already collected are kept.
            try {
                List<ResolveInfo> providers = manager.queryIntentContentProviders(queryIntent, 0);
                if (providers != null) {
                    for (ResolveInfo info : providers) {
                        // Entries without provider info or an authority could not be queried
                        // later, so they are skipped.
                        if (info.providerInfo != null && info.providerInfo.authority != null) {
                            String pkg = info.providerInfo.packageName;
                            // Title and description come from the plugin app's own string
                            // resources named app_name and samples_desc.
                            String name = PackageUtils.getStringResource(context, pkg, "app_name");
                            String desc = PackageUtils.getStringResource(context, pkg, "samples_desc");
                            functions.add(new ProviderSample(context,name, desc, pkg, info.providerInfo.authority));
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return functions.toArray(new SampleSection[functions.size()]);
        }

        @Override
        protected void onPostExecute(SampleSection[] functions) {
            // Runs on the main thread, so the adapter and the view visibility can be changed here.
            adapter.setSections(functions);
            SampleGridFragment.this.setListVisibility(true);
        }
    }
}
