/*
 * Reads an array of keyframes with Gson and groups them per property in position order. apply asks
 * valueAt for each property that has keyframes and applies moves, scales, rotation, alpha and
 * shader strength to the transform in that order. The ungrouped list keeps the array order so
 * toJson writes the keyframes back as they were read.
 */
package org.lansaza.lib.animator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.AnimatorProperty;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.render.view.ViewTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The keyframes of an ADVANCED animation (the module's "animator" array), applied to a
 * transform at a progress of 0..100. A property without keyframes is left alone.
 */
public class AnimatorSet {
    /**
     * A default Gson, so keyframe fields map by their Java field names.
     */
    private static final Gson GSON = new Gson();

    private final KContext kContext;
    /**
     * Both collections hold the same AnimatorAction objects: this list in array order, the map per
     * property in position order.
     */
    private final List<AnimatorAction> actions = new ArrayList<>();
    private final Map<AnimatorProperty, List<AnimatorAction>> byProperty = new EnumMap<>(AnimatorProperty.class);
    private ShaderDef shader = ShaderDef.NONE;

    public AnimatorSet(KContext kContext, JsonArray array) {
        this.kContext = kContext;
        for (JsonElement element : array) {
            // A JSON null element yields null and is skipped; a property or ease name Gson does
            // not recognize becomes null and the getters turn it into MOVE_X or LINEAR.
            AnimatorAction action = GSON.fromJson(element, AnimatorAction.class);
            if (action != null) {
                actions.add(action);
            }
        }
        for (AnimatorAction action : actions) {
            // getProperty never returns null, which matters because an EnumMap rejects null keys.
            List<AnimatorAction> list = byProperty.get(action.getProperty());
            if (list == null) {
                list = new ArrayList<>();
                byProperty.put(action.getProperty(), list);
            }
            list.add(action);
        }
        for (List<AnimatorAction> list : byProperty.values()) {
            // Collections.sort is stable, so two keyframes at the same position keep their array
            // order, and valueAt reaches the first of them first.
            Collections.sort(list, Comparator.comparingInt(AnimatorAction::getPosition));
        }
    }

    /**
     * The shader the SHADER keyframes set the strength of.
     */
    public void setShader(ShaderDef shader) {
        // A null shader is stored as NONE, which turns the SHADER keyframes off in apply.
        this.shader = shader != null ? shader : ShaderDef.NONE;
    }

    public void apply(ViewTransform transform, float cx, float cy, float progress, int direction) {
        // Moves are written in unscaled pixels, as the module's sizes are.
        float scale = kContext != null ? kContext.getRenderState().getScale() : 1f;
        // When only one axis has keyframes, valueAt gives the other its neutral value.
        if (has(AnimatorProperty.MOVE_X) || has(AnimatorProperty.MOVE_Y)) {
            transform.translate(valueAt(AnimatorProperty.MOVE_X, progress, direction) * scale,
                    valueAt(AnimatorProperty.MOVE_Y, progress, direction) * scale);
        }
        if (has(AnimatorProperty.SCALE_X) || has(AnimatorProperty.SCALE_Y)) {
            // Keyframe scales are percentages: a value of 150 scales by 1.5 around the pivot cx,
            // cy.
            transform.scale(valueAt(AnimatorProperty.SCALE_X, progress, direction) / 100f,
                    valueAt(AnimatorProperty.SCALE_Y, progress, direction) / 100f, cx, cy);
        }
        if (has(AnimatorProperty.ROTATE)) {
            transform.rotate(valueAt(AnimatorProperty.ROTATE, progress, direction), cx, cy);
        }
        if (has(AnimatorProperty.ALPHA)) {
            transform.fade(valueAt(AnimatorProperty.ALPHA, progress, direction));
        }
        // SHADER keyframes are ignored until setShader has set a shader other than NONE.
        if (has(AnimatorProperty.SHADER) && shader != ShaderDef.NONE) {
            transform.shader(shader, valueAt(AnimatorProperty.SHADER, progress, direction));
        }
    }

    public JsonArray toJson() {
        JsonArray array = new JsonArray();
        for (AnimatorAction action : actions) {
            array.add(GSON.toJsonTree(action));
        }
        return array;
    }

    private boolean has(AnimatorProperty property) {
        return byProperty.containsKey(property);
    }

    /**
     * The property's value at progress: it starts from the neutral value at 0 and moves to each
     * keyframe in turn with that keyframe's ease; after the last one it keeps the last value.
     */
    private float valueAt(AnimatorProperty property, float progress, int direction) {
        // Keyframes at 50 with value 100 and at 100 with value 0, a neutral value of 0 and an ease
        // that returns its input: at progress 25 the span is 50 and the fraction 0.5, giving 50;
        // at 75 it gives 50 between 100 and 0; past 100 it stays 0.
        float fromPosition = 0f;
        float fromValue = property.getNeutralValue();
        List<AnimatorAction> list = byProperty.get(property);
        if (list == null) {
            return fromValue;
        }
        for (AnimatorAction action : list) {
            if (progress <= action.getPosition()) {
                float span = action.getPosition() - fromPosition;
                // A span of 0, from a keyframe at position 0 or two keyframes at one position,
                // gives a fraction of 1, so the value jumps to the keyframe without dividing by
                // zero.
                float fraction = span > 0 ? (progress - fromPosition) / span : 1f;
                // The ease works on a 0..100 scale, so the fraction is scaled up before it and
                // back down after it; direction passes through unchanged.
                float eased = action.getEase().apply(fraction * 100f, direction) / 100f;
                return fromValue + (action.getValue() - fromValue) * eased;
            }
            fromPosition = action.getPosition();
            fromValue = action.getValue();
        }
        // Reached when progress is past the last keyframe, which then holds its value.
        return fromValue;
    }
}
