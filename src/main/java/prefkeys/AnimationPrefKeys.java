/*
 * Holds the key strings used inside animation entries, plus two static helpers that reshape a
 * layer's "internal_animations" JSON. migrateModeToEase edits each animation object in place so
 * its legacy MODE value moves under EASE. flattenAnimationsToArray lifts the animations out of a
 * layer object as an array and detaches them from that layer. Both helpers change the JSON they
 * are given, and they share no state beyond the constants.
 */
package prefkeys;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.lansaza.lib.utils.JsonUtils;

public class AnimationPrefKeys {

    public static final String FRAGMENT_NAME = "AnimationRListPrefFragment";

    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String RULE = "rule";
    public static final String CENTER = "center";
    public static final String ANCHOR = "anchor";
    public static final String SPEED = "speed";
    public static final String AMOUNT = "amount";
    public static final String ANGLE = "angle";
    public static final String AXIS = "axis";
    public static final String DURATION = "duration";
    public static final String LIMIT = "limit";
    public static final String DISTANCE = "distance";
    public static final String DELAY = "delay";
    public static final String FILTER = "filter";
    public static final String SHADER_TYPE = "shader_type";
    public static final String SHADER_PARAM = "shader_param";
    public static final String SHADER_COLOR = "shader_color";
    public static final String SHADER_PARAM2 = "shader_param2";
    public static final String SHADER_COLOR2 = "shader_color2";
    public static final String TRIGGER = "trigger";
    public static final String EASE = "ease";
    public static final String MODE = "mode";
    public static final String FORMULA = "formula";
    public static final String ANIMATOR = "animator";
    public static final String VBARS = "vbars";
    public static final String VBAR_INDEX = "vbaridx";

    public static final String INTERNAL_TOGGLES = "internal_toggles";
    public static final String INTERNAL_FORMULAS = "internal_formulas";

    // Moves the legacy "mode" value of each animation to "ease"
    public static JsonObject migrateModeToEase(JsonObject animationsObj) {
        // The result of this lookup is what the method returns, not the wrapper passed in. If the
        // lookup yields null, the loop is skipped and null comes back.
        JsonObject animations = JsonUtils.getObject(animationsObj,
                "internal_animations");
        if (animations != null) {
            for (Map.Entry<String, JsonElement> e : animations.entrySet()) {
                // If the lookup for an entry yields null, that entry is left unchanged.
                JsonObject animation = JsonUtils.getObject(animations, e.getKey());
                if (animation != null) {
                    // The value is copied before the old key is removed, so it is never lost.
                    // Example: {"mode":"X"} becomes {"ease":"X"}. If both keys are present, the
                    // mode value overwrites ease.
                    if (animation.has(AnimationPrefKeys.MODE)) {
                        animation.add(AnimationPrefKeys.EASE, animation.get(AnimationPrefKeys.MODE));
                    }
                    // This runs even when MODE is absent, and removing a missing key changes
                    // nothing, so running the migration twice gives the same result.
                    animation.remove(AnimationPrefKeys.MODE);
                }
            }
        }
        return animations;
    }

    public static JsonArray flattenAnimationsToArray(JsonObject layerObj) {
        // internal_animations may be stored either as an object or as an array
        JsonArray result = new JsonArray();
        // Any other kind of value, or a missing key, leaves the result as the empty array.
        JsonElement animElement = layerObj.get("internal_animations");
        if (animElement != null && animElement.isJsonObject()) {
            JsonObject animations = animElement.getAsJsonObject();
            if (animations != null) {
                // Object values are added in entry order and their keys are dropped. Example:
                // {"a":{..},"b":{..}} becomes [{..},{..}].
                for (Map.Entry<String, JsonElement> e : animations.entrySet()) {
                    result.add(e.getValue());
                }
            }
        } else if (animElement != null && animElement.isJsonArray()) {
            // The stored array itself becomes the result, so later edits to the returned array act
            // on that same instance.
            result = animElement.getAsJsonArray();
        }

        // The key is removed in every case, even when it held neither an object nor an array.
        // Callers must keep the returned array or the animations are gone from the layer.
        layerObj.remove("internal_animations");

        return result;
    }
}
