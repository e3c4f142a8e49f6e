/*
 * Draws a progress indicator through a ProgressView, mapping each changed option key onto a view
 * setter and reporting whether the view should be invalidated. Options live under three key
 * prefixes, style_, progress_ and color_; any other key is ignored. At render time onUpdate
 * compares content flags with what the progress source, the gradient expression and the rotation
 * depend on, and onFillUsedFlags reports those same dependencies, so both must stay in step. The
 * key handlers, onScalingChanged and the flag methods all use the view built in onCreateView, so
 * it must have run before them.
 */
package org.lansaza.lib.render;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Set;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.Progress;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.ProgressView;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.AppLogger;

import resources.R;

public class ProgressModule extends RenderModule {

    private static final String TAG = AppLogger.tagFor(ProgressModule.class);

    private ProgressView mProgressView;
    /**
     * Created lazily the first time color_mcolor is applied; while it is null, onUpdate,
     * onFillUsedFlags and onGlobalChanged skip all gradient handling.
     */
    private ExpressionTemplate mColorHelper;

    /**
     * Main constructor
     *
     * @param ctx     the context
     * @param parent  the parent
     * @param jsonObj the json
     */
    public ProgressModule(KContext ctx, RenderModule parent, JsonObject jsonObj) {
        super(ctx, parent, jsonObj);
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_progress_title);
    }

    @Override
    public String getSummary() {
        Progress progress = getEnum(Progress.class, "progress_progress");
        ProgressMode mode = getEnum(ProgressMode.class, "progress_mode");
        ProgressStyle style = getEnum(ProgressStyle.class, "style_style");
        // Builds a line such as "label (style, mode)" from the labels of the three enum options.
        return String.format("%s (%s, %s)", progress.label(getContext()), style.label(getContext()), mode.label(getContext()));
    }

    @Override
    protected void onCreateView() {
        mProgressView = new ProgressView(getKContext(), onRoot());
    }

    @Override
    protected View onGetView() {
        return mProgressView;
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Starts true, and each branch that sets it false asks for no view invalidation, as do
        // keys outside the three prefixes.
        boolean invalidateView = true;
        if (key.startsWith("style_")) {
            if (key.equals("style_style")) {
                mProgressView.setProgressStyle(getEnum(ProgressStyle.class, key));
            } else if (key.equals("style_shape")) {
                mProgressView.setProgressShape(getEnum(ProgressShape.class, key));
            } else if (key.equals("style_size")) {
                mProgressView.setSize(getSize(key));
            } else if (key.equals("style_width")) {
                mProgressView.setShapeWidth(getFloat(key));
            } else if (key.equals("style_height")) {
                mProgressView.setShapeHeight(getSize(key));
            } else if (key.equals("style_grow")) {
                // The stored value is scaled down tenfold before reaching the view, e.g. 25
                // becomes 2.5.
                mProgressView.setGrowAmount(getFloat(key) / 10);
            } else if (key.equals("style_align")) {
                mProgressView.setAlign(getEnum(ProgressAlign.class, key));
            } else if (key.equals("style_rotate")) {
                mProgressView.setItemRotation(getFloat(key));
            } else if (key.equals("progress_count")) {
                mProgressView.setItemCount((int) getFloat(key));
            }
        } else if (key.startsWith("progress_")) {
            if (key.equals("progress_mode")) {
                mProgressView.setProgressMode(getEnum(ProgressMode.class, key));
            } else if (key.equals("progress_progress") || key.equals("progress_count")) {
                syncProgress();
                invalidateView = false;
            } else if (key.equals("progress_min")) {
                mProgressView.setMin(getFloat(key));
                invalidateView = false;
            } else if (key.equals("progress_max")) {
                mProgressView.setMax(getFloat(key));
                invalidateView = false;
            } else if (key.equals("progress_level")) {
                mProgressView.setLevel(getFloat(key));
                invalidateView = false;
            } else if (key.equals("progress_rotate_mode")) {
                mProgressView.setRotateMode(getEnum(Rotate.class, key));
            } else if (key.equals("progress_rotate_offset")) {
                mProgressView.setRotateOffset(getFloat(key));
            } else if (key.equals("progress_rotate_radius")) {
                mProgressView.setRotateRadius(getSize(key));
            } else {
                invalidateView = false;
            }
        } else if (key.startsWith("color_")) {
            // Color changes never request a view invalidation
            invalidateView = false;
            if (key.equals("color_fgcolor")) {
                mProgressView.setFgColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("color_bgcolor")) {
                mProgressView.setBgColor(getColor(getString(key), Color.GRAY));
            } else if (key.equals("color_tcolor")) {
                mProgressView.setGradientColor(getColor(getString(key), Color.DKGRAY));
            } else if (key.equals("color_color")) {
                mProgressView.setProgressColorMode(getEnum(ProgressColorMode.class, key));
            } else if (key.equals("color_mode")) {
                PaintMode colorFilterMode = getEnum(PaintMode.class, key);
                mProgressView.setProgressColorFilter(colorFilterMode);
                // Feature 2 is requested for any paint mode other than NORMAL and released again
                // when the mode returns to NORMAL.
                requestFeature(2, colorFilterMode != PaintMode.NORMAL);
            } else if (key.equals("color_mcolor")) {
                if (mColorHelper == null) {
                    mColorHelper = new ExpressionTemplate(getKContext());
                }
                // The text is an expression, evaluated against this module, whose result is a
                // comma-separated color list; its variables are later reported by onFillUsedFlags
                // so that changes trigger reevaluation.
                mColorHelper.setText(getString(key));
                String varValue = mColorHelper.evaluateForRender(this);
                // An empty result leaves the previously set gradient colors in place.
                if (!TextUtils.isEmpty(varValue)) {
                    String[] colorsValue = varValue.split(",");
                    int[] colors = new int[colorsValue.length];
                    for (int i = 0; i < colorsValue.length; i++) {
                        // Each entry that fails to parse falls back to dark gray, so the array
                        // always has as many colors as there are entries, e.g. "a,b,c" gives three
                        // colors.
                        colors[i] = UnitHelper.parseColorOrDefault(colorsValue[i], Color.DKGRAY);
                    }
                    mProgressView.setGradientColors(colors);
                }
            }
        } else {
            invalidateView = false;
        }
        return invalidateView;
    }

    private void syncProgress() {
        // Does nothing until both preferences exist, so a preset that sets only one of them keeps
        // the view's current progress and count.
        if (hasPreference("progress_progress") && hasPreference("progress_count")) {
            Progress progress = getEnum(Progress.class, "progress_progress");
            mProgressView.setProgress(progress);
            int count = (int) getFloat("progress_count");
            // The raw count is passed through the progress type's split rule rather than used
            // directly.
            mProgressView.setItemCount(progress.getSplitCount(count));
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_chart_arc;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_progress;
    }

    @Override
    protected boolean onUpdate(ContentFlags updateFlag) {
        boolean invalidateView = false;

        // Re-applies progress_progress only when the view's current progress source depends on one
        // of the changed flags.
        if (((ProgressView) getView()).getProgress().needsUpdate(updateFlag)) {
            invalidate("progress_progress");
            invalidateView = true;
        }

        // A change in any variable used by the gradient expression reevaluates it; the rotation
        // is still checked below.
        if (mColorHelper != null && updateFlag.intersects(mColorHelper.getVariables())) {
            invalidate("color_mcolor");
            invalidateView = true;
        }

        // A rotation update returns true at once; the progress and gradient invalidations above
        // have already been issued by then.
        if (((ProgressView) getView()).getRotationHelper().update(updateFlag)) {
            return true;
        }

        return invalidateView;
    }

    @Override
    protected void onFillUsedFlags(ContentFlags flags, FeatureFlags featureFlags, Set<String> prefHashSet, PresetRequirements presetRequirements) {
        if (mColorHelper != null) {
            // Both the content flags and the variable names are registered, the former for
            // onUpdate and the latter for global lookups in onGlobalChanged.
            flags.addAll(mColorHelper.getVariables());
            prefHashSet.addAll(mColorHelper.getVariableNames());
        }
        ((ProgressView) getView()).getProgress().getUsedFlags(flags);
        ((ProgressView) getView()).getRotationMode().getFlags(flags, featureFlags);
    }
    @Override
    protected void onScalingChanged() {
        // Only these three options are read through getSize and so are re-read on a scaling
        // change; options read with getFloat, such as style_width, are left as they are.
        mProgressView.setSize(getSize("style_size"));
        mProgressView.setShapeHeight(getSize("style_height"));
        mProgressView.setRotateRadius(getSize("progress_rotate_radius"));
    }

    @NonNull
    @Override
    protected String getShortTypeId() {
        // Short identifier returned for this module type.
        return "PM";
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_progress_description);
    }

    @CallSuper
    @Override
    protected void onGlobalChanged(@NonNull String key) {
        super.onGlobalChanged(key);
        // A global change reevaluates the gradient only when the expression references that
        // global's key.
        if (mColorHelper != null && mColorHelper.hasVariable(key)) {
            invalidate("color_mcolor");
        }
    }

}
