/*
 * Shows a dialog for adding or editing one AnimatorAction. The Builder inflates and fills the
 * layout before the dialog object exists. The Builder loads both spinners with localized enum
 * labels, and populate copies the action's property, ease, position and value into the widgets.
 * build then connects the seek bar and the minus and plus buttons to the dialog, and picks the
 * title and buttons from the editing flag. The positive button writes the widget values back into
 * the stored action and reports it through Listener.onSave with the list position. The neutral
 * button exists only when editing and calls Listener.onDelete.
 */
package org.lansaza.lib.editor.animations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.R;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimatorProperty;
import org.lansaza.lib.utils.EnumUtils;

/**
 * Edits one AnimatorAction in a dialog. The seek bar holds the action's position as a percentage, the
 * spinners pick property and ease, and the text field holds the value. Results go back through
 * Listener with the list position given to the builder.
 */
public class AnimatorActionDialog implements MaterialDialog.SingleButtonCallback , SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private final MaterialDialog dialog;
    /**
     * Layout inflated by the Builder; the getters below read the current widget state from it with
     * findViewById instead of keeping widget fields.
     */
    private final View view;
    private final AnimatorAction animator;
    /**
     * Passed through unchanged to the listener; the fragment passes -1 for a new action and the
     * row index for an existing one.
     */
    private final int position;
    /**
     * May be null; the positive button still writes into the action, but nothing is reported.
     */
    private final Listener listener;

    private AnimationEase getSelectedEase() {
        // The spinner index is used directly as an enum ordinal, so the adapter must list labels
        // in declaration order, the same mapping populate uses in reverse.
        int position = ((Spinner) view.findViewById(R.id.edit_ease)).getSelectedItemPosition();
        return AnimationEase.values()[position];
    }

    private int getSelectedPosition() {
        // Progress is the action's position in percent, e.g. 25 for a quarter of the way.
        return ((SeekBar) view.findViewById(R.id.edit_position)).getProgress();
    }

    private AnimatorProperty getSelectedProperty() {
        int position = ((Spinner) view.findViewById(R.id.edit_property)).getSelectedItemPosition();
        return AnimatorProperty.values()[position];
    }

    private float getValue() {
        // Text such as "abc" fails parsing and yields 0f instead of an error, so such input saves
        // the value 0.
        try {
            return Float.parseFloat(((TextView)view.findViewById(R.id.edit_value)).getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
        // The fields are written into the same AnimatorAction that was passed to populate, so in edit
        // mode the list item's own object is changed before onSave runs. Cancel writes nothing.
        if (action == DialogAction.POSITIVE) {
            animator.setPosition(getSelectedPosition());
            animator.setValue(getValue());
            animator.setProperty(getSelectedProperty());
            animator.setEase(getSelectedEase());
            if (listener != null) {
                listener.onSave(animator, position);
            }
        } else if (action == DialogAction.NEUTRAL) {
            if (listener != null) {
                // Delete is only available in edit mode, so this is the index that was given to
                // populate for an existing row.
                listener.onDelete(position);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        SeekBar seekBar = view.findViewById(R.id.edit_position);
        if (v.getId() == R.id.edit_position_minus) {
            // SeekBar clamps progress to its range, so minus at 0 or plus at the maximum leaves
            // the value as it was; a real change fires onProgressChanged, which updates the label.
            seekBar.setProgress(seekBar.getProgress()-1);
        } else if (v.getId() == R.id.edit_position_plus) {
            seekBar.setProgress(seekBar.getProgress()+1);
        }
    }

    /**
     * Keeps the percent label in step with both dragging and the minus and plus buttons, e.g.
     * progress 25 shows "25%".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TextView)view.findViewById(R.id.value_position)).setText(String.format("%d%%", progress));
    }

    /**
     * Only per-change updates matter here, so touch start and stop are ignored.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface Listener {
        void onSave(@NonNull AnimatorAction animator, int position);
        void onDelete(int position);
    }

    /**
     * Everything is read from the Builder at build time, so setListener and setEditing may be
     * called before or after populate.
     */
    private AnimatorActionDialog(Builder builder) {
        this.listener = Builder.getListener(builder);
        this.animator = Builder.getAnimator(builder);
        this.position = Builder.getPosition(builder);
        this.view = Builder.getView(builder);

        ((SeekBar)view.findViewById(R.id.edit_position)).setOnSeekBarChangeListener(this);
        view.findViewById(R.id.edit_position_minus).setOnClickListener(this);
        view.findViewById(R.id.edit_position_plus).setOnClickListener(this);

        // The view was inflated without a parent and is placed in the dialog's scrolling container
        // by customView(view, true).
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(Builder.getActivity(builder))
                .title(Builder.isEditing(builder) ? R.string.action_edit : R.string.action_add)
                .customView(view, true)
                .negativeText(android.R.string.cancel)
                .positiveText(Builder.isEditing(builder) ? R.string.action_save : R.string.action_add)
                .onPositive(this);
        // Only existing actions can be deleted
        if (Builder.isEditing(builder)) {
            dialogBuilder.neutralText(R.string.action_delete).onNeutral(this);
        }
        this.dialog = dialogBuilder .build();
    }

    /**
     * Holds the inflated layout and the dialog's inputs; the layout lives here so populate can
     * fill the widgets before the dialog exists.
     */
    public static class Builder {
        private final Activity activity;
        private boolean editing = false;
        private final View view;
        private AnimatorAction animator;
        private int position;
        private Listener listener;

        @SuppressLint("InflateParams")
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            // Inflated with no parent because the dialog supplies the container later.
            this.view = LayoutInflater.from(activity).inflate(R.layout.kw_dialog_animator_action, null);

            ((Spinner)view.findViewById(R.id.edit_property)).setAdapter(createAdapter(AnimatorProperty.class));
            ((Spinner)view.findViewById(R.id.edit_ease)).setAdapter(createAdapter(AnimationEase.class));
        }

        /**
         * Labels are looked up by the enum's class name; each label's spinner index must equal its
         * constant's ordinal for the dialog's getters to map back correctly.
         */
        private ArrayAdapter<String> createAdapter(Class<? extends Enum> evalues) {
            return new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item,
                    EnumUtils.getLocalizedLabels(activity, evalues.getName()));
        }

        /**
         * Call populate first, because the positive button writes into the animator it stored.
         */
        public AnimatorActionDialog build() {
            return new AnimatorActionDialog(this);
        }

        /**
         * Fills each widget from the action, e.g. position 40 sets the bar to 40 and the label to
         * "40%", and value 1 shows "1.0"; animator must not be null.
         */
        public Builder populate(AnimatorAction animator, int position) {
            this.animator = animator;
            this.position = position;
            ((Spinner)view.findViewById(R.id.edit_property)).setSelection(animator.getProperty().ordinal());
            ((Spinner)view.findViewById(R.id.edit_ease)).setSelection(animator.getEase().ordinal());
            ((SeekBar)view.findViewById(R.id.edit_position)).setProgress(animator.getPosition());
            ((TextView) view.findViewById(R.id.value_position)).setText(String.format("%d%%", animator.getPosition()));
            ((EditText)view.findViewById(R.id.edit_value)).setText(Float.toString(animator.getValue()));
            return this;
        }

        static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        static AnimatorAction getAnimator(Builder builder) {
            return builder.animator;
        }

        static int getPosition(Builder builder) {
            return builder.position;
        }

        static Listener getListener(Builder builder) {
            return builder.listener;
        }

        static boolean isEditing(Builder builder) {
            return builder.editing;
        }

        static View getView(Builder builder) {
            return builder.view;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setEditing(boolean editing) {
            this.editing = editing;
            return this;
        }
    }
}
