/*
 * Dialog that lists the icons of a font icon set and saves the chosen icon's name. When the
 * activity is created, a background task resolves the set named by a settings entry, falling back
 * to FontIconSet.DEFAULT. Back on the main thread, that set becomes an adapter with one
 * FontIconEntry per icon. Selecting an entry stores its name and closes the dialog.
 */
package org.lansaza.lib.editor.fonticons;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.h.a.f_2;

import k.a.a.b.g_2;

import org.lansaza.lib.KFile;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.dialogs.ListDialogFragment;
import org.lansaza.lib.icons.FontIcon;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.utils.ScreenUtils;

public class FontIconPickerFragment extends ListDialogFragment<FontIconEntry> {

    /**
     * Two-step lookup: the arguments give the settings key, and the settings give the value under
     * it. The result is null when the arguments, the key or the settings are missing.
     */
    private String getFontSetPreference() {
        String prefKey = null;
        if (getArguments() != null) {
            prefKey = getArguments().getString("org.lansaza.editor.FONTSET_PREF");
        }
        return (getSettings() !=null && prefKey != null) ? getSettings().getString(prefKey) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new FontIconLoaderTask().execute();
    }

    /**
     * One column per 60dp of screen width, using integer division, e.g. 360dp gives 6 columns and
     * 400dp also gives 6.
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        EditorActivity editor = getEditorActivity();
        int columns = ScreenUtils.getScreenWidthDp(getActivity()) / 60;
        GridLayoutManager llm = new GridLayoutManager(editor, columns);
        llm.k(LinearLayoutManager.VERTICAL);
        return llm;
    }

    /**
     * The lambda returns true when g_2.a holds for the query; otherwise it returns g_2.b applied
     * to the icon's safe name, the same text shown under each icon, and the query.
     */
    private b.h.a.b.a.a_2<FontIconEntry> buildAdapter(FontIconSet fontIconSet) {
        b.h.a.b.a.a_2<FontIconEntry> adapter = new b.h.a.b.a.a_2<>();
        adapter.s().a((entry, charSequence) -> {
            if (g_2.a(charSequence)) {
                return true;
            }
            return g_2.b(entry.getIcon().getSafeName(), charSequence);
        });
        for (FontIcon fontIcon : fontIconSet.getIcons()) {
            adapter.c(new FontIconEntry(fontIconSet, fontIcon));
        }
        return adapter;
    }

    @Override
    public boolean a(View v, f_2<FontIconEntry> adapter, FontIconEntry item, int position) {
        saveValue(item.getIcon().getName());
        closeDialog();
        return true;
    }

    @Override
    public boolean b(View v, f_2<FontIconEntry> adapter, FontIconEntry item, int position) {
        return false;
    }

    @Override
    protected String getPrefix() {
        return "font_icon";
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    @Override
    protected boolean isSortable() {
        return true;
    }

    private class FontIconLoaderTask extends AsyncTask<Void, Void, FontIconSet> {

        @Override
        protected FontIconSet doInBackground(Void... voids) {
            // Only a value that KFile.isKFileUri accepts is loaded through the render context's
            // file cache. Any other value, or a load that yields null, falls back to the default
            // set.
            String prefName = getFontSetPreference();
            FontIconSet result = null;
            if (KFile.isKFileUri(prefName) && prefName != null) {
                KFile fontSetFile = new KFile.Builder(prefName).build();
                result = getRenderContext().getFileCache().loadFontIconSet(fontSetFile);
            }

            if (result == null) {
                result = FontIconSet.DEFAULT;
            }
            return result;
        }

        @Override
        protected void onPostExecute(FontIconSet fontIconSet) {
            setAdapter2(buildAdapter(fontIconSet));
        }
    }
}
