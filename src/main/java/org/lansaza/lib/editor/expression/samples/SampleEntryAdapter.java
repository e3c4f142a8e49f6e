/*
 * Shows sample expressions in a RecyclerView, each row giving the expression, its description and
 * a preview text produced by the Callbacks. Each ViewHolder keeps a reference to the adapter and
 * routes clicks back to it. A row click or long click reaches Callbacks.onEntryAction. A tap on
 * the delete icon drops that entry from the array and reports the shorter array through
 * Callbacks.onEntriesChanged. Delete icons appear only when the adapter was built with a URI that
 * SampleItem.isFavesUri accepts.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.LinkedList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

class SampleEntryAdapter extends RecyclerView.Adapter<SampleEntryAdapter.ViewHolder> {

    private final Context mContext;
    private final Uri mUri;
    /**
     * Fixed at construction from the URI; each ViewHolder reads it when built to either show the
     * delete icon or hide it with GONE.
     */
    private final boolean mDeletable;

    private Callbacks mCallbacks;
    /**
     * Created lazily by getDeleteIcon and then reused by every ViewHolder, so the icon is built at
     * most once per adapter.
     */
    private Drawable mDeleteIcon;
    /**
     * Starts empty so getItemCount returns 0 until setEntries is first called.
     */
    private SampleItem[] mEntries = new SampleItem[0];

    public SampleEntryAdapter(Context context, Uri uri) {
        mUri = uri;
        mContext = context;
        mDeletable = SampleItem.isFavesUri(uri);
    }

    public int getLayoutId() {
        return R.layout.kw_grid_list_item_function_sample;
    }

    /**
     * Replaces the whole array and redraws every row; the reference is kept as passed.
     */
    public void setEntries(SampleItem[] sampleEntries) {
        mEntries = sampleEntries;
        notifyDataSetChanged();
    }

    @Override
    public SampleEntryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return new SampleEntryAdapter.ViewHolder(view, this);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * The preview is cleared when no Callbacks are set, so a recycled row never keeps a preview
     * from an earlier entry.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.formatView.setText(mEntries[position].getExpression());
        holder.descriptionView.setText(mEntries[position].getDescription());
        holder.parsedView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (mCallbacks == null) {
            holder.parsedView.setText("");
        } else {
            holder.parsedView.setText(mCallbacks.formatPreview(mEntries[position].getExpression()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mEntries.length;
    }

    private void notifyEntryAction(int position, boolean longClick) {
        if (mCallbacks != null) {
            mCallbacks.onEntryAction(mEntries[position], longClick);
        }
    }

    /**
     * Builds a new array holding every entry except the one at position, e.g. [A, B, C] with
     * position 1 gives [A, C]. It installs that array through setEntries so all rows rebind, then
     * hands the new array and this adapter's URI to onEntriesChanged.
     */
    private void removeEntry(int position) {
        List<SampleItem> entries = new LinkedList<>();
        for (int i = 0; i< mEntries.length; i++) {
            if (i != position) {
                entries.add(mEntries[i]);
            }
        }
        setEntries(entries.toArray(new SampleItem[entries.size()]));
        if (mCallbacks != null) {
            mCallbacks.onEntriesChanged(mUri, mEntries);
        }
    }

    private Drawable getDeleteIcon() {
        if (mDeleteIcon == null) {
            mDeleteIcon = ThemeUtils.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_delete, mContext);
        }
        return mDeleteIcon;
    }

    private boolean isDeletable() {
        return mDeletable;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public final TextView descriptionView;
        public final TextView formatView;
        public final TextView parsedView;
        public final ImageView deleteView;

        private final SampleEntryAdapter adapter;

        public ViewHolder(View view, SampleEntryAdapter adapter) {
            super(view);
            descriptionView = (TextView) view.findViewById(R.id.description);
            formatView = (TextView) view.findViewById(R.id.format);
            parsedView = (TextView) view.findViewById(R.id.parsed);
            deleteView = (ImageView) view.findViewById(R.id.action_delete);
            if (adapter.isDeletable()) {
                deleteView.setImageDrawable(adapter.getDeleteIcon());
            } else {
                deleteView.setVisibility(View.GONE);
            }
            this.adapter = adapter;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_delete) {
                adapter.removeEntry(getAdapterPosition());
            } else {
                adapter.notifyEntryAction(getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            adapter.notifyEntryAction(getAdapterPosition(), true);
            // Returning true marks the long click as consumed.
            return true;
        }
    }

    /**
     * Supplied by the owner. formatPreview renders each row's preview, onEntryAction receives
     * clicks with the long-click flag, and onEntriesChanged receives the array left after a
     * deletion.
     */
    interface Callbacks {

        CharSequence formatPreview(String format);

        void onEntryAction(SampleItem entry, boolean longClick);

        void onEntriesChanged(Uri uri, SampleItem[] entries);
    }
}
