/*
 * Turns one animation description, read from JSON, into per-frame changes on a ViewTransform:
 * translation, scale, skew, rotation, flip, fade, colour filter or shader. The animation type
 * picks the input that drives it: scroll position, values averaged by the axis from the render
 * state, a visualizer sample, or a timed progress from 0 to 100. For the timed types, updateState
 * decides from triggers, visibility, lock state, loops or a formula when to run forward or
 * backward. applyAnimation then reads the shared fields loopDirection, startTime and progress on
 * each draw. Named internal formulas can replace most settings, both once at construction and
 * again before each state update.
 */
package org.lansaza.lib.render;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.animator.AnimatorSet;
import org.lansaza.lib.options.AnimationAction;
import org.lansaza.lib.options.AnimationAnchor;
import org.lansaza.lib.options.AnimationAxis;
import org.lansaza.lib.options.AnimationCenter;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.AnimationMode;
import org.lansaza.lib.options.AnimationRule;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.options.VisualizerBars;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.render.view.ViewTransform;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.visualizer.FftSample;

public class AnimationModule {
    /**
     * Values the numeric keys take when an animation's JSON lacks them (getDefaultValue); keys not
     * named here take 0.
     */
    private static final float DEFAULT_SHADER_PARAM = 50f;
    private static final float DEFAULT_SHADER_PARAM2 = 100f;
    private static final float DEFAULT_SPEED = 100f;
    private static final float DEFAULT_AMOUNT = 100f;
    private static final float DEFAULT_DURATION = 10f;
    private static final int TOGGLE_MASK = 0xF;
    /**
     * Content flags gathered once by the constructor's addRequirements call; updateState returns
     * early unless an incoming change intersects them.
     */
    private final ContentFlags renderRequirements = new ContentFlags();
    private final KContext context;
    private AnimationType type = AnimationType.DISABLED;
    private AnimationAction action = AnimationAction.SCROLL;
    private AnimationRule rule = AnimationRule.CENTER;
    private AnimationCenter center = AnimationCenter.CENTER;
    private AnimationAnchor anchor = AnimationAnchor.MODULE_CENTER;
    private AnimationAxis axis = AnimationAxis.XY;
    private AnimationEase ease = AnimationEase.NORMAL;
    private AnimationMode mode = AnimationMode.NORMAL;
    private AnimationFilter filter = AnimationFilter.DESATURATE;
    private ShaderDef shaderType = ShaderDef.NONE;
    private float shaderParam = DEFAULT_SHADER_PARAM;
    private float shaderParam2 = DEFAULT_SHADER_PARAM2;
    /**
     * -1 is 0xFFFFFFFF as an int, opaque white as an ARGB colour, and 0xff000000 below is opaque
     * black; toJson leaves either colour out while it still holds this value.
     */
    private int shaderColor = -1;
    private int shaderColor2 = 0xff000000;
    private float angle = 0f;
    private float speed = DEFAULT_SPEED;
    private float amount = DEFAULT_AMOUNT;
    private float limit = 0f;
    private float distance = 0f;
    /**
     * Duration and delay are multiplied by 100 to get milliseconds, so the default of 10 gives a
     * 1000 ms run.
     */
    private float duration = DEFAULT_DURATION;
    private float delay = 0f;
    /**
     * Holds a bar count taken from VisualizerBars, not the enum itself; toJson and
     * applyInternalOverrides convert it back with VisualizerBars.fromInt.
     */
    private int vBars = 0;
    private int vBarIndex = 0;
    private String trigger = "";
    private String formula = "";
    private AnimatorSet animator = null;
    /**
     * Wall-clock milliseconds that timed progress is measured from; startDirection and
     * resetStartTime move it so that progress stays continuous or in phase.
     */
    private long startTime = 0;
    /**
     * Time of the last onTouch; zero means no touch yet, and for one cycle after a touch
     * updateState ignores state changes.
     */
    private long touchTime = 0;
    /**
     * +1 runs progress up, -1 runs it down, 0 means stopped; isRunning reports the non-zero case.
     */
    private int loopDirection = 0;
    /**
     * Last timed progress on a 0 to 100 scale; it is kept while stopped, so a finished animation
     * keeps drawing its end state.
     */
    private float progress = 0f;
    /**
     * Per-key bit masks from the JSON; a key's internal formula is only compiled when
     * hasInternalToggle finds every bit of the mask set.
     */
    private JsonObject internalToggles = new JsonObject();
    /**
     * Null when the JSON has no internal_formulas object; every getInternal* helper falls back to
     * its default in that case.
     */
    private HashMap<String, ExpressionTemplate> internalFormulas = null;
    /**
     * Filled in place by anchor.getAnchor on each gravity-based frame, then read as the pivot for
     * scale, skew, rotate and flip.
     */
    Point anchorPoint = new Point();
    /**
     * Created lazily by prepareFormula and reused afterward; only the FORMULA type uses it.
     */
    private ExpressionTemplate formulaEvaluator;

    /**
     * With a null object, every field keeps its declared default, and renderRequirements stays
     * empty because addRequirements is never reached.
     */
    public AnimationModule(@NonNull KContext context, @Nullable JsonObject object) {
        // Prefer the parent module's KContext when this context is a module with a parent
        if (context instanceof RenderModule) {
            RenderModule renderModule = (RenderModule) context;
            if (renderModule.getParent() != null) {
                context = renderModule.getParent().getKContext();
            }
        }
        this.context = context;
        if (object == null) {
            return;
        }
        // Every setting is read from its own key; the numeric fallbacks match the constants that
        // getDefaultValue returns and that toJson compares against.
        this.type = JsonUtils.getEnum(AnimationType.class, object, "type");
        this.action = JsonUtils.getEnum(AnimationAction.class, object, "action");
        this.rule = JsonUtils.getEnum(AnimationRule.class, object, "rule");
        this.center = JsonUtils.getEnum(AnimationCenter.class, object, "center");
        this.anchor = JsonUtils.getEnum(AnimationAnchor.class, object, "anchor");
        this.axis = JsonUtils.getEnum(AnimationAxis.class, object, "axis");
        this.ease = JsonUtils.getEnum(AnimationEase.class, object, "ease");
        this.mode = JsonUtils.getEnum(AnimationMode.class, object, "mode");
        this.filter = JsonUtils.getEnum(AnimationFilter.class, object, "filter");
        this.shaderType = JsonUtils.getEnum(ShaderDef.class, object, "shader_type");
        this.shaderParam = (float) JsonUtils.getDouble(object, "shader_param", DEFAULT_SHADER_PARAM);
        this.shaderParam2 = (float) JsonUtils.getDouble(object, "shader_param2", DEFAULT_SHADER_PARAM2);
        this.shaderColor = JsonUtils.getColor(object, "shader_color", -1);
        this.shaderColor2 = JsonUtils.getColor(object,"shader_color2", 0xff000000);
        this.speed = (float) JsonUtils.getDouble(object, "speed", DEFAULT_SPEED);
        this.amount = (float) JsonUtils.getDouble(object, "amount", DEFAULT_AMOUNT);
        this.angle = (float) JsonUtils.getDouble(object, "angle", 0d);
        this.duration = (float) JsonUtils.getDouble(object, "duration", DEFAULT_DURATION);
        this.delay = (float) JsonUtils.getDouble(object, "delay", 0d);
        this.limit = (float) JsonUtils.getDouble(object, "limit", 0d);
        this.distance = (float) JsonUtils.getDouble(object, "distance", 0d);
        // Stored as the number of bars the enum reports, which applyVisualizer passes with
        // vBarIndex to the FFT sample.
        this.vBars = JsonUtils.getEnum(VisualizerBars.class, object, "vbars").bars();
        this.vBarIndex = JsonUtils.getInt(object, "vbaridx", 0);
        this.trigger = JsonUtils.getStringOrDefault(object, "trigger", "");
        this.formula = JsonUtils.getStringOrDefault(object, "formula", "");
        JsonArray animatorObj = JsonUtils.getArray(object, "animator");
        // The animator set only exists when an "animator" array is present; the ADVANCED branches
        // skip their work while it is null.
        this.animator = animatorObj != null ? new AnimatorSet(context, animatorObj) : null;
        this.internalToggles = JsonUtils.getObject(object, "internal_toggles");

        JsonObject internalFormulas = JsonUtils.getObject(object, "internal_formulas");
        if (internalFormulas != null) {
            this.internalFormulas = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : internalFormulas.entrySet()) {
                // A formula is kept only if both bits of mask 10 are set in its toggle: a toggle
                // of 11 gives 11 & 10 = 10 and is kept, while a toggle of 2 gives 2 & 10 = 2 and
                // is dropped.
                if (hasInternalToggle(entry.getKey(), 10)) {
                    ExpressionTemplate exp = new ExpressionTemplate(this.context);
                    exp.setText(entry.getValue().getAsString());
                    this.internalFormulas.put(entry.getKey(), exp);
                }
            }
            // Overrides run before addRequirements so that the requirements reflect the type,
            // action and trigger the formulas produce, not only the raw JSON.
            applyInternalOverrides();
        }
        // The FeatureFlags passed here is a fresh instance that is not stored; only the content
        // flags written into renderRequirements last beyond this call.
        addRequirements(renderRequirements, new FeatureFlags());
    }

    /**
     * The value this module reads for a numeric key the animation's JSON lacks.
     */
    public static float getDefaultValue(@NonNull String key) {
        switch (key) {
            case "shader_param":
                return DEFAULT_SHADER_PARAM;
            case "shader_param2":
                return DEFAULT_SHADER_PARAM2;
            case "speed":
                return DEFAULT_SPEED;
            case "amount":
                return DEFAULT_AMOUNT;
            case "duration":
                return DEFAULT_DURATION;
            default:
                return 0f;
        }
    }

    /**
     * Derives the transform from the launcher scroll state for SCROLL and SCROLL_Y types. Scroll
     * actions translate the view only while the rule reports the target screen as active. Other
     * actions turn rule.getAmount into scale, skew, rotation, fade, filter or shader strength,
     * with amount setting the lowest value allowed.
     */
    private void applyScroll(ViewTransform transform, View view) {
        KContext.RenderState renderState = context.getRenderState();
        // The same vertical flag is passed to the center, the rule and the amount calls, so a
        // SCROLL_Y animation reads vertical offsets and counts everywhere.
        int screen = center.getScreen(context, type == AnimationType.SCROLL_Y);
        boolean isVertical = type == AnimationType.SCROLL_Y;

        int w = renderState.getWidth();
        int h = renderState.getHeight();

        if (action.isScroll() && rule.isActive(screen, renderState, isVertical)) {
            if (type == AnimationType.SCROLL_Y) {
                int size = renderState.getHeight();
                float count = renderState.getCountY();
                if (count != 0) {
                    // SCROLL starts from minus the scrolled distance; the other scroll actions
                    // start one full page size further back. For example, SCROLL with height 1920
                    // and offsetY 0.5 starts at -960.
                    float extra = action == AnimationAction.SCROLL ? -(size * renderState.getOffsetY()) : -size + (size * renderState.getOffsetY());
                    if (screen >= 0 && action == AnimationAction.SCROLL) {
                        // The page position is added back. With height 1920, countY 4 and screen
                        // 2, this adds 960, so the example above gives 0 and the view is not moved
                        // on its own screen.
                        extra += (size / count) * screen;
                    } else if (screen <= count) {
                        extra += (size / count) * (count - screen);
                    }
                    // Dividing by 100/speed is the same as multiplying by speed/100: speed 100
                    // leaves the value unchanged and speed 50 halves it.
                    extra = (float) (extra / (100f / speed));
                    if (limit > 0) {
                        // The limit is in unscaled units and is turned into pixels before
                        // clamping, so the shift never goes past plus or minus that distance.
                        float scaledLimit = (float) context.scaleDimension(limit);
                        extra = NumberUtils.clamp(-scaledLimit, scaledLimit, extra);
                    }
                    if (angle != 0) {
                        // For vertical scrolling, sin goes to x and cos goes to y, so angle 0
                        // keeps the motion purely vertical and 90 turns it horizontal.
                        double radians = Math.toRadians(angle);
                        transform.translate(
                                (float) (Math.sin(radians) * extra),
                                (float) (Math.cos(radians) * extra)
                        );
                    } else {
                        transform.translate(0, extra);
                    }
                }
            } else {
                int size = renderState.getWidth();
                float count = renderState.getCountX();
                if (count != 0) {
                    // Same derivation as the vertical branch, using width, countX and offsetX.
                    float extra = action == AnimationAction.SCROLL ? -(size * renderState.getOffsetX()) : -size + (size * renderState.getOffsetX());
                    if (screen >= 0 && action == AnimationAction.SCROLL) {
                        extra += (size / count) * screen;
                    } else if (screen <= count) {
                        extra += (size / count) * (count - screen);
                    }
                    extra = (float) (extra / (100f / speed));
                    if (limit > 0) {
                        float scaledLimit = (float) context.scaleDimension(limit);
                        extra = NumberUtils.clamp(-scaledLimit, scaledLimit, extra);
                    }
                    if (angle != 0) {
                        // In this branch, cos goes to x and sin goes to y, so angle 0 stays
                        // horizontal and 90 moves the view vertically.
                        double radians = Math.toRadians(angle);
                        transform.translate(
                                (float) (Math.cos(radians) * extra),
                                (float) (Math.sin(radians) * extra)
                        );
                    } else {
                        transform.translate(extra, 0);
                    }
                }
            }
        } else if (action.hasGravity()) {
            anchor.getAnchor(renderState, view, anchorPoint, false);
            int cx = anchorPoint.x;
            int cy = anchorPoint.y;
            if (action.isScale()) {
                // The amount is floored at 100 - amount before scaling: amount 40 keeps the scale
                // at 60 percent or more, and amount 100 lets it reach 0.
                float values = rule.getAmount(screen, renderState, speed, true, isVertical);
                applyScale(transform, Math.max(100f - amount, values), cx, cy);
            } else if (action.isSkew()) {
                float values = rule.getAmount(screen, renderState, speed, false, isVertical);
                // The sign comes from the rule's distance rather than from the amount, so the skew
                // leans in opposite directions on either side of the active screen.
                boolean invert = rule.getDistance(screen, renderState, isVertical) < 0;
                // Maps closeness to skew: |values| 100 gives 0 and |values| 0 gives (100 - 0) *
                // 0.02 = 2, with amount raising the floor the same way it does for scale.
                float skew = (100f - Math.max(100f - amount, Math.abs(values))) * 0.02f;
                if (invert) {
                    skew = -skew;
                }
                transform.skew(
                        (action == AnimationAction.SKEW_X ? skew : 0f),
                        (action == AnimationAction.SKEW_Y ? skew : 0f),
                        cx, cy
                );
            } else if (action == AnimationAction.ROTATE
                    || action == AnimationAction.ROTATE_INVERTED
                    || action == AnimationAction.FLIP_VERTICAL
                    || action == AnimationAction.FLIP_HORIZONTAL) {
                float values = rule.getAmount(screen, renderState, speed, false, isVertical);
                // Positive and negative amounts are floored toward their own side, so the rotation
                // keeps its direction. With amount 100, both floors are 0 and the raw value passes
                // through.
                if (values >= 0) {
                    values = Math.max(100f - amount, values);
                } else {
                    values = Math.min(amount + -100f, values);
                }
                // Maps 0 to 100 onto 0 to 360 degrees; for example, 25 gives 90 degrees.
                values = values * 3.6f; // 360deg
                if (action == AnimationAction.FLIP_HORIZONTAL) {
                    transform.flip(distance, values, 0f, cx, cy, w, h);
                } else if (action == AnimationAction.FLIP_VERTICAL) {
                    transform.flip(distance, 0f, values, cx, cy, w, h);
                } else if (action == AnimationAction.ROTATE_INVERTED) {
                    transform.rotate(-values, cx, cy);
                } else {
                    transform.rotate(values, cx, cy);
                }
            } else if (action == AnimationAction.ADVANCED
                    && animator != null){
                float values = rule.getAmount(screen, renderState, speed, false, isVertical);
                animator.setShader(shaderType);
                // The animator gets the remaining distance 100 - |values| and a direction of +1
                // for positive amounts or -1 otherwise; shader settings are copied only if the
                // animator reports that it changed the transform.
                animator.apply(transform, cx, cy, 100f - Math.abs(values), values > 0 ? 1 : -1);
                if (transform.isApplied()) {
                    transform.shaderParam(shaderParam);
                    transform.shaderParam2(shaderParam2);
                    transform.shaderColor(shaderColor);
                    transform.shaderColor2(shaderColor2);
                }
            }
        } else if (action.isFade() || action.hasFilter()) {
            // Uses the same floor as scale, so amount 30 keeps alpha at 70 or more; the inverted
            // actions then report the complement.
            float alpha = Math.max(100f - amount, rule.getAmount(screen, renderState, speed, true, isVertical));
            if (action == AnimationAction.FADE_INVERTED || action == AnimationAction.COLOR_INVERTED) {
                alpha = 100f - alpha;
            }
            if (action.isFade()) {
                transform.fade(alpha);
            } else {
                transform.filter(filter, alpha);
            }
        } else if (action.hasShader()) {
            float alpha = Math.max(100f - amount, rule.getAmount(screen, renderState, speed, true, isVertical));
            if (action == AnimationAction.SHADER_INVERTED) {
                alpha = 100f - alpha;
            }
            // Scanline shaders and shaders that scroll run at full strength, and the computed
            // value becomes their scroll position; every other shader takes the value as its
            // strength and has scroll 0.
            if (shaderType == ShaderDef.SCANLINE || shaderType == ShaderDef.SCANLINE_FADE) {
                transform.shader(shaderType, 100f);
                transform.shaderScroll(alpha);
            } else if (shaderType.getHasScroll()) {
                transform.shader(shaderType, 100f);
                transform.shaderScroll(alpha);
            } else {
                transform.shader(shaderType, alpha);
                transform.shaderScroll(0);
            }
            transform.shaderParam(shaderParam);
            transform.shaderParam2(shaderParam2);
            transform.shaderColor(shaderColor);
            transform.shaderColor2(shaderColor2);
        }
    }

    /**
     * Maps a progress on a 0 to 100 scale onto the transform for the timed, visualizer and
     * formula-driven paths. Each action scales progress by amount / 100, so amount 50 never goes
     * past half of the full effect.
     */
    private void applyProgress(ViewTransform transform, View view, float progressParam) {
        KContext.RenderState renderState = context.getRenderState();

        if (action == AnimationAction.SCROLL || action == AnimationAction.SCROLL_INVERTED) {
            // Translation grows with the smaller render dimension: minSize 1000, speed 100 and
            // progress 50 give 1000 / 100 * 100 / 100 * 50 = 500 pixels.
            float extra = renderState.getMinSize() / 100f * speed / 100f * progressParam;

            if (limit > 0) {
                float scaledLimit = (float) context.scaleDimension(limit);
                extra = NumberUtils.clamp(-scaledLimit, scaledLimit, extra);
            }
            if (action == AnimationAction.SCROLL_INVERTED) {
                extra = -extra;
            }
            if (angle != 0) {
                double radians = Math.toRadians(angle);
                transform.translate(
                        (float) (Math.cos(radians) * extra),
                        (float) (Math.sin(radians) * extra)
                );
            } else {
                transform.translate(extra, 0);
            }
            return;
        }

        if (action.hasGravity()) {
            anchor.getAnchor(renderState, view, anchorPoint, false);
            int cx = anchorPoint.x;
            int cy = anchorPoint.y;
            if (action.isScale()) {
                // Progress shrinks the view: progress 100 with amount 100 gives 0, and progress 50
                // with amount 60 gives 100 - 30 = 70.
                applyScale(transform, 100f - (progressParam / 100f) * amount, cx, cy);
            } else if (action.isSkew()) {
                // At progress 0 the skew is (100 - 0) * 0.02 = 2, and it falls to 0 when progress
                // times amount reaches 100.
                float skew = (100f - (progressParam / 100f) * amount) * 0.02f;
                transform.skew(
                        (action == AnimationAction.SKEW_X ? skew : 0f),
                        (action == AnimationAction.SKEW_Y ? skew : 0f),
                        cx, cy
                );
            } else if (action == AnimationAction.ROTATE
                    || action == AnimationAction.ROTATE_INVERTED
                    || action == AnimationAction.FLIP_VERTICAL
                    || action == AnimationAction.FLIP_HORIZONTAL) {
                // Progress 100 with amount 100 gives a full 360 degree turn; amount 50 stops it at
                // 180.
                float values = ((progressParam / 100f) * amount) * 3.6f; // 360deg
                if (action == AnimationAction.FLIP_HORIZONTAL) {
                    transform.flip(distance, values, 0f, cx, cy, renderState.getWidth(), renderState.getHeight());
                } else if (action == AnimationAction.FLIP_VERTICAL) {
                    transform.flip(distance, 0f, values, cx, cy, renderState.getWidth(), renderState.getHeight());
                } else if (action == AnimationAction.ROTATE_INVERTED) {
                    transform.rotate(-values, cx, cy);
                } else {
                    transform.rotate(values, cx, cy);
                }
            } else if (action == AnimationAction.ADVANCED
                    && animator != null){
                float values = (progressParam / 100f) * amount;
                animator.setShader(shaderType);
                // The direction passed in here is the timed run's loopDirection rather than a sign
                // derived from the amount.
                animator.apply(transform, cx, cy, values, loopDirection);
                if (transform.isApplied()) {
                    transform.shaderParam(shaderParam);
                    transform.shaderParam2(shaderParam2);
                    transform.shaderColor(shaderColor);
                    transform.shaderColor2(shaderColor2);
                }
            }
        } else if (action.isFade() || action.hasFilter()) {
            float alpha = (progressParam / 100f) * amount;
            // Here the plain FADE and COLOR actions take the complement, so progress 0 draws alpha
            // 100 and progress 100 with amount 100 draws 0.
            if (action == AnimationAction.FADE || action == AnimationAction.COLOR) {
                alpha = 100f - alpha;
            }
            if (action.isFade()) {
                transform.fade(alpha);
            } else {
                transform.filter(filter, alpha);
            }
        } else if (action.hasShader()) {
            float alpha = (progressParam / 100f) * amount;
            // Only plain SHADER is complemented here; SHADER_INVERTED uses the progress value
            // directly.
            if (action == AnimationAction.SHADER) {
                alpha = 100f - alpha;
            }
            if (shaderType == ShaderDef.SCANLINE || shaderType == ShaderDef.SCANLINE_FADE) {
                transform.shader(shaderType, 100f);
                transform.shaderScroll(alpha);
            } else if (shaderType.getHasScroll()) {
                transform.shader(shaderType, 100f);
                transform.shaderScroll(alpha);
            } else {
                transform.shader(shaderType, alpha);
                transform.shaderScroll(0);
            }
            transform.shaderParam(shaderParam);
            transform.shaderParam2(shaderParam2);
            transform.shaderColor(shaderColor);
            transform.shaderColor2(shaderColor2);
        }
    }

    /**
     * Advances the timed progress from startTime and applies it through the ease. When stopped,
     * the stored progress is applied as is, so the view keeps the last state it reached.
     */
    private void applyTimed(ViewTransform transform, View view) {
        if (loopDirection != 0) {
            long now = System.currentTimeMillis();
            // The delay is subtracted from the elapsed time, so progress stays at 0 for delay *
            // 100 ms; a negative result is clamped to 0 below.
            long time = now - (startTime + (int) (delay * 100));
            // Converts elapsed time into a 0 to 100 progress: with duration 10 (1000 ms) and 500
            // ms elapsed, 100 / 1000 * 500 = 50.
            progress = NumberUtils.clamp(0f, 100f, (100f / (duration * 100f)) * time);
            if (loopDirection == -1) {
                progress = 100f - progress;
            }

            // A cycle ends once delay plus duration has passed. Two-way loops reverse, forward
            // loops restart at +1, other loop types keep their direction, and non-loop types stop.
            if (now - startTime > getCycleDuration()) {
                if (this.type.isLoop()) {
                    if (this.type == AnimationType.LOOP_2W) {
                        loopDirection = -loopDirection;
                    } else if (this.type == AnimationType.LOOP_FW) {
                        loopDirection = 1;
                    }
                    // Aligning the restart to a multiple of the cycle keeps a looping animation in
                    // step with wall-clock time, not with the moment the previous cycle ended.
                    resetStartTime();
                } else {
                    loopDirection = 0;
                }
            }
        }
        applyProgress(transform, view, ease.apply(progress, loopDirection));
    }

    /**
     * Drives the transform from values held in the render state, either the margin values or the
     * axis average. Most results are clamped to 0 to 180 and scaled by 0.5555556, so 180 maps to
     * 100 percent.
     */
    private void applyGyro(ViewTransform transform, View view) {
        KContext.RenderState renderState = context.getRenderState();

        int w = renderState.getWidth();
        int h = renderState.getHeight();
        if (action == AnimationAction.SCROLL || action == AnimationAction.SCROLL_INVERTED) {
            // Scales the margin values by minSize / 360; a minSize of 1080 multiplies them by 3.
            float hzoom = renderState.getMinSize() / 360f;
            float x = 0;
            float y = 0;
            switch (axis) {
                case XY:
                    x = renderState.getMarginLeft() * hzoom;
                    y = renderState.getMarginTop() * hzoom;
                    break;
                case X:
                    x = renderState.getMarginLeft() * hzoom;
                    break;
                case Y:
                    x = renderState.getMarginTop() * hzoom;
                    break;
                case Z:
                    x = renderState.getMarginRight() * hzoom;
                    break;
                case COMPASS:
                    x = renderState.getMarginBottom() * hzoom;
                    break;
            }

            x = (float) (x / (100f / speed));
            y = (float) (y / (100f / speed));
            if (limit > 0) {
                float scaledLimit = (float) context.scaleDimension(limit);
                x = NumberUtils.clamp(-scaledLimit, scaledLimit, x);
                y = NumberUtils.clamp(-scaledLimit, scaledLimit, y);
            }

            if (action == AnimationAction.SCROLL_INVERTED) {
                x = -x;
                y = -y;
            }

            if (angle != 0) {
                double radians = Math.toRadians(angle);
                // Rotates the (x, y) vector by the angle using the standard 2D rotation, so both
                // components turn together.
                transform.translate(
                        (float) (Math.cos(radians) * x - Math.sin(radians) * y),
                        (float) (Math.sin(radians) * x + Math.cos(radians) * y)
                );
            } else {
                transform.translate(x, y);
            }
            return;
        }

        if (action.hasGravity()) {
            anchor.getAnchor(renderState, view, anchorPoint, false);
            int cx = anchorPoint.x;
            int cy = anchorPoint.y;
            if (action.isScale()) {
                float values = NumberUtils.clamp(0f, 180f, Math.abs(axis.getAverage(renderState)) / (100f / speed));
                // With speed 100, an average of 90 gives 90 * 0.5555556 = 50, so SCALE draws at
                // half size, and 180 or more draws at 0.
                applyScale(transform, 100f - values * 0.5555556f, cx, cy);
            } else if (action.isSkew()) {
                float values = axis.getAverage(renderState);
                boolean invert = values < 0;
                float skew = (100f - NumberUtils.clamp(0f, 180f, Math.abs(values) / (100f / speed)) * 0.5555556f) * 0.02f;
                if (invert) {
                    skew = -skew;
                }
                transform.skew(
                        (action == AnimationAction.SKEW_X ? skew : 0f),
                        (action == AnimationAction.SKEW_Y ? skew : 0f),
                        cx, cy
                );
            } else if (action == AnimationAction.ROTATE
                    || action == AnimationAction.ROTATE_INVERTED
                    || action == AnimationAction.FLIP_VERTICAL
                    || action == AnimationAction.FLIP_HORIZONTAL) {
                // Amount limits the turn to plus or minus amount * 1.8 degrees, so amount 100
                // allows plus or minus 180.
                float values = NumberUtils.clamp(-amount * 1.8f, amount * 1.8f, axis.getAverage(renderState) / (100f / speed));
                if (action == AnimationAction.FLIP_HORIZONTAL) {
                    transform.flip(distance, values, 0f, cx, cy, w, h);
                } else if (action == AnimationAction.FLIP_VERTICAL) {
                    transform.flip(distance, 0f, values, cx, cy, w, h);
                } else if (action == AnimationAction.ROTATE_INVERTED) {
                    transform.rotate(-values, cx, cy);
                } else {
                    transform.rotate(values, cx, cy);
                }
            } else if (action == AnimationAction.ADVANCED
                    && animator != null) {
                float values = NumberUtils.clamp(-100f, 100f, axis.getAverage(renderState) / (100f / speed));
                animator.setShader(shaderType);
                // The animator gets the clamped magnitude from 0 to 100, and the sign of the
                // average gives the direction.
                animator.apply(transform, cx, cy, Math.abs(values), values > 0 ? 1 : -1);
                if (transform.isApplied()) {
                    transform.shaderParam(shaderParam);
                    transform.shaderParam2(shaderParam2);
                    transform.shaderColor(shaderColor);
                    transform.shaderColor2(shaderColor2);
                }
            }
        } else if (action.isFade() || action.hasFilter()) {
            // An average of 0 gives alpha 100, and 180 or more gives 0; the inverted actions swap
            // the two ends.
            float alpha = 100f - NumberUtils.clamp(0f, 180f, Math.abs(axis.getAverage(renderState)) / (100f / speed)) * 0.5555556f;
            if (action == AnimationAction.FADE_INVERTED || action == AnimationAction.COLOR_INVERTED) {
                alpha = 100f - alpha;
            }
            if (action.isFade()) {
                transform.fade(alpha);
            } else {
                transform.filter(filter, alpha);
            }
        } else if (action.hasShader()) {
            float alpha = 100f - NumberUtils.clamp(0f, 180f, Math.abs(axis.getAverage(renderState)) / (100f / speed)) * 0.5555556f;
            if (action == AnimationAction.SHADER_INVERTED) {
                alpha = 100f - alpha;
            }
            if (shaderType == ShaderDef.SCANLINE || shaderType == ShaderDef.SCANLINE_FADE) {
                transform.shader(shaderType, 100f);
                transform.shaderScroll(alpha);
            } else if (shaderType.getHasScroll()) {
                transform.shader(shaderType, 100f);
                transform.shaderScroll(alpha);
            } else {
                transform.shader(shaderType, alpha);
                transform.shaderScroll(0);
            }
            transform.shaderParam(shaderParam);
            transform.shaderParam2(shaderParam2);
            transform.shaderColor(shaderColor);
            transform.shaderColor2(shaderColor2);
        }
    }

    private void applyVisualizer(ViewTransform transform, View view) {
        // Nothing is applied when the render state has no FFT sample, so the view keeps the
        // transform it already had.
        FftSample fftData = context.getRenderState().getVisualizer();
        if (fftData != null) {
            double magnitude = fftData.getMagnitude(vBarIndex, vBars);
            // The magnitude of the chosen bar is multiplied by 100 and treated as a progress
            // value, so the usual per-action mapping in applyProgress applies.
            applyProgress(transform, view, (float) (magnitude * 100));
        }
    }

    private int getInternalInt(String name, int def) {
        if (internalFormulas != null && internalFormulas.containsKey(name)) {
            ExpressionTemplate formula = internalFormulas.get(name);
            // The evaluated text is parsed as a colour, which is why the two shader colour
            // overrides use this helper; text that does not parse gives the fallback.
            return UnitHelper.parseColorOrDefault(formula.evaluate(), def);
        }
        return def;
    }

    private <T extends Enum<T>> T getInternalEnum(Class<T> type, String name, T def) {
        if (internalFormulas != null && internalFormulas.containsKey(name)) {
            try {
                ExpressionTemplate formula = internalFormulas.get(name);
                // The result is trimmed and upper-cased before the constant lookup, so " scroll "
                // matches SCROLL. An unknown name raises IllegalArgumentException and a null
                // result raises NullPointerException, and both return the fallback.
                return Enum.valueOf(type, String.valueOf(formula.evaluate().trim().toUpperCase()));
            } catch (IllegalArgumentException | NullPointerException e) {
                return def;
            }
        }
        return def;
    }

    private float getInternalFloat(String name, float def) {
        if (internalFormulas != null && internalFormulas.containsKey(name)) {
            ExpressionTemplate formula = internalFormulas.get(name);
            // Text that is not a number keeps the fallback, so a formula that fails to evaluate
            // leaves the setting as it was.
            return NumberUtils.parseFloat(formula.evaluate(), def);
        }
        return def;
    }

    private String getInternalString(String name, String def) {
        if (internalFormulas != null && internalFormulas.containsKey(name)) {
            ExpressionTemplate formula = internalFormulas.get(name);
            // Unlike the other helpers, the evaluated text is returned without parsing, so any
            // result replaces the fallback.
            return formula.evaluate();
        }
        return def;
    }

    /**
     * Only SCROLL, SCROLL_Y, GYRO and VISUALIZER have their own path. Every other type, DISABLED
     * included, goes through the timed path, which applies the stored progress even while stopped.
     */
    protected void applyAnimation(ViewTransform transform, View view) {
        switch (type) {
            case SCROLL:
            case SCROLL_Y:
                applyScroll(transform, view);
                break;

            case GYRO:
                applyGyro(transform, view);
                break;

            case VISUALIZER:
                applyVisualizer(transform, view);
                break;

            default:
                applyTimed(transform, view);
                break;
        }
    }

    public AnimationAction getAction() {
        return action;
    }

    public AnimationType getType() {
        return type;
    }

    /**
     * Adds the content flags and feature flags this animation depends on to the given sets. The
     * global and visibility flags are always added; the rest depend on the type, the shader action
     * and any internal formulas.
     */
    public void addRequirements(ContentFlags requirements, FeatureFlags features) {
        requirements.addFlags(ContentFlags.FLAG_GLOBAL);
        requirements.addFlags(ContentFlags.FLAG_VISIBILITY);

        // A switch copies the flags of its trigger global, so changes to that global reach
        // updateState; without a globals context, it adds nothing more.
        if (type == AnimationType.SWITCH && !TextUtils.isEmpty(trigger)) {
            GlobalsContext context = this.context.getGlobals();
            if (context != null) {
                requirements.addAll(context.getContentFlags(this.trigger));
                features.addAll(context.getFeatureFlags(this.trigger));
            }
        } else if (type.isLoop() || type == AnimationType.VISIBILITY || type == AnimationType.UNLOCK) {
            // Loop, visibility and unlock types are added to the once-per-second tick.
            requirements.addFlags(ContentFlags.FLAG_TICK_SECOND);
        } else if (type == AnimationType.FORMULA) {
            // The formula is compiled here so that its variables and functions are known before
            // the first updateState.
            prepareFormula();
            requirements.addAll(formulaEvaluator.getVariables());
            features.addAll(formulaEvaluator.getFunctions());
        }

        if (action.hasShader()) {
            features.addFeature(2097152);
        }

        if (internalFormulas != null) {
            // Each internal formula's inputs also count, so a change that only affects an override
            // still passes the intersects check in updateState.
            for (ExpressionTemplate formula : internalFormulas.values()) {
                requirements.addAll(formula.getVariables());
                features.addAll(formula.getFunctions());
            }
        }
    }

    public boolean hasShader() {
        return shaderType != ShaderDef.NONE;
    }

    public boolean isRunning() {
        return loopDirection != 0;
    }

    /**
     * Starts moving toward a target of 0 or 100 and returns true only when the direction actually
     * changes. Example: progress 100 with target 0 gives -1; if already -1, or if progress already
     * equals the target, nothing restarts.
     */
    private boolean advanceDirection(int newProgress) {
        int newDirection = progress > newProgress ? -1 : 1;
        if (loopDirection != newDirection && progress != newProgress) {
            startDirection(newDirection);
            return true;
        }
        return false;
    }

    /**
     * Starting from a stop sets startTime to now. A reversal mirrors the elapsed time so that
     * progress continues from where it was: with a 1000 ms cycle and 300 ms elapsed (progress 30),
     * startTime becomes now - 700, and running at -1 gives 100 - 70 = 30. Keeping the same
     * direction leaves startTime unchanged.
     */
    private void startDirection(int dir) {
        if (loopDirection == 0) {
            startTime = System.currentTimeMillis();
        } else if (loopDirection != dir) {
            long offset = System.currentTimeMillis();
            startTime = System.currentTimeMillis() - (long) (getCycleDuration() - (offset - startTime));
        }
        loopDirection = dir;
    }

    private void prepareFormula() {
        if (formulaEvaluator == null) {
            formulaEvaluator = new ExpressionTemplate(context);
        }
        // The text is reset on every call, so a changed formula string takes effect the next time
        // this is called.
        formulaEvaluator.setText(formula);
    }

    /**
     * Writes the current settings back in the shape the constructor reads. Values from internal
     * formula overrides are written as the resolved fields, and the formulas themselves go out as
     * their source text.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        // type is always written. Numbers are written only when they differ from the defaults the
        // constructor reads.
        object.addProperty("type", type.toString());
        JsonUtils.putEnum("action", action, object);
        JsonUtils.putEnum("rule", rule, object);
        JsonUtils.putEnum("center", center, object);
        JsonUtils.putEnum("anchor", anchor, object);
        JsonUtils.putEnum("axis", axis, object);
        JsonUtils.putEnum("ease", ease, object);
        JsonUtils.putEnum("mode", mode, object);
        JsonUtils.putEnum("filter", filter, object);
        JsonUtils.putEnum("shader_type", shaderType, object);
        if (shaderParam != DEFAULT_SHADER_PARAM) {
            object.addProperty("shader_param", shaderParam);
        }
        if (shaderParam2 != DEFAULT_SHADER_PARAM2) {
            object.addProperty("shader_param2", shaderParam2);
        }
        if (shaderColor != -1) {
            object.addProperty("shader_color", UnitHelper.argbToHex(shaderColor));
        }
        if (shaderColor2 != 0xff000000) {
            object.addProperty("shader_color2", UnitHelper.argbToHex(shaderColor2));
        }
        // vBars holds a bar count, so it is turned back into its enum before writing.
        JsonUtils.putEnum("vbars", VisualizerBars.fromInt(vBars), object);
        if (vBarIndex != 0) {
            object.addProperty("vbaridx", vBarIndex);
        }
       if (animator != null) {
            object.add("animator", animator.toJson());
        }
        if (speed != DEFAULT_SPEED) {
            object.addProperty("speed", speed);
        }
        if (amount != DEFAULT_AMOUNT) {
            object.addProperty("amount", amount);
        }
        if (angle != 0f) {
            object.addProperty("angle", angle);
        }
        if (duration != DEFAULT_DURATION) {
            object.addProperty("duration", duration);
        }
        if (delay != 0f) {
            object.addProperty("delay", delay);
        }
        if (limit != 0f) {
            object.addProperty("limit", limit);
        }
        if (distance != 0f) {
            object.addProperty("distance", distance);
        }
        if (!TextUtils.isEmpty(trigger)) {
            object.addProperty("trigger", trigger);
        }
        if (!TextUtils.isEmpty(formula)) {
            object.addProperty("formula", formula);
        }
        if (internalToggles != null && !internalToggles.isEmpty()) {
            object.add("internal_toggles", internalToggles);
        }

        // Persist internal formulas
        if (internalFormulas != null && !internalFormulas.isEmpty()) {
            JsonObject internalFormulasJson = new JsonObject();
            for (String name : internalFormulas.keySet()) {
                ExpressionTemplate exp = internalFormulas.get(name);
                if (exp != null) {
                    // Each formula is saved as its source text, the same form the constructor
                    // passes to setText.
                    internalFormulasJson.addProperty(name, exp.getSource().toString());
                }
            }
            object.add("internal_formulas", internalFormulasJson);
        }

        return object;
    }

    /**
     * Each touch flips the run: moving forward turns back, while a stopped or backward animation
     * starts forward. touchTime then keeps updateState from overriding the touch for one cycle.
     */
    public void onTouch() {
        touchTime = System.currentTimeMillis();
        if (loopDirection == 1) {
            startDirection(-1);
        } else {
            startDirection(1);
        }
    }

    /**
     * Turns a content change into a possible start or reversal and returns true when the animation
     * was started or changed direction. It does nothing while a touch cycle is active or when the
     * change does not intersect renderRequirements.
     */
    public boolean updateState(ContentFlags contentFlags) {
        // Skip updates on touch animations
        if (touchTime != 0 && (System.currentTimeMillis() - touchTime < getCycleDuration())) {
            return false;
        }

        // Skip if we do not have requirements already
        if (!renderRequirements.intersects(contentFlags)) {
            return false;
        }

        // Overrides are re-evaluated before the type is checked, so a formula can change the type
        // or trigger used by the branches below.
        applyInternalOverrides();
        if (type == AnimationType.SWITCH && !TextUtils.isEmpty(trigger)) {
            GlobalsContext context = this.context.getGlobals();
            if (context != null) {
                GlobalVar var = context.getGlobalVar(trigger);
                if (var != null) {
                    // A true trigger runs toward 100 and a false one runs toward 0; a missing
                    // global variable changes nothing.
                    return advanceDirection(var.isTrue(this.context) ? 100 : 0);
                }
            }
        } else if (type == AnimationType.VISIBILITY) {
            KContext.RenderState renderState = this.context.getRenderState();
            boolean visible = renderState.hasRenderFlag(KContext.RenderFlag.VISIBLE)
                    && (BuildEnv.ignoresInteractiveFlag()
                    || renderState.hasRenderFlag(KContext.RenderFlag.INTERACTIVE));
            // Visible runs toward 0 and hidden runs toward 100. The interactive flag is only
            // required when BuildEnv does not ignore it.
            return advanceDirection(visible ? 0 : 100);
        } else if (type == AnimationType.UNLOCK) {
            KContext.RenderState renderState = this.context.getRenderState();
            boolean locked = !renderState.hasRenderFlag(KContext.RenderFlag.INTERACTIVE);
            return advanceDirection(locked ? 100 : 0);
        } else if (type.isLoop()) {
            // A loop starts once and then keeps itself going through applyTimed, so later updates
            // return false.
            if (loopDirection == 0) {
                loopDirection = 1;
                resetStartTime();
                return true;
            }
        } else if (type == AnimationType.FORMULA) {
            prepareFormula();
            // The result is trimmed and lower-cased, so "B" and " R " match the cases below just
            // as "b" and "r" do.
            String result = StringUtils.trim(formulaEvaluator.evaluate());
            result = StringUtils.lowerCase(result);
            if (TextUtils.isEmpty(result) || result.equals("0") || result.equals("b")) {
                // Formula reset to 0
                return advanceDirection(0);
            } else if(result.equals("r")) {
                // Formula reset to 0
                startTime = System.currentTimeMillis() - (long) getCycleDuration();
                progress = 0;
                loopDirection = 0;
                return false;
            } else {
                // Formula to 100!
                return advanceDirection(100);
            }
        }
        return false;
    }

    /**
     * Delay plus duration, in hundredths of a second, converted to milliseconds: delay 5 and
     * duration 10 give 1500 ms. The minimum of 1 keeps the modulo in resetStartTime from dividing
     * by zero.
     */
    private float getCycleDuration() {
        // The cycle duration needs to account the delay!
        return Math.max(1f, (delay + duration) * 100f);
    }

    /**
     * Takes a percentage where 100 means natural size. SCALE_INVERTED maps 100 to 15 - 14 = 1 and
     * 0 to 15, so it grows up to fifteen times as the input falls.
     */
    private void applyScale(ViewTransform transform, float value, float px, float py) {
        if (action == AnimationAction.SCALE) {
            value /= 100f;
            transform.scale(value, value, px, py);
        } else if (action == AnimationAction.SCALE_X) {
            transform.scale(value / 100f, 1, px, py);
        } else if (action == AnimationAction.SCALE_Y) {
            transform.scale(1, value / 100f, px, py);
        } else if (action == AnimationAction.SCALE_INVERTED) {
            value = 15f - value * 14f / 100f;
            transform.scale(value, value, px, py);
        }
    }

    /**
     * Replaces each setting with its formula's current result when one exists, and keeps the
     * current value otherwise. The constructor calls it once and updateState calls it before every
     * state check.
     */
    private void applyInternalOverrides() {
        if (internalFormulas != null) {
            type = getInternalEnum(AnimationType.class, "type", type);
            action = getInternalEnum(AnimationAction.class, "action", action);
            rule = getInternalEnum(AnimationRule.class, "rule", rule);
            center = getInternalEnum(AnimationCenter.class, "center", center);
            anchor = getInternalEnum(AnimationAnchor.class, "anchor", anchor);
            axis = getInternalEnum(AnimationAxis.class, "axis", axis);
            ease = getInternalEnum(AnimationEase.class, "ease", ease);
            mode = getInternalEnum(AnimationMode.class, "mode", mode);
            filter = getInternalEnum(AnimationFilter.class, "filter", filter);
            shaderType = getInternalEnum(ShaderDef.class, "shader_type", shaderType);
            shaderParam = getInternalFloat("shader_param", shaderParam);
            shaderParam2 = getInternalFloat("shader_param2", shaderParam2);
            shaderColor = getInternalInt("shader_color", shaderColor);
            shaderColor2 = getInternalInt("shader_color2", shaderColor2);
            vBars = getInternalEnum(VisualizerBars.class, "vbars", VisualizerBars.fromInt(vBars)).bars();
            // The index is parsed as a float and truncated, so a result of "2.7" selects bar 2.
            vBarIndex = (int) getInternalFloat("vbaridx", vBarIndex);
            speed = getInternalFloat("speed", speed);
            amount = getInternalFloat("amount", amount);
            angle = getInternalFloat("angle", angle);
            duration = getInternalFloat("duration", duration);
            delay = getInternalFloat("delay", delay);
            limit = getInternalFloat("limit", limit);
            distance = getInternalFloat("distance", distance);
            trigger = getInternalString("trigger", trigger);
        }
    }

    /**
     * Every bit of the mask must be set. A missing toggles object, or a key absent from it (read
     * as 0), gives false for any non-zero mask.
     */
    private boolean hasInternalToggle(String name, int mask) {
        if (internalToggles != null) {
            int toggles = JsonUtils.getInt(internalToggles, name, 0);
            return (toggles & mask) == mask;
        }
        return false;
    }

    /**
     * Aligns startTime to the last multiple of the cycle length: with now 12345 and a 1000 ms
     * cycle, startTime becomes 12000, so the run starts 345 ms into its cycle.
     */
    private void resetStartTime() {
        long now = System.currentTimeMillis();
        startTime = now - (now % (long) getCycleDuration());
    }
}
