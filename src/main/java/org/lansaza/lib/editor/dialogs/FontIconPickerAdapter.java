/*
 * Shows the icons of a font icon set as grid cells and reports the tapped icon to a registered
 * callback. setIconSet copies the set's icons into a local list and asks for a full rebind.
 * getItemCount reads its count from the set, while onBindViewHolder reads from the copied list and
 * skips any position the list does not hold. Each bound cell carries its FontIcon as the view tag,
 * and the adapter itself is the click listener that reads that tag back. Until setCallbacks is
 * called, taps are only logged.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.icons.FontIcon;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.icons.FontIconSetView;
import org.lansaza.lib.utils.ThemeUtils;

public class FontIconPickerAdapter extends RecyclerView.Adapter<FontIconPickerAdapter.ViewHolder> implements View.OnClickListener {

    private final static String TAG = KLog.makeLogTag(FontIconPickerAdapter.class);

    protected interface FontIconPickerCallbacks {
        void onIconSelected(FontIcon v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView description;
        private final FontIconSetView fontIconSetView;

        /**
         * Reuses the small grid item layout: the title and preview are hidden, and only the icon
         * view and a small description label remain.
         */
        public ViewHolder(View view) {
            super(view);
            view.findViewById(R.id.title).setVisibility(View.GONE);
            description = (TextView) view.findViewById(R.id.desc);
            // The single-argument setTextSize is in scaled pixels, so the label follows the user's
            // font scale.
            description.setTextSize(8);
            fontIconSetView = (FontIconSetView) view.findViewById(R.id.fontset);
            fontIconSetView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.preview).setVisibility(View.GONE);
        }

        public void setLabel(String label) {
            description.setText(label);
        }


    }

    private FontIconSet iconSet;
    private final ArrayList<FontIcon> icons = new ArrayList<>();
    private FontIconPickerCallbacks callbacks;

    @Override
    public int getItemCount() {
        // This is zero until setIconSet has been called, so an empty grid is drawn before loading
        // finishes.
        return (iconSet == null ? 0 : iconSet.getCount());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against binding before a set is given and against positions past the end of the
        // copied list.
        if (iconSet == null || icons.size() <= position) {
            return;
        }
        FontIcon icon = icons.get(position);
        // The icon travels on the view tag so that onClick can recover it without looking up an
        // adapter position.
        holder.itemView.setTag(icon);
        holder.itemView.setOnClickListener(this);
        Context context = holder.itemView.getContext();
        holder.setLabel(icon.getLabel());
        holder.fontIconSetView.setIconSet(iconSet);
        holder.fontIconSetView.setIcon(icon);
        // The colour is resolved from the cell's theme on each bind, so the icons take the theme's
        // primary text colour.
        int textColor = ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        holder.fontIconSetView.setColor(textColor);
        holder.fontIconSetView.setColumns(1);
    }

    @Override
    public void onClick(View v) {
        // A tap with no callbacks registered, or on a view whose tag is not a FontIcon, falls
        // through to the warning.
        if (callbacks != null && v.getTag() != null && v.getTag() instanceof FontIcon) {
            callbacks.onIconSelected((FontIcon) v.getTag());
        } else {
            KLog.w(TAG, "Unhandled touch on view: " + v);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kw_grid_list_item_small, parent, false);
        return new ViewHolder(view);
    }

    public void setCallbacks(FontIconPickerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * iconSet must not be null, because its icons are read right after it is stored.
     */
    public void setIconSet(FontIconSet iconSet) {
        this.iconSet = iconSet;
        this.icons.clear();
        this.icons.addAll(this.iconSet.getIcons());
        notifyDataSetChanged();
    }
}
