/*
 * Shows the samples behind one section uri as a vertical list. newInstance stores the uri as a
 * string argument, and onCreateView sets up the list and starts LoadSamplesTask. That task clears
 * the change flags, loads through SampleItem.loadSamples in the background, then shows either the
 * entries or the uri's empty hint. Previews and insertions go to the parent
 * ExpressionEditorFragment, and edited faves are written back by SaveFavesTask. The changeTracker
 * passed along with each preview lets onUpdateFlags refresh the list only when a matching change
 * arrives.
 */
package org.lansaza.lib.editor.expression.samples;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.EditorFragment;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;

/**
 * Fragment showing the samples loaded from a given uri
 */
public class SampleListFragment extends EditorFragment implements SampleEntryAdapter.Callbacks {
    private static final String logTag = AppLogger.tagFor(SampleListFragment.class);

    private SampleEntryAdapter adapter;
    private RecyclerView recyclerView;
    private View progressView;
    private TextView emptyText;
    /**
     * Passed to renderPreview for each preview and tested in onUpdateFlags; cleared before each
     * load.
     */
    private final ContentFlags changeTracker = new ContentFlags();

    public static SampleListFragment newInstance(Uri uri) {
        SampleListFragment fragment = new SampleListFragment();
        Bundle extras = new Bundle();
        // Stored as a string and parsed back by getUri each time it is needed.
        extras.putString("uri", uri.toString());
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Gives an empty preview when getParentFragment() is not an ExpressionEditorFragment.
     */
    @Override
    public CharSequence formatPreview(String expression) {
        if (getParentFragment() instanceof ExpressionEditorFragment) {
            return ((ExpressionEditorFragment) getParentFragment()).renderPreview(expression, changeTracker);
        }
        return "";
    }

    @Override
    public void onEntryAction(SampleItem sample, boolean replace) {
        // replace is passed to insertText unchanged; with any other parent the action is only
        // logged.
        if (getParentFragment() instanceof ExpressionEditorFragment) {
            ((ExpressionEditorFragment) getParentFragment()).insertText(sample.getExpression(), replace);
        } else {
            AppLogger.warn(logTag, "Parent fragment is not an EditorFragment");
        }
    }

    @Override
    public void onEntriesChanged(Uri uri, SampleItem[] samples) {
        // SaveFavesTask writes the whole array it is given, so the stored faves end up matching
        // the list that was passed in.
        new SaveFavesTask(
                requireContext(),
                R.string.editor_dialog_saving,
                uri
        ).execute(samples);
    }

    /**
     * Being static, the task holds no reference to the fragment and needs only the context and the
     * uri.
     */
    private static class SaveFavesTask extends ProgressAsyncTask<SampleItem[], Void, Throwable> {

        private final Uri uri;

        public SaveFavesTask(Context context, int messageResId, Uri uri) {
            super(context, messageResId);
            this.uri = uri;
        }

        @Override
        protected Throwable doInBackground(SampleItem[]... params) {
            // The IOException is returned rather than thrown, so that onPostExecute on the main
            // thread can report it; null means the save succeeded.
            try {
                SampleItem.saveFaves(getContext(), uri, params[0]);
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Throwable result) {
            super.onPostExecute(result);
            // Only a failed save shows a toast.
            if (result != null) {
                AppEnvironment.showErrorToast(getContext(), result);
            }
        }
    }

    @Override
    protected void onUpdateFlags(@NonNull ContentFlags contentFlags) {
        super.onUpdateFlags(contentFlags);
        // Refreshes only when an incoming flag matches one in changeTracker; before onCreateView
        // the adapter is null, and nothing happens.
        if ((adapter != null) && (changeTracker.intersects(contentFlags))) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container no view is built and no load starts.
        if (container == null) {
            return null;
        }

        final View rootView = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        params.setMargins(0,0,0,0);

        emptyText = (TextView) rootView.findViewById(R.id.text);

        progressView = rootView.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // The list stays hidden until the load finishes.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        // Kept across view recreation; the uri it gets cannot change, since it comes from the
        // fragment arguments.
        if (adapter == null) {
            adapter = new SampleEntryAdapter(requireContext(), this.getUri());
            adapter.setCallbacks(this);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // Every view creation starts a new load.
        new LoadSamplesTask().execute();

        return rootView;
    }

    public Uri getUri() {
        // Null when no uri argument was stored.
        String uriStr = getArguments().getString("uri");
        if (uriStr != null) {
            return Uri.parse(uriStr);
        }
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSamplesTask extends AsyncTask<Void, Void, SampleItem[]> {

        /**
         * Set in onPreExecute to the application context, so the background step does not use the
         * fragment's own context.
         */
        private Context appContext;

        @Override
        protected SampleItem[] doInBackground(Void... params) {
            return SampleItem.loadSamples(appContext, getUri());
        }

        @Override
        protected void onPostExecute(SampleItem[] samples) {
            progressView.setVisibility(View.GONE);
            // An empty result leaves the list hidden and shows the hint, which for the faves uri
            // is the faves-specific message.
            if (samples.length > 0) {
                adapter.setEntries(samples);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(SampleItem.emptyHint(emptyText.getContext(), getUri()));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Drops the flags gathered for the previous entries before the new ones are shown.
            changeTracker.clearFlags();
            // Read on the main thread while the fragment is still attached.
            appContext = requireContext().getApplicationContext();
            progressView.setVisibility(View.VISIBLE);
            // GONE here, so a reload hides the list that the earlier load made visible.
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }
}
