/*
 * Dialog that lets the user pick one glyph from a font icon set and stores that glyph's name as
 * the dialog's string value. onCreateView builds a grid sized to the screen width, shows a
 * progress view and starts a loader task. The task reads a preference key from the arguments and
 * looks up that key's value in the render module. It loads the icon set from that URI, or uses
 * FontIconSet.DEFAULT, then on the UI thread hands the set to the adapter and swaps the progress
 * view for the list. A tap comes back through onIconSelected, which stores the name and dismisses
 * the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.icons.FontIcon;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.utils.ScreenUtils;

public class FontIconPickerFragment extends BaseDialogFragment implements FontIconPickerAdapter.FontIconPickerCallbacks {

    public static final String ARGS_FONTSET_PREF = "org.lansaza.editor.FONTSET_PREF";

    private RecyclerView recyclerView;
    private View progressView;
    private FontIconPickerAdapter adapter;

    /**
     * doInBackground runs off the main thread, and onPostExecute then touches the views on the
     * main thread.
     */
    private class FontIconLoaderTask extends AsyncTask<Void, Void, FontIconSet> {
        @Override
        protected FontIconSet doInBackground(Void... params) {
            String iconsetUri = getFontSetPreference();
            FontIconSet iconSet = null;
            if (KFile.isValidUri(iconsetUri)) {
                KFile fontFile = new KFile(Uri.parse(iconsetUri));
                iconSet = getKContext().getFileManager().getFontIconSet(fontFile);
            }
            // This covers both an invalid URI and a file the file manager could not turn into a
            // set, so the picker still shows the default icons.
            if (iconSet == null) {
                iconSet = FontIconSet.DEFAULT;
            }
            return iconSet;
        }

        @Override
        protected void onPostExecute(FontIconSet fontIconSet) {
            adapter.setIconSet(fontIconSet);
            setListVisible(true);
        }
    }

    private String getFontSetPreference() {
        // The argument holds the name of a preference, not the URI itself; the URI is that
        // preference's value in the render module.
        String prefName = getArguments().getString(ARGS_FONTSET_PREF);
        return getRenderModule().getString(prefName);
    }

    private void setListVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container nothing is inflated and no loader task is started.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The column count is the screen width in dp divided by 60, e.g. a 360 dp wide screen
        // gives 6 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getEditorActivity(), ScreenUtils.getScreenDpiWidth(getActivity()) / 60);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        progressView = view.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // The list stays INVISIBLE while loading; setListVisible later shows it and hides the
        // progress view.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        // The adapter and its callback are kept across view re-creation; only the RecyclerView is
        // new.
        if (adapter == null) {
            adapter = new FontIconPickerAdapter();
            adapter.setCallbacks(this);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        // A new loader runs on every view creation, so the icon set is reloaded each time.
        new FontIconLoaderTask().execute();
        return view;
    }

    @Override
    public void onIconSelected(FontIcon icon) {
        // A null icon stores nothing, but the dialog is still dismissed.
        if (icon != null) {
            setStringValue(icon.getName());
        }
        dismiss();
    }
}
