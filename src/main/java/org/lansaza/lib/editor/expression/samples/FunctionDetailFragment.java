/*
 * Shows the samples behind one URI as a vertical list and lets the user insert them into the
 * parent editor. onCreateView builds the views and adapter, then starts a background load through
 * SampleEntry.loadSamples. The progress view stays up until that load finishes, and then either
 * the list or an empty hint is shown. The adapter calls back for preview text, insert actions and
 * edits, and edits are written back by a progress-dialog task. Previews are evaluated through the
 * parent EditorFragment with one shared flag set, which later decides whether a global update
 * redraws the list.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.BaseFragment;
import org.lansaza.lib.editor.expression.EditorFragment;

public class FunctionDetailFragment extends BaseFragment implements SampleEntryAdapter.Callbacks {

    private static final String TAG = KLog.makeLogTag(FunctionDetailFragment.class);

    private RecyclerView recyclerView;
    private SampleEntryAdapter adapter;

    private View progressView;
    private TextView emptyView;

    /**
     * Passed to every preview evaluation and cleared before each load; onUpdateFlags compares it
     * with incoming flags to decide whether previews are stale.
     */
    private final KUpdateFlags updateFlags = new KUpdateFlags();


    /**
     * Reads back the string stored by newInstance, giving null if the "uri" argument is absent.
     */
    public Uri getUri() {
        String uri = getArguments().getString("uri");
        return uri != null ? Uri.parse(uri) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view will be attached, so nothing is inflated and no load is
        // started.
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        LinearLayoutManager lm = new LinearLayoutManager(getEditorActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);

        emptyView = (TextView) v.findViewById(R.id.text);
        progressView = v.findViewById(R.id.progress);

        // Initialize views
        progressView.setVisibility(View.VISIBLE);
        // Stays hidden until the load task's onPostExecute chooses between the list and the empty
        // hint.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        // Initialize adapters
        if (adapter == null) {
            // The adapter outlives view recreation, so it is built once with the URI from the
            // arguments and this fragment as its callbacks.
            adapter = new SampleEntryAdapter(getEditorActivity(), getUri());
            adapter.setCallbacks(this);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // Each view creation starts a fresh load, which replaces the adapter's entries when it
        // completes.
        new SampleEntryLoadTask().execute();

        return v;
    }

    /**
     * The URI must be non-null; it is stored as a string and parsed again in getUri.
     */
    public static FunctionDetailFragment newInstance(Uri uri) {
        FunctionDetailFragment f = new FunctionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        f.setArguments(bundle);
        return f;
    }

    /**
     * Outside an EditorFragment parent no preview can be computed, so an empty string is shown.
     */
    @Override
    public CharSequence formatPreview(String expr) {
        if (getParentFragment() instanceof EditorFragment) {
            return ((EditorFragment) getParentFragment()).evaluateFormula(expr, updateFlags);
        }
        return "";
    }

    /**
     * replace is handed straight to insertText; without an EditorFragment parent the action is
     * only logged.
     */
    @Override
    public void onEntryAction(SampleEntry entry, boolean replace) {
        if (getParentFragment() instanceof EditorFragment) {
            ((EditorFragment) getParentFragment()).insertText(entry.getExpression(), replace);
        } else {
            KLog.warning(TAG, "Parent fragment is not an EditorFragment");
        }
    }

    @Override
    public void onEntriesChanged(Uri getUri, SampleEntry[] entries) {
        // Saves in the background behind a progress dialog; SampleEntry.saveFaves accepts only a
        // faves URI.
        new SampleEntrySaveTask(getEditorActivity(), R.string.editor_dialog_saving, getUri).execute(entries);
    }

    @Override
    protected void onUpdateFlags(KUpdateFlags updateFlags) {
        super.onUpdateFlags(updateFlags);

        // Redraws only when an incoming flag was recorded during preview evaluation, so unrelated
        // updates leave the list untouched.
        if (adapter != null && this.updateFlags.intersects(updateFlags)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, so it keeps no reference to the fragment; the target URI is fixed at construction.
     */
    private static class SampleEntrySaveTask extends ProgressAsyncTask<SampleEntry[], Void, Throwable> {

        private final Uri uri;

        public SampleEntrySaveTask(Context context, int msg, Uri uri) {
            super(context, msg);
            this.uri = uri;

        }

        /**
         * The IOException is returned rather than thrown so onPostExecute can report it on the
         * main thread; null means the write succeeded.
         */
        @Override
        protected Throwable doInBackground(SampleEntry[]... params) {
            try {
                SampleEntry.saveFaves(getContext(), uri, params[0]);
                return null;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            super.onPostExecute(throwable);
            if (throwable != null) {
                KEnv.showError(getContext(), throwable);
            }
        }
    }

    /**
     * Non-static so it can reach the fragment's views, adapter and arguments directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class SampleEntryLoadTask extends AsyncTask<Void, Void, SampleEntry[]> {

        @Override
        protected SampleEntry[] doInBackground(Void... params) {
            // Runs off the main thread; loadSamples picks the source from the URI authority and
            // may read a file or query a content provider.
            return SampleEntry.loadSamples(getEditorActivity(), getUri());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recorded flags are cleared because the list is about to be refilled and its previews
            // evaluated again.
            updateFlags.clear();
            progressView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(SampleEntry[] entries) {
            progressView.setVisibility(View.GONE);
            // loadSamples returns an array, possibly empty, for every supported authority, so only
            // the length decides; faves get their own empty hint, other URIs a generic one.
            if (entries.length > 0) {
                adapter.setEntries(entries);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(SampleEntry.getEmptyHint(getEditorActivity(), getUri()));
            }
        }

    }

}
