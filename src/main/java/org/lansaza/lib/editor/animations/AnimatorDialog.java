/*
 * Collects one animator action's position, value, property and ease in a dialog and reports the
 * result to a callback. Builder inflates the layout and fills the two spinners from enum names,
 * and setAction copies an existing action into the widgets. build() then wires the seek bar and
 * the plus/minus buttons and creates the dialog. When a(...) receives POSITIVE, the widget values
 * are written back into the same action object and passed to onActionSaved with the stored list
 * position, while NEUTRAL only reports onActionDeleted. setAction must be called before build(),
 * since a POSITIVE result writes into action.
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

import b.a.a.c_2;
import b.a.a.l;

import org.lansaza.lib.R;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimatorProperty;
import org.lansaza.lib.utils.EnumHelper;

public class AnimatorDialog implements l.j_2, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * May be null; both callback calls check for null first.
     */
    private final AnimatorDialogCallback callback;
    /**
     * The action shown in the widgets; a save changes this instance instead of creating a new one.
     */
    private final AnimatorAction action;
    /**
     * List index handed back to the callback unchanged; the fragment passes -1 when adding.
     */
    private final int position;
    private final View view;
    private final l dialog;

    private AnimationEase getEase() {
        // The spinner index is used directly as the ordinal, which holds only while the spinner
        // adapter lists names in AnimationEase.values() order, as Builder sets it up.
        return AnimationEase.values()[((Spinner) view.findViewById(R.id.edit_ease)).getSelectedItemPosition()];
    }

    private int getPosition() {
        return ((SeekBar) view.findViewById(R.id.edit_position)).getProgress();
    }

    private AnimatorProperty getProperty() {
        return AnimatorProperty.values()[((Spinner) view.findViewById(R.id.edit_property)).getSelectedItemPosition()];
    }

    private float getValue() {
        try {
            // An empty or non-numeric field such as "1,5" throws here, so the method falls through
            // and saves 0.
            return Float.parseFloat(((TextView)view.findViewById(R.id.edit_value)).getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        SeekBar positionBar = (SeekBar) view.findViewById(R.id.edit_position);
        if (v.getId() == R.id.edit_position_minus) {
            // SeekBar clamps out-of-range progress, so pressing minus at 0 leaves it at 0; any
            // real change still reaches onProgressChanged and updates the label.
            positionBar.setProgress(positionBar.getProgress() - 1);
        } else if (v.getId() == R.id.edit_position_plus) {
            positionBar.setProgress(positionBar.getProgress() + 1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView positionText = (TextView) view.findViewById(R.id.value_position);
        // Shows the raw progress as a percentage, e.g. progress 40 becomes "40%".
        positionText.setText(String.format("%d%%", progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static class Builder {
        private final View view;
        private final Activity activity;
        private AnimatorAction action;
        private boolean editMode = false;
        private AnimatorDialogCallback callback;
        private int position;

        @SuppressLint("InflateParams")
        public Builder(Activity activity) {
            this.activity = activity;
            // Inflated without a parent; the constructor hands the view to the dialog builder.
            this.view = LayoutInflater.from(activity).inflate(R.layout.kw_dialog_animator_action, null);

            Spinner spinner = (Spinner) view.findViewById(R.id.edit_property);
            spinner.setAdapter(createAdapter(AnimatorProperty.class));

            spinner = (Spinner) view.findViewById(R.id.edit_ease);
            spinner.setAdapter(createAdapter(AnimationEase.class));
        }

        public Builder setAction(AnimatorAction action, int position) {
            this.action = action;
            this.position = position;

            ((Spinner) view.findViewById(R.id.edit_property)).setSelection(action.getProperty().ordinal());
            ((Spinner) view.findViewById(R.id.edit_ease)).setSelection(action.getEase().ordinal());
            ((SeekBar) view.findViewById(R.id.edit_position)).setProgress(action.getPosition());
            ((TextView) view.findViewById(R.id.value_position)).setText(String.format("%d%%", action.getPosition()));
            ((EditText) view.findViewById(R.id.edit_value)).setText(Float.toString(action.getValue()));

            return this;
        }

        public Builder setCallback(AnimatorDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setEditMode(boolean isEditing) {
            this.editMode = isEditing;
            return this;
        }

        /**
         * The spinner position later becomes the enum ordinal in getProperty and getEase, so the
         * name list must follow the enum's declaration order.
         */
        private ArrayAdapter<String> createAdapter(Class<? extends Enum> enumClass) {
            return new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item,
                    EnumHelper.getLocalizedNames(activity, enumClass.getName()));
        }

        public AnimatorDialog build() {
            return new AnimatorDialog(this);
        }
    }

    private AnimatorDialog(Builder builder) {
        this.callback = builder.callback;
        this.action = builder.action;
        this.position = builder.position;
        this.view = builder.view;

        SeekBar positionSeekBar = (SeekBar) view.findViewById(R.id.edit_position);
        // Listeners are registered only now, after setAction has filled the widgets.
        positionSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.edit_position_minus).setOnClickListener(this);
        view.findViewById(R.id.edit_position_plus).setOnClickListener(this);

        l.a_2 dialogBuilder = new l.a_2(builder.activity);
        // Title and confirm label depend on editMode: add mode uses the add string for both, and
        // edit mode uses the edit and save strings.
        dialogBuilder.f(builder.editMode ? R.string.action_edit : R.string.action_add);
        dialogBuilder.a(view, true);
        dialogBuilder.c(android.R.string.cancel);
        dialogBuilder.e(builder.editMode ? R.string.action_save : R.string.action_add);
        dialogBuilder.d(this);
        // Only edit mode passes the delete label and registers this class with the builder a
        // second time.
        if (builder.editMode) {
            dialogBuilder.d(R.string.action_delete);
            dialogBuilder.c(this);
        }

        this.dialog = dialogBuilder.b();
    }

    @Override
    public void a(l dialog, c_2 which) {
        if (which == c_2.POSITIVE) {
            // All four fields are read back at once, so any widget left unchanged keeps the value
            // that setAction copied in.
            action.setPosition(getPosition());
            action.setValue(getValue());
            action.setProperty(getProperty());
            action.setEase(getEase());
            if (callback != null) {
                callback.onActionSaved(action, position);
            }
        } else if (which == c_2.NEUTRAL) {
            // Deletion only reports the index; the action object itself is left untouched.
            if (callback != null) {
                callback.onActionDeleted(position);
            }
        }
    }

    public interface AnimatorDialogCallback {
        void onActionSaved(AnimatorAction action, int position);
        void onActionDeleted(int position);
    }
}
