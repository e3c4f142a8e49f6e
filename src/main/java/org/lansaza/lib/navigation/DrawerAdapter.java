/*
 * Shows an array of NavigationItem values as RecyclerView rows, ordered by each item's order
 * field. RecyclerView asks getItemViewType for a row's Type ordinal and passes it to
 * onCreateViewHolder, which inflates a row and wires its click listener. onBindViewHolder then
 * fills the title, icon and text style from the item. A click sends the row position back through
 * the adapter to the DrawerCallbacks, when one has been set.
 */
package org.lansaza.lib.navigation;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.lansaza.lib.R;

/**
 * Adapter per il navigation drawer
 */
public class DrawerAdapter extends RecyclerView.Adapter {

    private final Context context;

    /**
     * Array degli elementi del drawer
     */
    private final NavigationItem[] items;

    /**
     * Callbacks per le selezioni del drawer
     */
    private DrawerCallbacks callbacks;

    public DrawerAdapter(Context context, NavigationItem[] items) {
        super();
        // Sorts the caller's array in place with NavigationItem.compareTo, so positions here, and
        // in the caller's own array, follow the order field. Arrays.sort on objects is stable, so
        // items with equal order keep their relative order.
        Arrays.sort(items);
        this.items = items;
        this.context = context;
    }

    /**
     * Clicks that arrive before setCallbacks has been called are dropped.
     */
    final void onItemClick(int position) {
        if (callbacks != null) {
            callbacks.onItemSelected(items[position]);
        }
    }

    @LayoutRes
    public int getItemLayout(int viewType) {
        // viewType is the Type ordinal from getItemViewType, so 0 maps back to LARGE and 1 to
        // SMALL. Both types inflate the same row layout.
        NavigationItem.Type type = NavigationItem.Type.values()[viewType];
        switch (type) {
            case LARGE:
            case SMALL:
            default:
                return R.layout.kw_fragment_drawer_row;
        }
    }

    public ViewHolder createDrawerViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(getItemLayout(viewType), viewGroup, false);
        ViewHolder vh = new ViewHolder(itemView, this);

        return vh;
    }

    public void bindDrawerViewHolder(ViewHolder holder, int position) {
        holder.title.setText(items[position].getTitle(context));
        holder.icon.setImageDrawable(items[position].getIcon(context));
        // The style resource depends on the item's Type, so large and small rows differ only in
        // text appearance.
        holder.title.setTextAppearance(context, items[position].getStyleRes());
    }

    public void setCallbacks(DrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        return items[position].getTypeOrdinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDrawerViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createDrawerViewHolder(viewGroup, viewType);
    }

    /**
     * Singola riga del drawer
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final DrawerAdapter adapter;
        public final TextView title;
        public final ImageView icon;

        public ViewHolder(View itemView, DrawerAdapter adapter) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Uses the holder's current adapter position rather than one captured at bind time, so
            // a click still maps to the right item after rows move.
            adapter.onItemClick(getAdapterPosition());
        }
    }
}
