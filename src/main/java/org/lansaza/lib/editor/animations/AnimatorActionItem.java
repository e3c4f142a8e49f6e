/*
 * Wraps one AnimatorAction as a FastAdapter row that shows its property, value and ease, plus an
 * optional position header. Items order themselves by the action's position through compareTo. The
 * owner turns the header on with setShowPosition for the first row of each position before
 * binding. All items share one view type and one row layout.
 */
package org.lansaza.lib.editor.animations;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.utils.IdGenerator;

public class AnimatorActionItem extends AbstractItem<AnimatorActionItem, AnimatorActionItem.AnimatorActionViewHolder>
        implements Comparable<AnimatorActionItem> {

    private final AnimatorAction animator;
    /**
     * Assigned once when the class loads, so every item reports the same view type.
     */
    private static final int type = IdGenerator.nextId();
    private boolean showPosition = false;

    protected AnimatorActionItem(AnimatorAction animator) {
        this.animator = animator;
    }

    public AnimatorActionItem setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.kw_dialog_animator_entry;
    }

    @Override
    public void bindView(AnimatorActionViewHolder vh, List<Object> payloads) {
        super.bindView(vh, payloads);
        // Produces e.g. "<property label> -> 0.5 [<ease label>]"; the float goes through %s, so a
        // value of 1 prints as "1.0".
        vh.textView.setText(String.format("%s -> %s [%s]",
                animator.getProperty().label(vh.itemView.getContext()),
                animator.getValue(),
                animator.getEase().label(vh.itemView.getContext())
        ));
        // Passing -1 instead of the real position collapses the header when this row continues the
        // previous row's position.
        vh.updatePositionViews(showPosition ? animator.getPosition() : -1);
    }

    @Override
    public int compareTo(@NonNull AnimatorActionItem o) {
        // Integer.compare avoids the overflow a subtraction could hit; equal positions compare as
        // 0, so a stable sort keeps their relative order.
        return Integer.compare(this.animator.getPosition(), o.animator.getPosition());
    }

    public AnimatorAction getAnimator() {
        return animator;
    }

    @Override
    public AnimatorActionViewHolder getViewHolder(View v) {
        return new AnimatorActionViewHolder(v);
    }

    protected static class AnimatorActionViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public AnimatorActionViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

        // A negative position hides the position header
        private void updatePositionViews(int position) {
            itemView.findViewById(R.id.spacer).setVisibility(position < 0 ? View.GONE : View.VISIBLE);
            itemView.findViewById(R.id.divider).setVisibility(position < 0 ? View.GONE : View.VISIBLE);

            ((TextView)itemView.findViewById(R.id.position)).setText(String.format("%s%%", position));
        }
    }
}
