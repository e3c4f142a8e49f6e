/*
 * A horizontal list showing the path from the root module down to a given module. setRenderModule
 * passes the module to the attached NavigationAdapter. The adapter rebuilds the path by following
 * parents and then reversing it, and the bar scrolls to the last entry. Each entry shows its
 * module's title, with " >" after every entry but the last. A tap reports the entry's current
 * position to the listener.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lansaza.lib.render.RenderModule;

/**
 * Breadcrumb of the selected module: root first, the selected module last. Tapping an entry goes
 * back to it.
 */
public class PreviewNavigationBar extends RecyclerView {

    public interface OnItemSelectedListener {
        /**
         * @param position index of the tapped entry, 0 being the root
         */
        void onItemSelected(View v, int position);
    }

    public PreviewNavigationBar(@NonNull Context context) {
        this(context, null);
    }

    public PreviewNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    @Override
    public NavigationAdapter getAdapter() {
        // Assumes that any adapter set on this bar is a NavigationAdapter.
        return (NavigationAdapter) super.getAdapter();
    }

    public void setRenderModule(@Nullable RenderModule module) {
        // Without an adapter the call does nothing, so the adapter must be set before the module.
        if (getAdapter() != null) {
            getAdapter().setModule(module);
            // Scrolls to the deepest entry. For an empty path the index is raised to 0 instead of
            // -1.
            scrollToPosition(Math.max(0, getAdapter().getItemCount() - 1));
        }
    }

    public static class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.Holder> {
        private final Context context;
        private final OnItemSelectedListener listener;
        private final List<RenderModule> path = new ArrayList<>();

        public NavigationAdapter(@NonNull Context context, @Nullable OnItemSelectedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        void setModule(@Nullable RenderModule module) {
            path.clear();
            // Walks from child to root: a module C inside B inside root A collects [C, B, A], and
            // the reverse turns that into [A, B, C]. A null module leaves the path empty.
            for (RenderModule m = module; m != null; m = m.getParent()) {
                path.add(m);
            }
            Collections.reverse(path);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(context);
            // Converts 8 dp to pixels using the screen density, so 24 px at density 3.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            boolean last = position == path.size() - 1;
            holder.text.setText(last ? path.get(position).getTitle() : path.get(position).getTitle() + " >");
            holder.text.setOnClickListener(v -> {
                if (listener != null) {
                    // Reads the position at click time rather than the one captured at bind time.
                    // It can be RecyclerView.NO_POSITION while the data is changing.
                    listener.onItemSelected(v, holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return path.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(@NonNull TextView itemView) {
                super(itemView);
                text = itemView;
            }
        }
    }
}
