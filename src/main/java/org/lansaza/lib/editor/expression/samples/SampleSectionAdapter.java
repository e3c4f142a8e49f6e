/*
 * Lists sample sections as cards in a RecyclerView, filling each card with the section's title,
 * description and icon. A click on a card goes from its ViewHolder back to the adapter. The
 * adapter then passes the section at that position to Callbacks.onSectionClicked, but only if
 * callbacks are set.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

class SampleSectionAdapter extends RecyclerView.Adapter<SampleSectionAdapter.ViewHolder> {

    private final Context context;

    private Callbacks callbacks;
    /**
     * Starts empty so the list shows no rows until setSections is called.
     */
    private SampleSection[] sections = new SampleSection[0];

    public SampleSectionAdapter(Context context) {
        this.context = context;
    }

    private void notifySectionClicked(int position) {
        if (callbacks != null) {
            callbacks.onSectionClicked(sections[position]);
        }
    }

    /**
     * Every row uses the same layout; viewType is ignored and getItemViewType always returns 0.
     */
    public int getLayoutId(int viewType) {
        return R.layout.kw_grid_list_item_horizontal;
    }

    /**
     * Replaces the array wholesale and redraws every card.
     */
    public void setSections(SampleSection[] sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public SampleSectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false);
        return new SampleSectionAdapter.ViewHolder(view, this);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The card colour is read from the theme attribute on every bind, and the cast requires the
     * inflated layout's root to be a CardView. The icon is requested from the section on each
     * bind, using the adapter's context rather than the row's.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Context ctx = holder.itemView.getContext();
        ((CardView) holder.itemView)
                .setCardBackgroundColor(ThemeUtils.INSTANCE.getThemeColor(ctx, R.attr.kustomSampleCardBackground));
        holder.titleView.setText(sections[position].getTitle());
        holder.descriptionView.setText(sections[position].getDescription());
        holder.iconView.setImageDrawable(sections[position].createIcon(this.context));
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return sections.length;
    }

    interface Callbacks {
        void onSectionClicked(SampleSection section);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        public final TextView descriptionView;
        public final ImageView iconView;

        private final SampleSectionAdapter adapter;

        public ViewHolder(View view, SampleSectionAdapter adapter) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.desc);
            iconView = (ImageView) view.findViewById(R.id.icon);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.notifySectionClicked(getAdapterPosition());
        }
    }
}
