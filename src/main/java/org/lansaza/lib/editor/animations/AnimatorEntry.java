/*
 * Wraps one AnimatorAction as a list item that shows a one-line summary and, when flagged, a
 * position header above it. compareTo orders entries by the action's position, which the editor's
 * sort relies on. The editor calls setShowHeader before binding, so a(holder, payloads) passes
 * either the position or -1 to bindPosition.
 */
package org.lansaza.lib.editor.animations;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.h.a.d.a_2;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.utils.UniqueStaticID;

public class AnimatorEntry extends a_2<AnimatorEntry, AnimatorEntry.ViewHolder> implements Comparable<AnimatorEntry> {

    private final AnimatorAction action;
    /**
     * Static, so every AnimatorEntry reports the same view type.
     */
    private static final int viewType = UniqueStaticID.nextId();
    private boolean showHeader = false;

    protected AnimatorEntry(AnimatorAction action) {
        this.action = action;
    }

    @Override
    public int b() {
        return R.layout.kw_dialog_animator_entry;
    }

    @Override
    public int getType() {
        return viewType;
    }

    @Override
    public ViewHolder a(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int compareTo(AnimatorEntry o) {
        // Only position is compared, so entries with equal positions compare as 0 whatever their
        // property or value.
        return Integer.compare(action.getPosition(), o.action.getPosition());
    }

    @Override
    public void a(ViewHolder holder, List<Object> payloads) {
        super.a(holder, payloads);
        Context context = holder.b_4.getContext();
        // Produces a line such as "<property> -> 1.5 [<ease>]", using the localized labels.
        holder.summaryView.setText(String.format("%s -> %s [%s]",
                action.getProperty().getLabel(context),
                action.getValue(),
                action.getEase().getLabel(context)));
        holder.bindPosition(showHeader ? action.getPosition() : -1);
    }

    public AnimatorEntry setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    public AnimatorAction getAction() {
        return action;
    }

    protected static class ViewHolder extends RecyclerView.w {
        private final TextView summaryView;

        public ViewHolder(View view) {
            super(view);
            this.summaryView = view.findViewById(R.id.text);
        }

        // A negative position hides the position header
        private void bindPosition(int position) {
            // Spacer and divider are shown together for a position of 0 or above and hidden
            // together for a negative one.
            b_4.findViewById(R.id.spacer).setVisibility(position < 0 ? View.GONE : View.VISIBLE);
            b_4.findViewById(R.id.divider).setVisibility(position >= 0 ? View.VISIBLE : View.GONE);
            ((TextView) b_4.findViewById(R.id.position)).setText(String.format("%s%%", position));
        }
    }
}
