/*
 * Base list dialog for picking a font from FontPreviewItem rows, always searchable and shown as a
 * vertical list. It adds a menu action that edits the preview sample text, while subclasses supply
 * the items.
 */
package org.lansaza.lib.editor.fonts;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.l;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.ListDialogFragment;
import org.lansaza.lib.utils.MenuBuilder;

public abstract class FontPickerFragment extends ListDialogFragment<FontPreviewItem> {

    @Override
    protected final boolean isSearchable() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        new MenuBuilder(getHostActivity(), menu)
                .addItem(R.id.action_edit, R.string.editor_text_edit_preview, CommunityMaterial.Icon.cmd_comment_text_outline);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // The dialog is prefilled with the current sample text stored in KEditorConfig.
            String text = KEditorConfig.getInstance(getHostActivity()).getFontSampleText();
            l.a_2 builder = new l.a_2(getHostActivity());
            builder.f(R.string.editor_text_edit_preview);
            builder.a(2, 100);
            builder.a(null, text, new l.d_2() {
                @Override
                public void a(@NonNull l materialDialog, CharSequence charSequence) {
                    KEditorConfig.getInstance(materialDialog.getContext())
                            .setFontSampleText(charSequence.toString());
                    // Rebinding makes each row call applyTypeface, which reads the stored sample
                    // text, so every preview shows the edit.
                    refreshItems();
                }
            });
            builder.d();
            // Returning true marks the edit action as handled; any other item goes to the parent.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getHostActivity());
        llm.k(RecyclerView.VERTICAL);
        return llm;
    }

    @NonNull
    @Override
    public String getTitle(@NonNull Context context) {
        // Title and subtitle stay empty unless a subclass overrides them.
        return "";
    }

    @NonNull
    @Override
    public String getSubtitle(@NonNull Context context) {
        return "";
    }
}
