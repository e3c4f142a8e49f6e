/*
 * Renders text produced by an ExpressionTemplate along a curved path in a CurvedTextView. The view
 * and the evaluator are created in onCreateView, and onDataChanged maps each text_ setting key
 * onto one view setter. Updates, global changes and expression edits lead to re-evaluation through
 * the key text_expression_invalidate, which onDataChanged treats as a request to re-render the
 * text. When scaling changes, every value read through getSize is pushed to the view again.
 */
package org.lansaza.lib.render;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.Logger;
import org.lansaza.lib.options.CurvedTextMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.CurvedTextView;
import org.lansaza.lib.render.view.RotatingView;

import uc.R;

/**
 * Module that renders curved text over a path
 */
public class CurvedTextModule extends PaintModule {

    private static final String TAG = Logger.makeLogTag(CurvedTextModule.class);

    /**
     * Null until onCreateView runs; getSummary checks for null, but the other methods assume the
     * view has already been created.
     */
    @Nullable
    private ExpressionTemplate expressionEvaluator;
    private CurvedTextView textView;

    public CurvedTextModule(KContext ctx, RenderModule parent, JsonObject data) {
        super(ctx, parent, data);
    }

    @Override
    public String getSummary() {
        // Gives an empty summary before the view and evaluator exist.
        return (expressionEvaluator != null) ? expressionEvaluator.evaluateForRender(this) : "";
    }

    private KFile createTypeface()
    {
        // Returns a KFile only when text_family holds a kfile URL, and null for any other value.
        String tfUrl = getString("text_family");
        if (KFile.isKfileUrl(tfUrl)) {
            return new KFile.Builder(tfUrl).build();
        }
        return null;
    }

    @Override
    protected void onGetResources(List<KFile> resourceRefs, boolean findAll) {
        super.onGetResources(resourceRefs, findAll);
        resourceRefs.add(createTypeface());
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_curved_text_title);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_format_italic;
    }

    @Override
    public int getIconRes()
    {
        return R.drawable.ic_curved_text;
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_curved_text_description);
    }

    @Override
    protected void onCreateView() {
        this.textView = new CurvedTextView(getKContext(), onRoot());
        this.expressionEvaluator = new ExpressionTemplate(getKContext());
    }

    @Override
    protected View onGetView() {
        return textView;
    }

    @Override
    @NonNull
    protected String getShortTypeId()
    {
        return "CT";
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Every key beginning with text_ is handled here and returns true, including ones that
        // match no branch, so none of them reach the superclass.
        if (key.startsWith("text_")) {
            if (key.equals("text_expression_invalidate") || key.equals("text_expression") ) {
                if (key.equals("text_expression")) {
                    String newExpression = getString(key);
                    // Used flags are marked dirty only when the new expression differs from the
                    // evaluator's current source, and the text is set even when it is null.
                    if (newExpression != null && !newExpression.contentEquals(expressionEvaluator.getSource())) {
                        markUsedFlagsAsDirty();
                    }
                    expressionEvaluator.setText(newExpression);
                }
                // An expression edit and an invalidation both end by evaluating the template and
                // showing the result.
                textView.setText(expressionEvaluator.evaluateForRender(this));
            } else if (key.equals("text_size")) {
                textView.setFontSize(getSize(key));
                // Only size and width also call invalidateContentRequest after updating the view.
                invalidateContentRequest();
            } else if (key.equals("text_family")) {
                textView.setTypeface(createTypeface());
            } else if (key.equals("text_mode")) {
                textView.setCurvedTextMode(getEnum(CurvedTextMode.class, key));
            } else if (key.equals("text_width")) {
                textView.setTextWidth(getSize(key));
                invalidateContentRequest();
            } else if (key.equals("text_filter")) {
                textView.setTextFilter(getEnumSet(TextFilter.class, key));
            } else if (key.equals("text_spacing")) {
                textView.setTextSpacing(getSize(key));
            } else if (key.equals("text_angle")) {
                // The angle is truncated to an int, so 45.7 becomes 45.
                textView.setAngle((int) getFloat(key));
            } else if (key.equals("text_rotate_mode")) {
                textView.setRotateMode(getEnum(Rotate.class, key));
            } else if (key.equals("text_rotate_offset")) {
                textView.setRotateOffset(getFloat(key));
            } else if (key.equals("text_rotate_radius")) {
                textView.setRotateRadius(getSize(key));
            } else if (key.equals("text_ratio")) {
                textView.setPathScale(getFloat(key));
            } else if (key.equals("text_skew")) {
                textView.setPathSkew(getFloat(key));
            }
            return true;
        }
        return super.onDataChanged(key);
    }

    @Override
    public void onFillUsedFlags(ContentFlags flags, FeatureFlags features, Set<String> sources, PresetRequirements requirements)
    {
        super.onFillUsedFlags(flags, features, sources, requirements);
        // Reports the expression's variables as content flags, their names as sources and its
        // validation rules as preset requirements.
        flags.addAll(expressionEvaluator.getVariables());
        sources.addAll(expressionEvaluator.getVariableNames());
        requirements.addRequirements(expressionEvaluator.getValidation());
    }

    @Override
    protected void onGlobalChanged(@NonNull String key) {
        super.onGlobalChanged(key);
        // A global change causes re-evaluation only when the expression refers to that global.
        if (expressionEvaluator.hasVariable(key)) {
            invalidate("text_expression_invalidate");
        }
    }

    @Override
    public void upgrade(int fromVersion)
    {
        super.upgrade(fromVersion);

        if (ApiUtils.getEnvType() == KEnvType.WIDGET) {
            if (fromVersion < 10) {
                // Applies only in the widget environment to data older than version 10 and outside
                // a komponent: text_size exactly 20 becomes 80, so a version 9 preset with size 20
                // ends at 80, while one at 21 or from version 10 stays unchanged.
                if (!inKomponent() && getFloat("text_size") == 20.0f) {
                    setValue("text_size", 80);
                }
            }
        }
    }

    @Override
    protected boolean onUpdate(ContentFlags flags) {
        boolean result = super.onUpdate(flags);
        // The expression refresh and the rotation are both checked in every update.
        if (flags.intersects(expressionEvaluator.getVariables())) {
            invalidate("text_expression_invalidate");
            result = true;
        }
        // The view is cast to RotatingView; when its rotation helper reports a change, the rotate
        // mode is reapplied.
        if (((RotatingView) getView()).getRotationHelper().update(flags)) {
            invalidate("text_rotate_mode");
            result = true;
        }
        return result;
    }

    @Override
    protected void onScalingChanged() {
        super.onScalingChanged();
        // Reapplies the four values read through getSize; angle, offset, ratio and skew are plain
        // floats and are left as they are.
        textView.setFontSize(getSize("text_size"));
        textView.setTextWidth(getSize("text_width"));
        textView.setTextSpacing(getSize("text_spacing"));
        textView.setRotateRadius(getSize("text_rotate_radius"));
    }
}
