/*
 * Migrates the internal_animations part of a JSON config. One method renames each animation's mode
 * key to ease in place. The other lifts the animations out of the root into a JsonArray and
 * accepts either the keyed object form or an array.
 */
package org.lansaza.lib.render.prefs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.lansaza.lib.utils.GSONHelper;

public class AnimationPrefs {

    /**
     * Converts old 'mode' to 'ease'
     */
    public static JsonObject convertModeToEase(JsonObject root) {
        // Returns this inner object, changed in place, or null when the root has none; it does not
        // return the root.
        JsonObject animations = GSONHelper.getJsonObject(root, "internal_animations");
        if (animations != null) {
            for( Map.Entry<String, JsonElement> entry : animations.entrySet() ) {
                JsonObject anim = GSONHelper.getJsonObject(animations, entry.getKey());
                if (anim != null) {
                    // Copies mode into ease when mode is present, so {mode: X} becomes {ease: X}.
                    // The removal runs either way and does nothing when the key is absent.
                    if ( anim.has("mode") ) {
                        anim.add("ease", anim.get("mode"));
                    }
                    anim.remove("mode");
                }
            }
        }
        return animations;
    }

    /**
     * For example, {internal_animations: {a: A, b: B}} yields [A, B] in entry order, an array
     * value is returned as it is, and any other value yields an empty array.
     */
    public static JsonArray extractAnimations(JsonObject root) {
        JsonArray animationsArray = new JsonArray();
        JsonElement animationsElement = root.get("internal_animations");
        if (animationsElement != null && animationsElement.isJsonObject()) {
            JsonObject animationsObject = animationsElement.getAsJsonObject();
            if (animationsObject != null) {
                for (Map.Entry<String, JsonElement> entry : animationsObject.entrySet()) {
                    animationsArray.add(entry.getValue());
                }
            }
        } else if (animationsElement != null && animationsElement.isJsonArray()) {
            animationsArray = animationsElement.getAsJsonArray();
        }
        // The key is removed from root in every case, so a second call returns an empty array.
        root.remove("internal_animations");
        return animationsArray;
    }
}
