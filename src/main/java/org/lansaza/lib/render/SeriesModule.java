/*
 * SeriesModule turns stored settings into calls on a SeriesView. onDataChanged sends each key,
 * grouped by its series_, style_ or color_ prefix, to one setter of the view. onUpdate checks the
 * update flags against what the series mode, the value and current formulas and the color formula
 * read, and invalidates the matching key. onFillUsedFlags reports the same sources. The view is
 * made in onCreateView, and every other hook uses it without a null check. The color formula
 * helper is shared by onDataChanged, onUpdate, onFillUsedFlags and onGlobalChanged.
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

import java.util.List;
import java.util.Set;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.SeriesView;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

/**
 * A series of items (days, hours, battery steps or a formula per index) drawn as text along a
 * line or a circle, with the current one marked. Settings: series_* (SeriesSection), style_*
 * (SeriesStyleSection) and color_* (ProgressColorSection, shared with ProgressModule).
 */
public class SeriesModule extends RenderModule {

    private SeriesView mSeriesView;
    /**
     * Evaluates the color_mcolor formula. It stays null until that key first changes, and until
     * then every hook that reads it skips it.
     */
    private ExpressionTemplate mColorHelper;

    public SeriesModule(KContext ctx, RenderModule parent, JsonObject jsonObj) {
        super(ctx, parent, jsonObj);
    }

    /**
     * Returns null when no family is set.
     */
    private KFile buildTypeface() {
        String name = getString("style_tfamily");
        // The null result for an unset family goes as it is into the resources list in
        // onGetResources and into setTypeface.
        return name != null ? new KFile.Builder(name).build() : null;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_series_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_series_description);
    }

    @Override
    public String getSummary() {
        SeriesMode mode = getEnum(SeriesMode.class, "series_series");
        ProgressStyle style = getEnum(ProgressStyle.class, "style_style");
        // The summary takes the form "mode (style)", using the labels of the two enums for the
        // current context.
        return String.format("%s (%s)", mode.label(getContext()), style.label(getContext()));
    }

    @Override
    protected void onCreateView() {
        mSeriesView = new SeriesView(getKContext(), onRoot());
    }

    @Override
    protected View onGetView() {
        return mSeriesView;
    }

    @Override
    protected boolean onDataChanged(String key) {
        // The result is true for each series_ and style_ key handled below. It is false for
        // unknown keys and for every color_ key, even when a color key changed the view.
        boolean invalidateView = true;
        if (key.startsWith("series_")) {
            if (key.equals("series_series")) {
                mSeriesView.setSeriesMode(getEnum(SeriesMode.class, key));
            } else if (key.equals("series_formula")) {
                mSeriesView.setValueExpression(getString(key));
            } else if (key.equals("series_current")) {
                mSeriesView.setCurrentExpression(getString(key));
            } else if (key.equals("series_count")) {
                // The count is stored as a float and the cast truncates it toward zero, so 7.9
                // becomes 7.
                mSeriesView.setCustomCount((int) getFloat(key));
            } else if (key.equals("series_filter")) {
                mSeriesView.setTextFilter(getEnumSet(TextFilter.class, key));
            } else if (key.equals("series_rotate_mode")) {
                mSeriesView.setRotateMode(getEnum(Rotate.class, key));
            } else if (key.equals("series_rotate_offset")) {
                mSeriesView.setRotateOffset(getFloat(key));
            } else if (key.equals("series_rotate_radius")) {
                // The radius is read through getSize, so onScalingChanged sets it again when the
                // scaling changes.
                mSeriesView.setRotateRadius(getSize(key));
            } else {
                invalidateView = false;
            }
        } else if (key.startsWith("style_")) {
            if (key.equals("style_style")) {
                mSeriesView.setProgressStyle(getEnum(ProgressStyle.class, key));
            } else if (key.equals("style_mode")) {
                mSeriesView.setSpacingMode(getEnum(SeriesSpacingMode.class, key));
            } else if (key.equals("style_size")) {
                mSeriesView.setSize(getSize(key));
            } else if (key.equals("style_spacing")) {
                mSeriesView.setSpacing(getSize(key));
            } else if (key.equals("style_tsize")) {
                mSeriesView.setTextSize(getSize(key));
            } else if (key.equals("style_tfamily")) {
                mSeriesView.setTypeface(buildTypeface());
            } else if (key.equals("style_align")) {
                mSeriesView.setTextAlign(getEnum(TextAlign.class, key));
            } else if (key.equals("style_gmode")) {
                mSeriesView.setGrowMode(getEnum(GrowMode.class, key));
            } else if (key.equals("style_grow")) {
                // Stored scaled up by 10, as in ProgressModule.
                mSeriesView.setGrowAmount(getFloat(key) / 10);
            } else if (key.equals("style_rotate")) {
                mSeriesView.setItemRotation(getFloat(key));
            } else {
                invalidateView = false;
            }
        } else if (key.startsWith("color_")) {
            // Color keys change paint on the view directly and never report invalidation,
            // whichever branch runs.
            invalidateView = false;
            if (key.equals("color_fgcolor")) {
                mSeriesView.setFgColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("color_bgcolor")) {
                mSeriesView.setBgColor(getColor(getString(key), Color.GRAY));
            } else if (key.equals("color_tcolor")) {
                mSeriesView.setGradientColor(getColor(getString(key), Color.DKGRAY));
            } else if (key.equals("color_color")) {
                mSeriesView.setProgressColorMode(getEnum(ProgressColorMode.class, key));
            } else if (key.equals("color_mode")) {
                PaintMode colorFilterMode = getEnum(PaintMode.class, key);
                mSeriesView.setProgressColorFilter(colorFilterMode);
                // Feature 2 is requested while the paint mode is anything other than NORMAL. Going
                // back to NORMAL passes false.
                requestFeature(2, colorFilterMode != PaintMode.NORMAL);
            } else if (key.equals("color_mcolor")) {
                if (mColorHelper == null) {
                    // The helper is built on the first change of color_mcolor and reused
                    // afterwards, so its variables stay available to onUpdate and onGlobalChanged.
                    mColorHelper = new ExpressionTemplate(getKContext());
                }
                mColorHelper.setText(getString(key));
                // The formula is evaluated against this module and gives one string that may hold
                // several colors.
                String varValue = mColorHelper.evaluateForRender(this);
                // An empty result keeps the previous colors; an item that does not parse is dark
                // gray.
                if (!TextUtils.isEmpty(varValue)) {
                    // The split does not trim items and drops trailing empty strings. So "x,y,"
                    // gives two items and an array of two colors, in the order written.
                    String[] colorsValue = varValue.split(",");
                    int[] colors = new int[colorsValue.length];
                    for (int i = 0; i < colorsValue.length; i++) {
                        colors[i] = UnitHelper.parseColorOrDefault(colorsValue[i], Color.DKGRAY);
                    }
                    mSeriesView.setGradientColors(colors);
                }
            }
        } else {
            invalidateView = false;
        }
        return invalidateView;
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_format_list_numbers;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_series;
    }

    @Override
    protected boolean onUpdate(ContentFlags updateFlags) {
        boolean changed = false;
        // When anything the color formula reads is in the update flags, color_mcolor is
        // invalidated so that the formula is evaluated again.
        if (mColorHelper != null && updateFlags.intersects(mColorHelper.getVariables())) {
            invalidate("color_mcolor");
            changed = true;
        }
        // The current item and the values move with the series' own source, or with what the
        // formulas read.
        if (mSeriesView.getSeriesMode().needsUpdate(updateFlags)
                || (mSeriesView.getValueExpression() != null
                && updateFlags.intersects(mSeriesView.getValueExpression().getVariables()))
                || (mSeriesView.getCurrentExpression() != null
                && updateFlags.intersects(mSeriesView.getCurrentExpression().getVariables()))) {
            invalidate("series_series");
            changed = true;
        }
        // The rotation helper is called first, so it updates even when an earlier check already
        // set changed. The update is not cut short by the OR.
        return mSeriesView.getRotationHelper().update(updateFlags) || changed;
    }

    @Override
    protected void onFillUsedFlags(ContentFlags flags, FeatureFlags featureFlags, Set<String> usedGlobals, PresetRequirements requirements) {
        // Only the color formula adds global names here. The value and current formulas add
        // content flags only.
        if (mColorHelper != null) {
            flags.addAll(mColorHelper.getVariables());
            usedGlobals.addAll(mColorHelper.getVariableNames());
        }
        // The series mode adds the flags of its own source, such as the time or battery data it
        // steps through.
        mSeriesView.getSeriesMode().getUsedFlags(flags);
        if (mSeriesView.getValueExpression() != null) {
            flags.addAll(mSeriesView.getValueExpression().getVariables());
        }
        if (mSeriesView.getCurrentExpression() != null) {
            flags.addAll(mSeriesView.getCurrentExpression().getVariables());
        }
        mSeriesView.getRotationHelper().applyFlags(flags, featureFlags);
    }

    @Override
    protected void onGetResources(List<KFile> resources, boolean setUri) {
        super.onGetResources(resources, setUri);
        // The typeface is added after the base resources, and the entry is null when no family is
        // set.
        resources.add(buildTypeface());
    }

    @Override
    protected void onScalingChanged() {
        mSeriesView.setSize(getSize("style_size"));
        mSeriesView.setSpacing(getSize("style_spacing"));
        mSeriesView.setTextSize(getSize("style_tsize"));
        mSeriesView.setRotateRadius(getSize("series_rotate_radius"));
    }

    @NonNull
    @Override
    protected String getShortTypeId() {
        return "SE";
    }

    @CallSuper
    @Override
    protected void onGlobalChanged(@NonNull String key) {
        super.onGlobalChanged(key);
        // Of this module's own formulas, only the color formula is checked against the changed
        // global name. A match invalidates color_mcolor so that it is evaluated again.
        if (mColorHelper != null && mColorHelper.hasVariable(key)) {
            invalidate("color_mcolor");
        }
    }
}
