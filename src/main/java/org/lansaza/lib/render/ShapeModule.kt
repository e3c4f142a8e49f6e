/*
 * Draws a configurable shape by forwarding each "shape_" setting to a ShapeView and passing every
 * other setting to PaintModule. For the PATH shape type, the path text is compiled into an
 * ExpressionTemplate. Its variables and functions are reported as used flags, so content updates
 * and global changes can re-evaluate the path. onCreateView must run before the view-dependent
 * methods, because most of them dereference shapeView with !!.
 */
package org.lansaza.lib.render

import android.view.View
import com.google.gson.JsonObject
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.lib.KContext
import org.lansaza.lib.KEnv
import org.lansaza.lib.KEnvType
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.options.PathScaleMode
import org.lansaza.lib.options.Rotate
import org.lansaza.lib.options.Shape
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.preset.validation.PresetRequirements
import org.lansaza.lib.render.view.RotatingView
import org.lansaza.lib.render.view.ShapeView
import org.lansaza.lib.utils.JsonUtils
import uc.R

class ShapeModule : PaintModule {

    private var shapeView: ShapeView? = null
    /**
     * Holds the "shape_path" expression; its variables drive onUpdate, onGlobalChanged and
     * onFillUsedFlags, but only while the shape type is PATH.
     */
    private val shapeHelper: ExpressionTemplate by lazy { ExpressionTemplate(kContext) }

    override fun getDefaultTitle(): String {
        return getStringResource(R.string.module_shape_title)
    }

    override fun getDescription(): String {
        return getStringResource(R.string.module_shape_description)
    }

    override fun getShortTypeId(): String {
        return "SH"
    }

    override fun getSummary(): String {
        return getEnum(Shape::class.java, "shape_type").label(context)
    }

    @Deprecated("Use {@link #getIconRes()} instead", ReplaceWith("getIconRes()"))
    override fun getIcon(): IIcon {
        return CommunityMaterial.Icon.cmd_shape_plus
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_shape
    }

    constructor(context: KContext?, module: RenderModule?, `object`: JsonObject?)
        : super(context, module, `object`)

    /**
     * Gradients, non-FILL paint styles and flip rotations always rule out GL. After that, CIRCLE
     * is always supported, while RECT and SQUARE are supported only without rounded corners. Any
     * other type is supported only when it is OVAL with Rotate.NONE.
     */
    override fun hasNativeGLSupport(): Boolean {
        val type = shapeView!!.getShapeType()
        if (shapeView!!.getGradient() !== org.lansaza.lib.options.Gradient.NONE) {
            return false
        }
        if (shapeView!!.getPaintStyle() !== org.lansaza.lib.options.PaintStyle.FILL) {
            return false
        }
        if (shapeView!!.getRotationMode()
                .isFlip()
        ) return false
        if (type === Shape.CIRCLE) return true
        // Example: a RECT with corners 4f returns false, while corners 0f returns true even when
        // rotated.
        if (type === Shape.RECT || type === Shape.SQUARE) return shapeView!!.getShapeCorners() == 0f
        if (shapeView!!.getRotationMode() !== Rotate.NONE) {
            return false
        }
        // Here rotation is NONE, so only OVAL passes; for example, an unrotated PATH returns
        // false.
        return type === Shape.OVAL
    }

    override fun onCreateView() {
        shapeView = ShapeView(kContext, onRoot())
    }

    override fun onGetView(): View {
        return shapeView!!
    }

    override fun onDataChanged(preference: String): Boolean {
        // Every "shape_" key returns true, even one without a matching branch, so PaintModule
        // never sees these keys.
        if (preference.startsWith("shape_")) {
            when (preference) {
                "shape_type" -> shapeView?.setShapeType(getEnum(Shape::class.java, preference))
                "shape_path" -> {
                    val path = getString(preference)
                    // During initial loading the path is neither compiled nor applied.
                    if (isModuleCreated) {
                        // Used flags are marked dirty only when the text actually changes, so
                        // variables are recollected by onFillUsedFlags.
                        if (path != null && path != shapeHelper.getSource()?.toString()) {
                            markUsedFlagsAsDirty()
                        }
                        shapeHelper.setText(path)
                        // The template must receive the new text before evaluate, or the view
                        // would get the previous path.
                        shapeView?.setShapeSvgPath(shapeHelper.evaluate())
                    }
                }
                "shape_width" -> {
                    shapeView?.setShapeWidth(getSize(preference))
                    // Width and height change the content size, so a content refresh is requested
                    // as well as the view update.
                    invalidateContentRequest()
                }
                "shape_height" -> {
                    shapeView!!.setShapeHeight(getSize(preference))
                    invalidateContentRequest()
                }
                "shape_corners" -> shapeView!!.setShapeCorners(getSize(preference))
                "shape_angle" -> shapeView!!.setShapeAngle(getFloat(preference))
                "shape_rotate_mode" -> shapeView!!.setRotateMode(
                    getEnum(
                        Rotate::class.java,
                        preference
                    )
                )
                "shape_rotate_offset" -> shapeView!!.setRotateOffset(
                    getFloat(
                        preference
                    )
                )
                "shape_rotate_radius" -> shapeView!!.setRotateRadius(
                    getSize(
                        preference
                    )
                )
                "shape_path_scale" ->                     // Skipped during initial loading
                    if (isModuleCreated) {
                        shapeView?.setPathScaleMode(getEnum(PathScaleMode::class.java, preference))
                    }
            }
            // HINT: Paint options still valid
            return true
        }
        // Non-shape keys, such as paint options, are handled by PaintModule.
        return super.onDataChanged(preference)
    }

    override fun onUpdate(updatedFlags: ContentFlags): Boolean {
        val updated: Boolean = super.onUpdate(updatedFlags)
        // When an updated flag is one the path expression reads, re-running "shape_path"
        // re-evaluates it. This returns early, so the rotation check below is skipped for that
        // update.
        if (shapeView?.getShapeType() === Shape.PATH && updatedFlags.intersects(shapeHelper.getVariables())) {
            invalidate("shape_path")
            return true
        }
        // The cast throws if the module view is not a RotatingView.
        val rotatingView: RotatingView = view as RotatingView
        // A rotation helper that reports a change causes "shape_rotate_mode" to be re-applied.
        if (rotatingView.getRotationHelper().update(updatedFlags)) {
            invalidate("shape_rotate_mode")
            return true
        }
        return updated
    }

    override fun onFillUsedFlags(
        updateFlags: ContentFlags,
        featureFlags: FeatureFlags,
        globals: MutableSet<String>,
        requirements: PresetRequirements
    ) {
        super.onFillUsedFlags(updateFlags, featureFlags, globals, requirements)
        // Expression variables, functions, global names and validation rules count only for PATH
        // shapes; other types add nothing beyond PaintModule.
        if (shapeView?.getShapeType() === Shape.PATH) {
            updateFlags.addAll(shapeHelper.getVariables())
            featureFlags.addFeature(shapeHelper.getFunctions().getValue())
            globals.addAll(shapeHelper.getVariableNames())
            requirements.addRequirements(shapeHelper.getValidation())
        }
    }

    override fun onGlobalChanged(name: String) {
        // A global change triggers re-evaluation only if the path expression uses that variable
        // name.
        if (shapeView?.getShapeType() === Shape.PATH && shapeHelper.hasVariable(name)) {
            invalidate("shape_path")
        }
        super.onGlobalChanged(name)
    }

    /**
     * Size settings are re-read through getSize, so their pixel values follow the new scaling.
     */
    override fun onScalingChanged() {
        super.onScalingChanged()
        shapeView!!.setShapeWidth(getSize("shape_width"))
        shapeView!!.setShapeHeight(getSize("shape_height"))
        shapeView!!.setShapeCorners(getSize("shape_corners"))
        shapeView!!.setRotateRadius(getSize("shape_rotate_radius"))
    }

    override fun upgrade(version: Int) {
        super.upgrade(version)
        // Settings older than version 2 stored an integer "shape_rotate"; a positive value becomes
        // MANUAL mode with that value as the offset.
        if (version < 2) {
            val rotate = JsonUtils.getInt(settings, "shape_rotate", 0)
            if (rotate > 0) {
                setValue("shape_rotate_mode", Rotate.MANUAL)
                setValue("shape_rotate_offset", rotate)
            }
        }
        // Widget modules below version 10 that are not inside a komponent have a width or height
        // of exactly 20 raised to 80. Each dimension is checked separately.
        if (KEnv.getEnvType() === KEnvType.WIDGET && version < 10 && !inKomponent()) {
            val defaultSize = 80
            if (getFloat("shape_width") == 20f) {
                setValue("shape_width", defaultSize)
            }
            if (getFloat("shape_height") == 20f) {
                setValue("shape_height", defaultSize)
            }
        }
    }
}
