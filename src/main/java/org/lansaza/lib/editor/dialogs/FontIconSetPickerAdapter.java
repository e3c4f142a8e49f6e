/*
 * Shows each FontIconSet as a card in a RecyclerView grid and reports which one was tapped.
 * onBindViewHolder tags every item view with its set and registers the adapter itself as the click
 * listener, so onClick reads the tag back and forwards the set to the registered callbacks.
 * setIconSets replaces the list and refreshes every row. Until setIconSets is called the list is
 * null and the adapter reports zero items.
 */
package org.lansaza.lib.editor.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.icons.FontIconSetView;

public class FontIconSetPickerAdapter extends RecyclerView.Adapter<FontIconSetPickerAdapter.ViewHolder> implements View.OnClickListener {

    private static final String logTag = KLog.createTag(FontIconSetPickerAdapter.class);

    private List<FontIconSet> iconSets;
    private FontIconSetPickerCallbacks callbacks;

    public void setCallbacks(FontIconSetPickerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        // Ignores the tap, with a warning, when no callbacks are registered or the view carries no
        // FontIconSet tag, because the set to report comes only from the tag written in
        // onBindViewHolder.
        if (callbacks == null || v.getTag() == null || !(v.getTag() instanceof FontIconSet)) {
            KLog.warning(logTag, "Unhandled touch on view: " + v);
            return;
        }
        callbacks.onIconSetSelected((FontIconSet) v.getTag());
    }

    /**
     * Implemented by the hosting picker to receive the set chosen by a tap.
     */
    protected interface FontIconSetPickerCallbacks {
        void onIconSetSelected(FontIconSet iconSet);
    }

    public void setIconSets(List<FontIconSet> iconSets) {
        this.iconSets = iconSets;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kw_grid_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        if (iconSets == null) {
            return;
        }
        FontIconSet iconSet = iconSets.get(pos);
        // A null entry in the list is not bound.
        if (iconSet == null) {
            return;
        }
        holder.itemView.setTag(iconSet);
        holder.itemView.setOnClickListener(this);
        holder.setTitle(iconSet.getDisplayName());
        // The description is the icon count, so a set of size 120 shows "120 icons".
        holder.setDescription(String.format("%s icons", iconSet.size()));
        holder.fontIconSetView.setIconSet(iconSet);
        holder.fontIconSetView.setColor(0xffffffff);
        holder.fontIconSetView.setBackgroundColor(0xEE222222);
        holder.fontIconSetView.setColumns(8);
    }

    @Override
    public int getItemCount() {
        return iconSets == null ? 0 : iconSets.size();
    }

    /**
     * Reuses the generic grid item layout: the constructor shows the font preview and hides the
     * package frame, preview, pro_only and menu views that this picker does not use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView descriptionView;
        private final FontIconSetView fontIconSetView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            fontIconSetView = itemView.findViewById(R.id.fontset);
            fontIconSetView.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.pkg_frame).setVisibility(View.GONE);
            itemView.findViewById(R.id.preview).setVisibility(View.GONE);
            itemView.findViewById(R.id.pro_only).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn_menu).setVisibility(View.GONE);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setDescription(String description) {
            descriptionView.setText(description);
        }

    }


}
