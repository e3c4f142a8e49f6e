package org.lansaza.lib.animator;

import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimatorProperty;

/**
 * One keyframe of an advanced animation: at position (0..100 of the animation) the property
 * reaches value, eased from the keyframe before it.
 */
public class AnimatorAction {
    private int position = 0;
    private AnimatorProperty property = AnimatorProperty.MOVE_X;
    private float value = 0f;
    private AnimationEase ease = AnimationEase.LINEAR;

    public AnimatorAction() {
    }

    /**
     * A keyframe with the same position, property, value and ease as other.
     */
    public AnimatorAction(AnimatorAction other) {
        this.position = other.position;
        this.property = other.property;
        this.value = other.value;
        this.ease = other.ease;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public AnimatorProperty getProperty() {
        return property != null ? property : AnimatorProperty.MOVE_X;
    }

    public void setProperty(AnimatorProperty property) {
        this.property = property;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public AnimationEase getEase() {
        return ease != null ? ease : AnimationEase.LINEAR;
    }

    public void setEase(AnimationEase ease) {
        this.ease = ease;
    }
}
