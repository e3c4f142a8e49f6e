/*
 * Shows the action label of an attached AnimationModule and opens the animation editor for
 * animationIndex. The index and the module are set separately: the editor receives only the index,
 * while the displayed text comes only from the module, so callers need to set both for them to
 * match.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.AnimationEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.render.AnimationModule;

@SuppressLint("ViewConstructor")
public final class AnimationPreference extends BasePreference<AnimationPreference> implements View.OnClickListener {

    private int animationIndex;
    private TextView valueView;
    private AnimationModule animation;

    public AnimationPreference(BasePrefFragment parent, String key) {
        super(parent, key);

        valueView = (TextView) findViewById(R.id.value);
    }

    public AnimationPreference setAnimation(AnimationModule animation) {
        this.animation = animation;
        invalidate();
        return this;
    }

    @Override
    protected void onActionClick(int mode) {
        // Opens the editor via commit, passing only the index, not the module.
        createEditorBuilder(AnimationEditorFragment.class)
                .putInt("org.lansaza.args.editor.ANIMATION_INDEX", animationIndex)
                .commit();
    }

    public AnimationPreference setAnimationIndex(int animationIndex) {
        this.animationIndex = animationIndex;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        // Shows an empty string when no animation is attached or when its type is DISABLED;
        // otherwise shows the action's localized label.
        return (animation == null || animation.getType() == AnimationType.DISABLED) ? "" : animation.getAction().label(getContext());
    }

    @Override
    public void invalidate() {
        // valueView may still be null if invalidate runs before the constructor assigns it.
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }


}
