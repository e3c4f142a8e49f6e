/*
 * List row model for one font, either remote through url or local through a KFile, that binds into
 * its ViewHolder and sorts case-insensitively by family. Binding a remote item asks FontDownloader
 * for the file with the ViewHolder as callback. The typeface is applied only when the arriving
 * file matches requestedName. A local item gets its typeface directly from KFileManager, and when
 * both url and localFile are set the url path wins.
 */
package org.lansaza.lib.editor.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import b.h.a.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.List;

import k.c.a.b_2;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UniqueStaticID;

public class FontPreviewItem extends a_2<FontPreviewItem, FontPreviewItem.ViewHolder>
        implements Comparable<FontPreviewItem> {
    private static final String tag = KLog.makeLogTag(FontPreviewItem.class);
    /**
     * One id shared by every instance, so all rows of this class report the same view type.
     */
    private static final int typeId = UniqueStaticID.nextId();
    private final String family;
    private String fileName;
    private String url;
    private String category;
    private KFile localFile;
    private b_2 date;
    /**
     * Above 1 the row shows the count in its title and a dots icon instead of a download icon; the
     * picker uses 0 for per-file rows.
     */
    private int variantCount = 0;
    private String style;

    public FontPreviewItem(@NonNull String family) {
        this.family = family;
    }

    /**
     * Example: family Sans with variantCount 3 gives 'Sans (3 variants)'; with count 1 and style
     * 'regular' it gives 'Sans (regular)'; with no style it uses
     * FileHelper.getDisplayName(family).
     */
    private String buildTitle() {
        String title;
        if (variantCount > 1) {
            title = family + " (" + variantCount + " variants)";
        } else if (!TextUtils.isEmpty(style)) {
            title = family + " (" + style + ")";
        } else {
            title = FileHelper.getDisplayName(family);
        }
        return title;
    }

    public FontPreviewItem setUrl(@NonNull String url) {
        this.url = url;
        return this;
    }

    public FontPreviewItem setStyle(@NonNull String style) {
        this.style = style;
        return this;
    }

    @NonNull
    protected String getFileName() {
        // Built once and cached, so a setStyle after the first call no longer changes the name;
        // the style is appended after a space only when it is non-empty.
        if (this.fileName == null) {
            this.fileName = FileHelper.buildFileName(family + (!TextUtils.isEmpty(style) ? " " + style : ""), "ttf");
        }
        return this.fileName;
    }

    @Override
    public int getType() {
        return typeId;
    }

    public CharSequence getCategory() {
        return category;
    }

    @NonNull
    public b_2 getDate() {
        // A missing date comes from the local file's modification time, or else from a no-argument
        // b_2. The value is cached, so this never returns null.
        if (date == null && localFile != null) {
            File file = localFile.getFile();
            if (file != null) {
                date = new b_2(file.lastModified());
            }
        }
        if (date == null) {
            date = new b_2();
        }
        return date;
    }

    @Nullable
    public String getUrl() {
        return this.url;
    }

    @Nullable
    public KFile getLocalFile() {
        return this.localFile;
    }

    public String getFamily() {
        return family;
    }

    public int getVariantCount() {
        return variantCount;
    }

    @Override
    public int b() {
        return R.layout.kw_font_preview;
    }

    public FontPreviewItem setVariantCount(int variantCount) {
        this.variantCount = variantCount;
        return this;
    }

    public FontPreviewItem setCategory(String category) {
        this.category = category;
        return this;
    }

    public FontPreviewItem setLocalFile(KFile localFile) {
        this.localFile = localFile;
        return this;
    }

    public FontPreviewItem setDate(b_2 date) {
        this.date = date;
        return this;
    }

    @Override
    public void a(@NonNull FontPreviewItem.ViewHolder holder, List list) {
        super.a(holder, list);
        holder.setTitle(buildTitle());
        holder.setSubtitle(TextUtils.isEmpty(category) ? "" : "[" + category + "]");

        // The preview first shows the sample text in Typeface.DEFAULT, which clears a font left
        // from a recycled row. The downloaded font replaces it when onFontLoaded fires.
        if (url != null) {
            holder.setPreviewText("Loading...");
            holder.setIcon(variantCount <= 1 ? CommunityMaterial.Icon.cmd_download : CommunityMaterial.Icon.cmd_dots_horizontal);
            holder.applyTypeface(Typeface.DEFAULT);
            holder.loadTypeface(url, getFileName());
        } else if (localFile != null) {
            // Clearing requestedName makes onFontLoaded ignore a download still pending from this
            // holder's previous remote binding.
            holder.requestedName = null;
            Context context = holder.itemView.getContext();
            KFileManager fileManager = new KFileManager(context, localFile.getUri());
            holder.applyTypeface(fileManager.getTypeface(localFile));
            holder.setIcon((b.h.c.d.a_2) null);
        }
    }

    @Override
    public FontPreviewItem.ViewHolder a(View view) {
        return new FontPreviewItem.ViewHolder(view);
    }


    @Override
    public int compareTo(@NonNull FontPreviewItem other) {
        // Compares only the family, ignoring case, so two styles of one family compare as equal.
        return getFamily().compareToIgnoreCase(other.getFamily());
    }

    protected static class ViewHolder
            extends RecyclerView.ViewHolder implements FontDownloader.FontCallback {

        private final TextView previewView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView icon;
        /**
         * File name of the font this holder last requested; null while it is bound to a local
         * file.
         */
        private String requestedName;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            previewView = (TextView) view.findViewById(R.id.preview);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.sub);
        }

        private void setSubtitle(@NonNull String text) {
            // Empty text hides the view, so a row without a category takes no space for it.
            if (TextUtils.isEmpty(text)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(text);
            }
        }

        private void setTitle(@NonNull String text) {
            titleView.setText(text);
        }

        @Override
        public void onFontLoaded(@NonNull File file, @NonNull String fontName) {
            // Late results for a font this holder no longer shows are dropped. If creating the
            // typeface throws, the error is logged and the preview keeps its current typeface.
            if (fontName.equals(requestedName)) {
                try {
                    Typeface tf = Typeface.createFromFile(file);
                    applyTypeface(tf);
                } catch (Exception e) {
                    KLog.warn(tag, "Unable to load cached typeface: " + e.getMessage());
                }
            }
        }

        private synchronized void loadTypeface(@NonNull final String url, @NonNull String fileName) {
            // Set before loadFont, because loadFont calls onFontLoaded synchronously when the file
            // is already cached.
            requestedName = fileName;
            FontDownloader.getInstance(itemView.getContext())
                    .loadFont(itemView.getContext(), fileName, url, this);
        }

        private void setIcon(@Nullable b.h.c.d.a_2 icon) {
            if (icon == null) {
                this.icon.setVisibility(View.GONE);
            } else {
                this.icon.setVisibility(View.VISIBLE);
                this.icon.setImageDrawable(ThemeUtils.Companion
                        .createIcon(icon, itemView.getContext()));
            }
        }

        private void setPreviewText(@NonNull String text) {
            previewView.setText(text);
        }

        @SuppressLint("SetTextI18n")
        private void applyTypeface(Typeface typeface) {
            Context context = itemView.getContext();
            previewView.setTypeface(typeface);
            previewView.setText(KEditorConfig.getInstance(context).getFontSampleText());
        }
    }

}
