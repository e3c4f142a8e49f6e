/*
 * Wraps one icon from a font icon set as a list item. It names the row layout, builds the
 * ViewHolder, and binds the icon's safe name, the icon set, the icon and the theme's primary text
 * colour into the row. Entries order by the icon's own ordering.
 */
package org.lansaza.lib.editor.fonticons;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.h.a.d.a_2;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.icons.FontIcon;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.icons.FontIconSetView;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UniqueStaticID;

public class FontIconEntry extends a_2<FontIconEntry, FontIconEntry.ViewHolder>  implements Comparable<FontIconEntry>{

    /**
     * Drawn once when the class loads, so every FontIconEntry reports the same type id.
     */
    private static final int typeId = UniqueStaticID.nextId();

    private final FontIcon icon;
    private final FontIconSet iconSet;

    protected FontIconEntry(FontIconSet iconSet, FontIcon icon) {
        this.iconSet = iconSet;
        this.icon = icon;
    }

    @Override
    public int b() {
        return R.layout.kw_grid_list_item_small;
    }

    @Override
    public int getType() {
        return typeId;
    }

    public FontIcon getIcon() {
        return icon;
    }

    /**
     * The colour is read from the row's own context on each bind, so it follows that view's theme;
     * the font set view is limited to one column.
     */
    @Override
    public void a(ViewHolder holder, List<Object> payloads) {
        super.a(holder, payloads);
        Context ctx = holder.itemView.getContext();
        holder.setDescription(icon.getSafeName());
        holder.fontSetView.setIconSet(iconSet);
        holder.fontSetView.setIcon(icon);
        holder.fontSetView.setColor(ThemeUtils.instance.getThemeColor(ctx, android.R.attr.textColorPrimary));
        holder.fontSetView.setColumns(1);
    }

    @Override
    public ViewHolder a(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int compareTo(FontIconEntry o) {
        return icon.compareTo(o.icon);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView descView;
        private final FontIconSetView fontSetView;

        /**
         * Reshapes the small grid item: title and preview are hidden, the font set view is shown,
         * and the description shrinks to 8, which one-argument setTextSize treats as scaled
         * pixels.
         */
        public ViewHolder(View view) {
            super(view);
            view.findViewById(R.id.title).setVisibility(View.GONE);
            descView = (TextView) view.findViewById(R.id.desc);
            descView.setTextSize(8);
            fontSetView = (FontIconSetView) view.findViewById(R.id.fontset);
            fontSetView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.preview).setVisibility(View.GONE);
        }

        public void setDescription(String description) {
            descView.setText(description);
        }
    }
}
