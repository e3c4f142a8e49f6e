/*
 * Renders a text layer. The text_expression setting is parsed by an ExpressionTemplate, and its
 * evaluated result is shown in an AutoFitTextView. The other text_ settings are copied straight
 * onto that view. onCreateView creates both objects, and onDataChanged, onUpdate, onGlobalChanged
 * and onFillUsedFlags all use them, so it must run first. onFillUsedFlags reports the expression's
 * variables and functions. When an update or global key matches one of them, onUpdate or
 * onGlobalChanged calls invalidate on text_expression. upgrade rewrites settings saved under older
 * versions.
 */
package org.lansaza.lib.render;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.options.FontSize;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.RotatingView;
import org.lansaza.lib.render.view.AutoFitTextView;
import org.lansaza.lib.utils.JsonUtils;

import resources.R;

/**
 * Module for displaying text
 */
public class TextModule extends PaintModule {
    private AutoFitTextView textView;
    /**
     * Holds the parsed text_expression. Its variables, functions and validation feed
     * onFillUsedFlags, onUpdate and onGlobalChanged.
     */
    private ExpressionTemplate expressionEvaluator;

    public TextModule(KContext ctx, RenderModule parent, JsonObject templateModule) {
        super(ctx, parent, templateModule);
    }

    /**
     * Returns null when text_family is not set. Otherwise it returns a KFile built from the stored
     * name. The result is used both as the view's typeface and as an entry in onGetResources.
     */
    private KFile buildTypeface() {
        String name = getString("text_family");
        return name != null ? new KFile.Builder(name).build() : null;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_text_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_text_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_format_font;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_text;
    }

    @Override
    protected @NonNull String getShortTypeId() {
        return "TM";
    }

    @Override
    public String getSummary() {
        // Returns an empty string until onCreateView has created the evaluator. After that it
        // returns the expression's rendered text.
        if (expressionEvaluator != null) {
            return expressionEvaluator.evaluateForRender(this);
        }
        return "";
    }

    @Override
    protected void onCreateView() {
        textView = new AutoFitTextView(getKContext(), onRoot());
        expressionEvaluator = new ExpressionTemplate(getKContext());
    }

    @Override
    protected boolean onDataChanged(String key) {
        if (key.startsWith("text_")) {
            if (key.equals("text_expression")) {
                String newExp = getString(key);
                // Only a non-null expression that differs from the current source marks the used
                // flags dirty. The expression's variables and functions are what onFillUsedFlags
                // reports.
                if (newExp != null && !newExp.contentEquals(expressionEvaluator.getSource())) {
                    markUsedFlagsAsDirty();
                }
                expressionEvaluator.setText(newExp);
                // The text is evaluated right away, so the view shows the current result without
                // waiting for an update.
                textView.setText(expressionEvaluator.evaluateForRender(this));
            } else if (key.equals("text_size_type")) {
                textView.setFontSizeType(getEnum(FontSize.class, key));
                // Only the size-related keys (size type, size, width, height) call
                // invalidateContentRequest. Rotation, lines, alignment, filter and family do not.
                invalidateContentRequest();
            } else if (key.equals("text_rotate_mode")) {
                textView.setRotateMode(getEnum(Rotate.class, key));
            } else if (key.equals("text_rotate_offset")) {
                textView.setRotateOffset(getFloat(key));
            } else if (key.equals("text_rotate_radius")) {
                textView.setRotateRadius(getSize(key));
            } else if (key.equals("text_size")) {
                textView.setFontSize(getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_width")) {
                // The float size is truncated to an int, so 150.9 becomes a width of 150.
                textView.setTextWidth((int) getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_height")) {
                textView.setTextHeight((int) getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_lines")) {
                // The line count is stored as a float and truncated, so 2.5 gives 2 lines.
                textView.setMaxLines((int) getFloat(key));
            } else if (key.equals("text_align")) {
                textView.setTextAlign(getEnum(TextAlign.class, key));
            } else if (key.equals("text_filter")) {
                textView.setTextFilter(getEnumSet(TextFilter.class, key));
            } else if (key.equals("text_family")) {
                textView.setTypeface(buildTypeface());
            }
            // Any key starting with text_ returns true here, even one that no branch matches, and
            // never reaches PaintModule.
            return true;
        } else {
            return super.onDataChanged(key);
        }
    }

    @Override
    public void onFillUsedFlags(ContentFlags flags, FeatureFlags features,
                                Set<String> variables, PresetRequirements reqs) {
        // The parent's flags are collected first. The expression's dependencies are then added to
        // the same collections.
        super.onFillUsedFlags(flags, features, variables, reqs);
        // Forwarding flags and requirements from the expression evaluator
        flags.addAll(expressionEvaluator.getVariables());
        features.addAll(expressionEvaluator.getFunctions());
        variables.addAll(expressionEvaluator.getVariableNames());
        reqs.addRequirements(expressionEvaluator.getValidation());
    }

    @Override
    protected void onGetResources(List<KFile> resources, boolean setUri) {
        super.onGetResources(resources, setUri);
        resources.add(buildTypeface());
    }

    @Override
    protected View onGetView() {
        return textView;
    }

    @Override
    @CallSuper
    protected void onGlobalChanged(@NonNull String key) {
        super.onGlobalChanged(key);
        // Only global keys that the expression references cause text_expression to be invalidated.
        if (expressionEvaluator.hasVariable(key)) {
            invalidate("text_expression");
        }
    }

    @Override
    protected void onScalingChanged() {
        super.onScalingChanged();
        // Re-applies all four size-based settings after a scaling change, so the view picks up the
        // new values.
        textView.setFontSize(getSize("text_size"));
        textView.setTextWidth((int) getSize("text_width"));
        textView.setTextHeight((int) getSize("text_height"));
        textView.setRotateRadius(getSize("text_rotate_radius"));
    }

    @Override
    protected boolean onUpdate(ContentFlags flags) {
        boolean updated = super.onUpdate(flags);
        // The expression and the rotation are both checked in every update. Either match
        // returns true even if the parent returned false.
        if (flags.intersects(expressionEvaluator.getVariables())) {
            invalidate("text_expression");
            updated = true;
        }
        // The cast assumes the module's view is a RotatingView. Rotation is checked on every
        // update, independently of whether the expression matched.
        if (((RotatingView) getView()).getRotationHelper().update(flags)) {
            invalidate("text_rotate_mode");
            updated = true;
        }
        return updated;
    }

    @Override
    public void upgrade(int version) {
        super.upgrade(version);
        // Settings saved before version 2 stored a single text_rotate value. A value above zero,
        // such as 45, becomes MANUAL mode with an offset of 45. A value of 0 leaves rotation
        // unchanged.
        if (version < 2) {
            // Migrating fixed rotation to new rotation mode
            int value = JsonUtils.getInt(getSettings(), "text_rotate", 0);
            if (value > 0) {
                setValue("text_rotate_mode", Rotate.MANUAL);
                setValue("text_rotate_offset", value);
            }
        }
        // Applies only in the widget environment, outside a komponent, and for settings older than
        // version 10 whose text_size is exactly 20. Any other size is kept.
        if (ApiUtils.getEnvType() == KEnvType.WIDGET && version < 10 && !inKomponent() && getFloat("text_size") == 20.0f) {
            // Scale up the old default text size of widgets saved before version 10
            setValue("text_size", 80);
        }
    }

}
