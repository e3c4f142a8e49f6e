package org.lansaza.lib.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.extensions.RandomStrings;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.options.TextReplaceOptions;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.preset.validation.RequirementValidator;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.render.spec.model.ModuleSection;
import org.lansaza.lib.render.spec.model.ModuleSetting;
import org.lansaza.lib.render.spec.model.RenderSpec;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.render.view.FxTarget;
import org.lansaza.lib.render.view.FlatLayout;
import org.lansaza.lib.render.view.GravityFrameLayout;
import org.lansaza.lib.render.view.ViewIdGenerator;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.FeatureFlags;
import prefkeys.AnimationPrefKeys;
import prefkeys.TouchEventPrefKeys;
import app.shader2.HardwareRenderPipeline;
import allavex.DefaultSpecModel;

/**
 * Base class for all render modules.
 * Each subclass must implement the declared abstract methods which define its behavior and type.
 */
@Keep
public abstract class RenderModule {
    private static final String TAG = AppLogger.tagFor(RenderModule.class);

    /**
     * The "internal_" prefix makes getValue skip global and formula lookup for these keys.
     */
    public static final String PREF_ID = "internal_id";
    public static final String PREF_TITLE = "internal_title";
    public static final String PREF_FORMULAS = "internal_formulas";
    public static final String PREF_ANIMATIONS = "internal_animations";
    public static final String PREF_EVENTS = "internal_events";
    public static final String PREF_TYPE = "internal_type";
    public static final String PREF_TOGGLES = "internal_toggles";
    public static final String PREF_GLOBALS = "internal_globals";

    /**
     * Toggles are bit masks stored per key in PREF_TOGGLES and tested with all bits required;
     * these three masks share no bits.
     */
    public static final int TOGGLE_LOCKED = 0x01;
    public static final int TOGGLE_FORMULA = 0x0A;
    public static final int TOGGLE_GLOBAL = 0x64;

    private final JsonObject mSettings;
    private final HashMap<String, Section> mPreferenceSections = new HashMap<>();
    private final ArrayList<DataChangeListener> mDataChangeListeners = new ArrayList<>();
    private ArrayList<TouchEvent> mTouchEvents;
    private final RenderModule mParent;
    private final KContext mKContext;
    private final ConcurrentHashMap<String, ExpressionTemplate> mFormulas = new ConcurrentHashMap<>();
    private final DrawFlags mDrawFlags = new DrawFlags();

    private AnimationHelper mAnimationHelper = null;
    private String mId = null;

    private boolean mAnimationsDirty = false;
    private boolean mNotifyDataChange = true;
    private boolean mDirty = true;
    private boolean mTouchEventsDirty = false;
    private long mLastModified = 0;
    private boolean mUsedFlagsCacheDirty = false;
    private boolean mModuleCreated = false;

    private final ContentFlags mUpdateFlagsCache = new ContentFlags();
    private final FeatureFlags mFeatureFlagsCache = new FeatureFlags();
    private final RequirementValidator mRequirementsCache = new RequirementValidator();
    private final HashSet<String> mUsedGlobals = new HashSet<>();

    public RenderModule(@NonNull KContext context, RenderModule parent, JsonObject data) {
        mParent = parent;
        // A parent that is itself a KContext takes precedence over the passed context.
        if (parent instanceof KContext) {
            mKContext = (KContext) parent;
        } else {
            mKContext = context;
        }
        // Non-null data is used directly rather than copied here, so later writes change the
        // caller's object.
        if (data != null) {
            mSettings = data;
        } else {
            mSettings = new JsonObject();
        }

        // onCreateView and the defaults pass run inside this constructor, before subclass field
        // initializers and subclass constructor bodies. Overrides must not rely on those fields.
        // The view must exist before invalidateSections, because setDefaults dispatches
        // dataChanged, which reads getView().
        onCreateView();
        getView().setDrawingCacheEnabled(false);
        getView().setLayerType(View.LAYER_TYPE_NONE, null);

        // Refresh Sections list
        invalidateSections();
    }

    /**
     * Get the RenderSpec model for this module.
     * Sections, settings, and category are defined declaratively via RenderSpec.
     */
    public final RenderSpec getSpec() {
        return DefaultSpecModel.INSTANCE.buildSpec(this);
    }

    /**
     * Returns details sections for this RenderModule
     */
    public final Section[] getPreferenceSections() {
        ArrayList<Section> sections = new ArrayList<>(mPreferenceSections.values());
        // Sorted ascending by order. Sections with equal order keep the HashMap iteration order.
        sections.sort((a, b) -> a.getOrder() - b.getOrder());
        return sections.toArray(new Section[]{});
    }

    /**
     * Adds an animation element, to be evaluated when needed
     * @param module Animation to add
     */
    public final void addAnimation(AnimationModule module) {
        if (module != null) {
            JsonArray animations = getJsonArray(PREF_ANIMATIONS);
            if (animations == null) {
                animations = new JsonArray();
            }
            animations.add(module.toJson());
            setValue(PREF_ANIMATIONS, animations);
            mAnimationsDirty = true;
        }
    }

    /**
     * Adds a specified {@link DataChangeListener} to this Render Module, which will be notified when
     * a data change will occour.
     * @param listener The listener to add.
     */
    public void addOnDataChangeListener(@NonNull DataChangeListener listener) {
        if (!mDataChangeListeners.contains(listener)) {
            mDataChangeListeners.add(listener);
        }
    }

    /**
     * Adds a specified TouchEvent referred to this Render Module
     */
    public final TouchEvent addTouchEvent() {
        JsonArray touchEvents = getJsonArray(PREF_EVENTS);
        if (touchEvents == null) {
            touchEvents = new JsonArray();
        }
        // The new event's index is the current array size, so it is appended at the end.
        TouchEvent touchEvent = new TouchEvent(this, null, touchEvents.size());
        touchEvents.add(touchEvent.toJson());
        setValue(PREF_EVENTS, touchEvents);
        mTouchEventsDirty = true;
        markUsedFlagsAsDirty();
        return touchEvent;
    }

    /**
     * Check if this module is hit by a specific action at a specified point
     *
     * @param outRect  a cached rect passed by caller
     * @param outFRect a cached rectF passed by caller
     * @param x        x coordinate, w.r.t. canvas
     * @param y        y coordinate, w.r.t. canvas
     * @param root     root view
     * @return true if hit
     */
    protected boolean checkHit(RectF outFRect, Rect outRect, int x, int y, RootLayout root) {
        // Returns false when the touch rect cannot be computed.
        if (getTouchRect(outRect, outFRect, root)) {
            return outFRect.contains(x, y);
        }
        return false;
    }

    /**
     * Copies all values from JsonObject to this module settings, this method won't overwrite
     * reserved PREF_ID value nor locked values.
     *
     * @param data source
     */
    public void copyValues(JsonObject data) {
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            final String key = entry.getKey();
            final JsonElement element = entry.getValue();
            // Skip not overwritable prefkey
            if (PREF_ID.equals(key) || isToggleEnabled(key, TOGGLE_LOCKED)) {
                continue;
            }
            // Only copy keys this module already has
            if (mSettings.has(key)) {
                setValue(key, element);
            }
        }
    }

    /**
     * Returns a new bitmap containing the module rendering, scaled to fit the given size.
     *
     * @param maxWidth  maximum width expected
     * @param maxHeight maximum height expected
     * @return a new bitmap
     */
    public Bitmap createBitmap(float maxWidth, float maxHeight) {
        // Sizes are clamped to 1 so a view not yet laid out does not cause a division by zero.
        final int moduleWidth = Math.max(1, getView().getWidth());
        final int moduleHeight = Math.max(1, getView().getHeight());
        final float ratioW = maxWidth / moduleWidth;
        final float ratioH = maxHeight / moduleHeight;
        // The smaller ratio keeps the aspect ratio: a 200x100 view fitted into 100x100 gives ratio
        // 0.5 and a 100x50 bitmap.
        final float ratio = Math.min(ratioW, ratioH);

        try {
            // A failed update is logged, and rendering continues with the current view state.
            update(ContentFlags.ALL);
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Unable to update module for bitmap creation", e);
        }
        
        // The cast truncates toward zero.
        int width = (int) (moduleWidth * ratio);
        int height = (int) (moduleHeight * ratio);
        
        // On API 33+, try the hardware render pipeline first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try (HardwareRenderPipeline pipeline = new HardwareRenderPipeline()) {
                return pipeline.renderToBitmap(width, height, canvas -> {
                    canvas.scale(ratio, ratio);
                    drawOnBitmap(canvas);
                    return Unit.INSTANCE;
                });
            } catch (Exception e) {
                AppLogger.errorWithException(TAG, "Hardware bitmap creation failed, falling back to software", e);
            }
        }
        
        // Software fallback for older APIs or error recovery
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(ratio, ratio);
        drawOnBitmap(canvas);
        return result;
    }

    protected void drawOnBitmap(Canvas canvas) {
        // The view is invalidated before drawing so it is redrawn in full.
        getView().invalidate(); // Mark the view dirty for full redraw
        getView().draw(canvas);
    }

    /**
     * Defines if a {@link RenderModule} is supported on specified environment
     * @param envType environment
     * @return if the RenderModule is supported or not
     */
    public boolean envSupported(KEnvType envType) {
        return true;
    }

    /**
     * Collects the update flags, feature flags, globals and requirements used by this module,
     * recomputing the cache if dirty, and adds them to the given (optional) targets
     */
    protected final void fillFlags(@Nullable ContentFlags updateFlags, @Nullable FeatureFlags featureFlags,
            @Nullable Set<String> usedGlobals, @Nullable PresetRequirements requirements) {
        // This single lock guards all four caches during both the rebuild and the copy-out.
        synchronized (mUpdateFlagsCache) {
            // The caches are rebuilt from scratch only when dirty. Otherwise the cached results
            // are merged into the targets as they are.
            if (mUsedFlagsCacheDirty) {
                mUpdateFlagsCache.clearFlags();
                mFeatureFlagsCache.clear();
                mUsedGlobals.clear();
                mRequirementsCache.clear();
                // Touch events contribute only when the module accepts touches.
                if (hasTouch() && getTouchEvents() != null) {
                    for (TouchEvent te : getTouchEvents()) {
                        mUpdateFlagsCache.addAll(te.getRequirements());
                        mFeatureFlagsCache.addAll(te.getPermissions());
                        mUsedGlobals.addAll(te.getLinkKeys());
                        mRequirementsCache.addRequirements(te.getValidation());
                    }
                }
                // Only formulas already compiled into mFormulas are included, so a formula never
                // read yet adds no flags.
                for (ExpressionTemplate formula : mFormulas.values()) {
                    mUpdateFlagsCache.addAll(formula.getVariables());
                    mFeatureFlagsCache.addAll(formula.getFunctions());
                    mUsedGlobals.addAll(formula.getVariableNames());
                    mRequirementsCache.addRequirements(formula.getValidation());
                }
                JsonObject toggles = getJsonObject(PREF_TOGGLES);
                JsonObject globals = getJsonObject(PREF_GLOBALS);
                for (Map.Entry<String, JsonElement> entry : toggles.entrySet()) {
                    final String prefKey = entry.getKey();
                    // A key counts as global only when every bit of TOGGLE_GLOBAL is set. The name
                    // is recorded even when no globals context exists, using "" for a key missing
                    // from PREF_GLOBALS.
                    if ((entry.getValue().getAsInt() & TOGGLE_GLOBAL) == TOGGLE_GLOBAL) {
                        String globalName = JsonUtils.getStringOrDefault(globals, prefKey, "");
                        GlobalsContext globalsContext = getKContext().getGlobals();
                        if (globalsContext != null) {
                            mUpdateFlagsCache.addAll(globalsContext.getContentFlags(globalName));
                            mFeatureFlagsCache.addAll(globalsContext.getFeatureFlags(globalName));
                        }
                        mUsedGlobals.add(globalName);
                    }
                }
                // Animation flags are collected wherever animations run: the GL wallpaper starts
                // orientation tracking and the visualizer from them.
                if (hasAnimation() && getAnimationHelper() != null) {
                    getAnimationHelper().addUsedFlags(mUpdateFlagsCache, mFeatureFlagsCache);
                }
                if (hasAnimation() && getAnimationHelper() != null && getAnimationHelper().requiresValidation()) {
                    mRequirementsCache.addRequirements(ValidationRequirementSet.empty().withAgslHardware(Collections.emptySet()));
                }
                // Subclass contributions are added last, after the shared sources.
                onFillUsedFlags(mUpdateFlagsCache, mFeatureFlagsCache, mUsedGlobals, mRequirementsCache);
                mUsedFlagsCacheDirty = false;
            }
            // Targets are merged into and never cleared, so callers can accumulate across several
            // modules.
            if (updateFlags != null) {
                updateFlags.addAll(mUpdateFlagsCache);
            }
            if (featureFlags != null) {
                featureFlags.addAll(mFeatureFlagsCache);
            }
            if (usedGlobals != null) {
                usedGlobals.addAll(mUsedGlobals);
            }
            if (requirements != null) {
                requirements.addRequirements(mRequirementsCache.getRequirements());
            }
        }
    }

    /**
     * Returns the anchor set for this module position
     */
    protected AnchorMode getAnchorMode() {
        return getEnum(AnchorMode.class, "position_anchor");
    }

    /**
     * Returns the Android context
     */
    public final Context getContext() {
        return mKContext.getContext();
    }

    /**
     * Returns an enum value for the specified section/name coordinates
     */
    public final <T extends Enum<T>> T getEnum(Class<T> enumType, String key) {
        T ret;
        try {
            // The stored text is trimmed and uppercased first, so " top_left" matches a constant
            // TOP_LEFT. A missing key or unknown name returns the first declared constant.
            ret = Enum.valueOf(enumType, String.valueOf(getString(key).trim().toUpperCase()));
        } catch (IllegalArgumentException | NullPointerException ex) {
            ret = enumType.getEnumConstants()[0];
        }
        return ret;
    }

    /**
     * Returns an enum set of value for the specified section/name coordinates
     */
    public final <T extends Enum<T>> EnumSet<T> getEnumSet(Class<T> enumType, String key) {
        EnumSet<T> ret = EnumSet.noneOf(enumType);
        // The first bad entry ends parsing and earlier entries stay: ["A","x","B"] gives {A}. A
        // missing array gives an empty set.
        try {
            JsonArray array = getJsonArray(key);
            for (int i = 0; i < array.size(); i++) {
                ret.add(Enum.valueOf(enumType, String.valueOf(array.get(i).getAsString().trim().toUpperCase())));
            }
        } catch (Exception e) {
            // No-op
        }
        return ret;
    }

    /**
     * Returns the feature flags required by this RenderModule to work properly.
     *
     * @return FeatureFlags enabled by this RenderModule
     */
    @NonNull
    public final FeatureFlags getFeatureFlags() {
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null, null);
        }
        synchronized (mFeatureFlagsCache) {
            return mFeatureFlagsCache;
        }
    }

    /**
     * @param key name
     * @return float value for the specified section/name coordinates
     */
    public final float getFloat(String key) {
        // A missing or non-numeric value returns 0.
        Number value = getValue(key, Number.class, false);
        float result = 0;
        if (value != null) {
            try {
                result = value.floatValue();
                // NaN is replaced by 0, while infinities pass through unchanged.
                if (Float.isNaN(result)) {
                    AppLogger.warn(TAG, "Invalid number for: " + key);
                    result = 0;
                }
            } catch (NumberFormatException e) {
                AppLogger.warnWithException(TAG, "Invalid number for: " + key, e);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Returns the Formula for the specified Key.
     *
     * @param key Internal preference key
     * @return A formula for the given key, if it exists.
     */
    public final String getFormula(String key) {
        JsonObject formulas = getJsonObject(PREF_FORMULAS);
        return JsonUtils.getStringOrDefault(formulas, key, "");
    }

    /**
     * Retrives the update flags used by the specified formula
     *
     * @param key formule key
     * @return update flags
     */
    protected ContentFlags getFormulaFlags(String key) {
        // Returns NONE until the formula has been compiled by a first read.
        if (mFormulas.containsKey(key)) {
            return mFormulas.get(key).getVariables();
        }
        return ContentFlags.NONE;
    }

    /**
     * Returns the selected global name for the specified Key.
     *
     * @param key Internal preference key
     * @return A Global name for the specified key, or an empty string.
     */
    @NonNull
    public final String getGlobalName(String key) {
        String globalName = JsonUtils.getString(getJsonObject(PREF_GLOBALS), key);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(globalName)) {
            GlobalsContext globals = getKContext().getGlobals();
            if (globals != null) {
                return globals.resolveName(globalName);
            }
        }
        return "";
    }

    /**
     * @return this RenderModule ID
     */
    public final String getId() {
        // The ID is cached on first read. Later PREF_ID writes are not seen here or by hashCode.
        if (mId == null) {
            mId = getString(PREF_ID);
        }
        return mId;
    }

    /**
     * Return the current module index, if parent layer supports this.
     */
    public final int getIndex() {
        // Returns 0 when the parent is not a LayerModule.
        return getParent() instanceof LayerModule ? ((LayerModule) getParent()).getModuleIndex(this) : 0;
    }

    /**
     * @param key name
     * @return JsonArray for the specified section/name coordinates
     */
    public final JsonArray getJsonArray(String key) {
        return getValue(key, JsonArray.class, false);
    }

    /**
     * @param key name
     * @return JsonObject for the specified section/name coordinates
     */
    public final JsonObject getJsonObject(String key) {
        return getValue(key, JsonObject.class, false);
    }

    /**
     * Returns a KContext associated with this RenderModule.
     *
     * @return kontext used in rendering this RenderModule
     */
    public KContext getKContext() {
        return mKContext;
    }

    /**
     * Returns a RenderModule parent if any or null if there's no parent (root or a not added
     * {@link RenderModule}
     *
     * @return Parent RenderModule
     */
    public final RenderModule getParent() {
        return mParent;
    }

    /**
     * Returns the current PresetStyle, NORMAL if none is set.
     *
     * @deprecated use getRoot().getPresetStyle()
     * @return preset style
     */
    @Deprecated
    public PresetStyle getPresetStyle() {
        PresetStyle style = getRoot().getPresetStyle();
        return style != null ? style : PresetStyle.NORMAL;
    }

    /**
     * Returns resources used by this module, without duplicates
     *
     * @return a list of resources
     */
    public final KFile[] getResources(boolean root) {
        ArrayList<KFile> resources = new ArrayList<>();
        onGetResources(resources, root);

        HashSet<String> hashset = new HashSet<>();
        ArrayList<KFile> list = new ArrayList<>();

        // Duplicates are detected by provider URI string. The first occurrence is kept and the
        // original order is preserved.
        for (KFile res : resources) {
            String cleanPath = res.toProviderFile().getUrl();
            if (!hashset.contains(cleanPath)) {
                hashset.add(cleanPath);
                list.add(res);
            }
        }

        return list.toArray(new KFile[list.size()]);
    }

    /**
     * Returns the {@link RootLayerModule} in which this {@link RenderModule} resides
     *
     * @return RootLayerModule in which this RenderModule resides
     */
    public RootLayerModule getRoot() {
        // Returns null for a module with no parent. The topmost ancestor must be a
        // RootLayerModule, or the cast throws.
        RenderModule root = mParent;
        if (root != null) {
            while (root.getParent() != null) {
                root = root.getParent();
            }
        }
        return (RootLayerModule) root;
    }

    /**
     * Returns a scaling sensitive float
     * @param key key
     * @return float value scaled
     */
    public final float getScalingSensitiveFloat(String key) {
        float value = getFloat(key);
        // A value of 10 with scaling factor 1.5 gives 15; zero is returned unchanged.
        return value != 0 ? value * mKContext.getRenderState().getScale() : value;
    }

    /**
     * @return get module's settings
     */
    protected final JsonObject getSettings() {
        return mSettings;
    }

    /**
     * Writes a copy of the module settings to the given writer
     *
     * @param out descriptor
     */
    protected void getSettingsCopy(JsonWriter out, Set<String> variablesMap, @Nullable String modId, boolean allPrefs, boolean formulaeOnly, boolean animationsOnly) throws IOException {
        // Notifications are suspended while the settings are written.
        setNotifyDataChanges(false);
        try {
            out.beginObject();
            RenderModuleSettingsWriter.writeSettings(mKContext, getSettings(), out, variablesMap, formulaeOnly, animationsOnly);
            out.endObject();
        } finally {
            setNotifyDataChanges(true);
        }
    }

    /**
     * Returns a size of the specified key, scaled relatively to the current canvas size
     */
    public final float getSize(String key) {
        return (float) mKContext.scaleDimension(getFloat(key));
    }

    /**
     * @param key name
     * @return String value for the specified section/name coordinates
     */
    public final String getString(String key) {
        return getValue(key, String.class, false);
    }

    /**
     * @param key            name
     * @param ignoreFormulas if true, the stored value is returned even if a formula is set
     * @return String value for the specified section/name coordinates
     */
    public final String getString(String key, boolean ignoreFormulas) {
        return getValue(key, String.class, ignoreFormulas);
    }

    /**
     * Returns a string from a string resource id
     */
    protected final String getStringResource(int resourceId) {
        return mKContext.getContext().getResources().getString(resourceId);
    }

    /**
     * @return The module Title if set, a module name otherwise
     */
    public final String getTitle() {
        String title = getString(PREF_TITLE);
        // An empty title falls back to the default title.
        return (title != null && !title.isEmpty()) ? title : getDefaultTitle();
    }

    /**
     * Gets {@link TouchEvent} settings jSON value from module
     */
    public final JsonObject getTouchEventObject(int which) {
        JsonArray array = getJsonArray(PREF_EVENTS);
        return array != null && array.size() > which ? array.get(which).getAsJsonObject() : null;
    }

    /**
     * Gets a list of {@link TouchEvent} managed by this RenderModule
     *
     * @return List of touch events, or null if there are none
     */
    public final List<TouchEvent> getTouchEvents() {
        // TAG is a static string, so this lock is shared by every module instance and also by
        // getAnimationHelper.
        synchronized (TAG) {
            // Rebuilt only when the module accepts touches. Otherwise the last list, possibly
            // null, is returned unchanged.
            if (mTouchEventsDirty && hasTouch()) {
                JsonArray touchEventsArray = getJsonArray(PREF_EVENTS);
                if (touchEventsArray != null && touchEventsArray.size() > 0) {
                    // An existing list is cleared and refilled in place, so unmodifiable views
                    // returned earlier show the new contents.
                    ArrayList<TouchEvent> touchEvents = mTouchEvents;
                    if (touchEvents == null) {
                        mTouchEvents = new ArrayList<>();
                    } else {
                        touchEvents.clear();
                    }
                    for (int i = 0; i < touchEventsArray.size(); i++) {
                        JsonElement el = touchEventsArray.get(i);
                        // Invalid entries are logged and skipped, but the loop index still
                        // advances. Each event therefore keeps the array position of its JSON
                        // entry.
                        if (el != null && el.isJsonObject()) {
                            mTouchEvents.add(new TouchEvent(this, el.getAsJsonObject(), i));
                        } else {
                            AppLogger.warn(TAG, "Invalid TouchEvent data: " + el);
                        }
                    }
                } else {
                    // An empty or missing array yields null, not an empty list.
                    mTouchEvents = null;
                }
                mTouchEventsDirty = false;
            }
        }
        ArrayList<TouchEvent> touchEvents = mTouchEvents;
        if (touchEvents != null) {
            return Collections.unmodifiableList(touchEvents);
        }
        return null;
    }

    /**
     * Gets the rectangle to be used for touch event
     *
     * @param outFRect a rectangle to be passed by caller
     * @param root     the root pager view
     * @return true if the rectangle is calculated successfully
     */
    public boolean getTouchRect(Rect outRect, RectF outFRect, RootLayout root) {
        View view = getView();
        view.getDrawingRect(outRect);
        // Rotation is mapped only when the view sits directly in a RootLayout. roundOut
        // grows the float rect to the smallest enclosing integer rect.
        if (view instanceof FxTarget && view.getParent() instanceof RootLayout) {
            outFRect.set(outRect);
            ((FxTarget) view).getRotationHelper().mapRectToView(outFRect);
            outFRect.roundOut(outRect);
        }
        // If the offset fails, the rect stays in view coordinates and is still used.
        try {
            root.offsetDescendantRectToMyCoords(view, outRect);
        } catch (IllegalArgumentException ex) {
            AppLogger.warn(TAG, "Unable to offset to root: " + ex.getMessage());
        }
        // Padding is removed so touches inside the padding do not hit.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        outRect.left += paddingLeft;
        outRect.top += paddingTop;
        outRect.right -= paddingRight;
        outRect.bottom -= paddingBottom;
        outFRect.set(outRect);

        // Transform rect to current animation transformation
        return !AppEnvironment.getEnvType().hasAnimations() || root.mapRectForView(view, outFRect);
    }

    public abstract String getDescription();

    @androidx.annotation.DrawableRes
    public abstract int getIconRes();

    /**
     * @deprecated use getIconRes() instead
     */
    @Deprecated
    public abstract com.mikepenz.iconics.typeface.IIcon getIcon();

    /**
     * Returns the used update flags by this rendermodule
     *
     * @return update flags
     */
    @NonNull
    public final ContentFlags getUpdateFlags() {
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null, null);
        }
        synchronized (mUpdateFlagsCache) {
            return mUpdateFlagsCache;
        }
    }

    /**
     * Returns used globals by this rendermodule
     *
     * @return used globals
     */
    @NonNull
    public final Set<String> getUsedGlobals() {
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null, null);
        }
        synchronized (mUpdateFlagsCache) {
            return mUsedGlobals;
        }
    }

    @NonNull
    public final ValidationRequirementSet getValidationRequirements() {
        if (mUsedFlagsCacheDirty) {
            fillFlags(null, null, null, null);
        }
        synchronized (mUpdateFlagsCache) {
            return mRequirementsCache.getRequirements();
        }
    }

    /**
     * Returns the main view which can be added to an UI view.
     * If the view is null, the render module cannot work and will be ignored.
     *
     * @return module view
     */
    public View getView() {
        View view = onGetView();
        if (view == null) {
            AppLogger.error(TAG,"Module view is null!");
            return null;
        }
        // The id is assigned once; the tag is set on every call.
        if (view.getId() == View.NO_ID) {
            view.setId(ViewIdGenerator.nextId());
        }
        view.setTag(this);
        return view;
    }

    /**
     * @return true if this module is placed on the root and the environment supports animations
     */
    public final boolean hasAnimation() {
        return onRoot() && AppEnvironment.getEnvType().hasAnimations();
    }

    /**
     * Returns false if the {@link DrawFlags} requested from the {@link RenderModule#requestFeature(int, boolean)}
     * hasn't been granted
     *
     * @param feature DrawFlags feature
     * @return if the FEATURE is enabled by the layer
     */
    protected final boolean hasFeature(int feature) {
        return mDrawFlags.isSet(feature);
    }

    /**
     * Return true if the {@link RenderModule} can have gravity
     *
     * @return true if the {@link RenderModule} can have gravity
     */
    public final boolean hasGravity() {
        return getParent() != null && !(getParent() instanceof StackLayerModule);
    }

    /**
     * If true, this module contains a GL view
     *
     * @return true if this module has a native GL view
     */
    public boolean hasNativeGLSupport() {
        return false;
    }

    /**
     * If true, this module uses an offset to move around
     *
     * @return true if this module has an offset
     */
    public boolean hasOffset() {
        return getParent() != null && LayerModule.class.isAssignableFrom(getParent().getClass()) && ((LayerModule) getParent()).allowsChildOffset();
    }

    /**
     * Return if this module has Positioning control
     *
     * @return true if has position controls
     */
    public boolean hasPositionControls() {
        return true;
    }

    /**
     * Check if the specified key exists as preference
     * @param key key
     * @return true if exists
     */
    final boolean hasPreference(String key) {
        return mSettings.has(key);
    }

    /**
     * If true, this module uses an TimeQueue to schedule animations
     *
     * @return true if this module has a time queue
     */
    public boolean hasTimeQueue() {
        if (getAnimationHelper() != null && getAnimationHelper().isTimeBased()) {
            return true;
        }
        final View view = onGetView();
        return view instanceof FxTarget && ((FxTarget) view).hasTimeQueue();
    }

    /**
     * Return whether this module accept touch events
     *
     * @return true if this module accepts touch events
     */
    public final boolean hasTouch() {
        // Modules with a parent always accept touches. A parentless module accepts them only when
        // the preset style allows root touch.
        return getParent() != null || getPresetStyle().hasRootTouch();
    }

    @Override
    public final int hashCode() {
        return getId().hashCode();
    }

    /**
     * Return if this RenderModule was anywhere contained in a Komponent
     */
    public final boolean inKomponent() {
        if (this instanceof KomponentModule) {
            return true;
        }

        RenderModule root = mParent;
        if (root != null) {
            // The loop tests mParent and each ancestor below the topmost one; the topmost module
            // itself is not tested.
            while (root.getParent() != null) {
                if (root instanceof KomponentModule) {
                    return true;
                }
                root = root.getParent();
            }
        }
        return false;
    }

    /**
     * Notifies this module that the specified prefkey has changed
     */
    protected void invalidate(String prefKey) {
        dataChanged(prefKey);
    }

    public final void invalidateSections() {
        // Sections are cleared and rebuilt through setDefaults, which also re-dispatches every
        // stored key.
        mPreferenceSections.clear();
        setDefaults();
    }

    protected final boolean isModuleCreated() {
        return mModuleCreated;
    }

    /**
     * Returns true if the specified toggle is enabled for the specified prefKey
     *
     * @param prefKey helper for the specified key/value
     * @param toggle  toggle to check
     * @return true if the toggle is enabled for that key
     */
    public final boolean isToggleEnabled(String prefKey, int toggle) {
        JsonObject jsonToggles = getJsonObject(PREF_TOGGLES);
        // Every bit of the toggle must be set. A missing toggle map or key reads as 0.
        return jsonToggles != null && (JsonUtils.getInt(jsonToggles, prefKey, 0) & toggle) == toggle;
    }

    /**
     * @return return true if this module is visible
     */
    public boolean isVisible() {
        return getParent() == null || getParent().isVisible();
    }

    /**
     * Returns the last time the data of this RenderModule was modified
     *
     * @return Last modification System time
     */
    public long lastModified() {
        return mLastModified;
    }

    /**
     * Call this method to set the usedFlagsCache dirty, so for any succesive call the used flags will be
     * recalculated
     */
    protected final void markUsedFlagsAsDirty() {
        // The walk stops at a module that is already dirty, on the basis that its ancestors were
        // marked when it was.
        if (!mUsedFlagsCacheDirty) {
            mUsedFlagsCacheDirty = true;

            // Mark also parents as dirty
            RenderModule module = getParent();
            while (module != null) {
                module.markUsedFlagsAsDirty();
                module = module.getParent();
            }
        }
    }

    /**
     * Moves an animation at the specified position of the amount specified
     *
     * @param which Animation index
     */
    public final void moveAnimation(int which, int amount) {
        JsonArray jsonAnimations = getJsonArray(PREF_ANIMATIONS);
        // Swaps two entries without shifting the others: which 0 with amount 2 on [a,b,c] gives
        // [c,b,a]. Both indexes must be in range, otherwise the request is only logged.
        if (jsonAnimations != null && which >= 0 && which < jsonAnimations.size() && (which + amount) >= 0 && (which + amount) < jsonAnimations.size()) {
            // swap elements
            JsonElement source = jsonAnimations.get(which);
            JsonElement dest = jsonAnimations.get(which + amount);
            jsonAnimations.set(which, dest);
            jsonAnimations.set(which + amount, source);
            setValue(PREF_ANIMATIONS, jsonAnimations);
            mAnimationsDirty = true;
        } else {
            AppLogger.warn(TAG, "Invalid animation move requested, from: " + which + " by " + amount);
        }
    }

    /**
     * Called the first time module is updated
     */
    @androidx.annotation.CallSuper
    protected void onFirstUpdate() {
    }

    /**
     * Method used to add used resources in the module.
     *
     * @param list Resource list
     * @param root if true, is a root module
     */
    protected void onGetResources(List<KFile> list, boolean root) {
        // No-op
    }

    /**
     * Called when a global is changed, used internally to invalidate all formula that uses that globals
     *
     * @param globalName global name
     */
    @androidx.annotation.CallSuper
    protected void onGlobalChanged(@NonNull String globalName) {
        JsonObject toggles = getJsonObject(PREF_TOGGLES);
        JsonObject globals = getJsonObject(PREF_GLOBALS);
        boolean invalidated = false;
        for (Map.Entry<String, JsonElement> entry : toggles.entrySet()) {
            final String prefKey = entry.getKey();
            int toggle = entry.getValue().getAsInt();
            if ((toggle & TOGGLE_GLOBAL) == TOGGLE_GLOBAL) {
                String globalMapName = JsonUtils.getStringOrDefault(globals, prefKey, "");
                // Only the stored name is lowercased, so globalName must already be lowercase to
                // match.
                if (globalMapName != null && globalMapName.toLowerCase().equals(globalName)) {
                    dataChanged(prefKey);
                    invalidated = true;
                }
            }
        }
        // Only compiled formulas are checked.
        for (String prefKey : mFormulas.keySet()) {
            if (mFormulas.get(prefKey).hasVariable(globalName)) {
                dataChanged(prefKey);
                invalidated = true;
            }
        }

        ArrayList<TouchEvent> touchEvents = mTouchEvents;
        if (touchEvents != null) {
            for (TouchEvent te : touchEvents) {
                if (te != null && te.hasLinkKey(globalName)) {
                    te.resolveUrl(ContentFlags.GLOBAL);
                }
            }
        }

        if (getAnimationHelper() != null && getAnimationHelper().usesFlags(ContentFlags.GLOBAL) && getView() != null) {
            getView().invalidate();
        }

        // lastModified moves only when a key or formula was invalidated. Touch event and animation
        // refreshes do not count.
        if (invalidated) {
            mLastModified = System.currentTimeMillis();
        }
    }

    /**
     * Returns true if this render module doesn't support non-root placement
     *
     * @return true if this RenderModule must be placed in a root
     */
    public boolean rootOnly() {
        return false;
    }

    /**
     * @return true if the parent of this module is the root layer
     */
    public boolean onRoot() {
        return getParent() != null && getParent() instanceof RootLayerModule;
    }

    /**
     * Called when a touch happens, returns the touch events of this module that match it.
     *
     * @param outRect    rectangle to pass by caller. It will be filled by this method
     * @param outFRect   rectangleF to pass by caller. It will be filled by this method
     * @param x          x coordinate, w.r.t. canvas
     * @param y          y coordinate, w.r.t. canvas
     * @param root       The {@link RootLayout} that contains this RenderModule
     * @param touch_type {@link TouchType} of action done
     * @return an array containing all touch events to be executed (NULLABLE)
     */
    @Nullable
    public TouchEvent[] onTouch(RectF outFRect, Rect outRect, int x, int y, RootLayout root, TouchType touch_type) {
        if (isVisible()) {
            if (getTouchEvents() != null && !getTouchEvents().isEmpty()) {
                ArrayList<TouchEvent> events = new ArrayList<>();
                for (TouchEvent ce : getTouchEvents()) {
                    if (ce.hasAction() && ce.getType() == touch_type && checkHit(outFRect, outRect, x, y, root)) {
                        String name = getTitle();
                        String summary = getSummary();
                        events.add(ce);
                    }
                }
                if (!events.isEmpty()) {
                    return events.toArray(new TouchEvent[events.size()]);
                }
            }
        }
        return null;
    }

    /**
     * Deletes the specified animation index.
     *
     * @param which Animation index
     */
    public final void removeAnimation(int which) {
        JsonArray jsonAnimations = getJsonArray(PREF_ANIMATIONS);
        if (jsonAnimations != null && jsonAnimations.size() > which) {
            jsonAnimations.remove(which);
        }
        setValue(PREF_ANIMATIONS, jsonAnimations);
        mAnimationsDirty = true;
    }

    /**
     * Removes a specified {@link DataChangeListener} from this Render Module.
     *
     * @param listener The listener to remove.
     */
    public void removeOnDataChangeListener(@NonNull DataChangeListener listener) {
        mDataChangeListeners.remove(listener);
    }

    /**
     * Alias method for removing all listeners
     */
    public void removeOnDataChangeListeners() {
        mDataChangeListeners.clear();
    }

    /**
     * Deletes the specified TouchEvent index.
     *
     * @param which touch event to remove
     */
    public final void removeTouchEvent(int which) {
        JsonArray touchEvents = getJsonArray(PREF_EVENTS);
        if (touchEvents != null && touchEvents.size() > which) {
            touchEvents.remove(which);
        }
        setValue(PREF_EVENTS, touchEvents);
        mTouchEventsDirty = true;
    }

    /**
     * Requests a draw feature for this module, optionally propagating the request to the parent.
     *
     * @param apply true if the request must be propagated to the parent
     */
    public void requestFeature(int feature, boolean apply) {
        // Ancestors receive the feature before this module does.
        if (apply && getParent() != null) {
            getParent().requestFeature(feature, true);
        }
        mDrawFlags.set(feature);
    }

    /**
     * Called when global scaling is changed, does automatically call {@link RenderModule#onScalingChanged()}
     */
    protected final void scalingChanged() {
        View view = getView();
        final boolean positionable = hasPositionControls();
        // The bottom padding key is taken as the sign that the module has padding settings. All
        // four sides are then reapplied at the new scale before the offset.
        if (positionable && hasPreference("position_padding_bottom")) {
            view.setPadding((int) getSize("position_padding_left"),
                    (int) getSize("position_padding_top"),
                    (int) getSize("position_padding_right"),
                    (int) getSize("position_padding_bottom"));
            invalidateViewOffset();
        }
        onScalingChanged();
    }

    /**
     * Searches and replaces every parameter available on this RenderModule
     *
     * @param searchString  string to find
     * @param replaceString string to replace
     * @param options       text replacement options
     * @return number of replacement occourred
     */
    public int searchAndReplace(String searchString, String replaceString, EnumSet<TextReplaceOptions> options) {
        // One entry is added per changed formula string, and PREF_ANIMATIONS may appear several
        // times. The return value counts replaced formulas, and dataChanged fires once per entry.
        ArrayList<String> modifiedKeys = new ArrayList<>();

        // Replace in formulas
        JsonObject formulas = getJsonObject(PREF_FORMULAS);
        for (String key : formulas.keySet()) {
            String formula = formulas.get(key).getAsString();
            if (!org.apache.commons.lang3.StringUtils.isEmpty(formula)) {
                String newFormula = StringUtils.replace(formula, searchString, replaceString, options);
                if (!org.apache.commons.lang3.StringUtils.equals(formula, newFormula)) {
                    // Formula value changed by replacement
                    formulas.addProperty(key, newFormula);
                    modifiedKeys.add(key);
                }
            }
        }
        // Formulas are written back even when nothing changed.
        setValue(PREF_FORMULAS, formulas, true);

        // Animation formulas are searched only when hasAnimation is true.
        if (hasAnimation()) {
            // Replace formulas in animations
            JsonArray jsonAnimations = getJsonArray(PREF_ANIMATIONS);
            if (jsonAnimations != null && !jsonAnimations.isEmpty()) {
                for (int a = 0; a < jsonAnimations.size(); a++) {
                    JsonObject jsonAnimation = jsonAnimations.get(a).getAsJsonObject();
                    // Replace in animation formula
                    String animFormula = JsonUtils.getStringOrDefault(jsonAnimation, "formula", "");
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(animFormula)) {
                        String newAnimFormula = StringUtils.replace(animFormula, searchString, replaceString, options);
                        if (!org.apache.commons.lang3.StringUtils.equals(animFormula, newAnimFormula)) {
                            // Formula value changed by replacement
                            jsonAnimation.addProperty("formula", newAnimFormula);
                            modifiedKeys.add(PREF_ANIMATIONS);
                        }
                    }
                    JsonObject psettings = JsonUtils.getObject(jsonAnimation, PREF_FORMULAS);
                    if (psettings != null) {
                        for (Map.Entry<String, JsonElement> entry : psettings.entrySet()) {
                            final String key = entry.getKey();
                            final String formula = entry.getValue().getAsString();
                            if (!org.apache.commons.lang3.StringUtils.isEmpty(formula)) {
                                String newFormula = StringUtils.replace(formula, searchString, replaceString, options);
                                if (!org.apache.commons.lang3.StringUtils.equals(formula, newFormula)) {
                                    // Formula value changed by replacement
                                    psettings.addProperty(key, newFormula);
                                    modifiedKeys.add(PREF_ANIMATIONS);
                                }
                            }
                        }
                    }

                }
            }
            if (modifiedKeys.contains(PREF_ANIMATIONS)) {
                setValue(PREF_ANIMATIONS, jsonAnimations);
                mAnimationsDirty = true;
            }
        }
        for (String key : modifiedKeys) {
            dataChanged(key);
        }
        return modifiedKeys.size();
    }

    /**
     * Sets an animation value for the specified name at the specified index
     *
     * @param which Animation index
     */
    public void setAnimationValue(int which, @NonNull String name, Object value) {
        JsonArray jsonAnimations = getJsonArray(PREF_ANIMATIONS);
        if (jsonAnimations != null && jsonAnimations.size() > which) {
            JsonUtils.putJsonValue(jsonAnimations.get(which).getAsJsonObject(), name, value);
            setValue(PREF_ANIMATIONS, jsonAnimations);
            mAnimationsDirty = true;
        }
    }

    /**
     * Sets a value only if it is not set yet
     */
    public final void setDefault(String name, Object value) {
        setValue(name, value, false);
    }

    /**
     * Sets the formula for the specified key.
     * Compiled formulas are cached, so the cached one for this key is invalidated.
     *
     * @param key     Internal preference key
     * @param formula A formula for the given key.
     */
    public final void setFormula(String key, String formula) {
        JsonObject formulas = getJsonObject(PREF_FORMULAS);
        formulas.addProperty(key, formula);
        // Writing PREF_FORMULAS clears all compiled formulas. dataChanged(key) then re-dispatches
        // the edited key.
        setValue(PREF_FORMULAS, formulas, true);
        // Invalidate element, will reparse it when needed
        dataChanged(key);
    }

    /**
     * Sets the selected global to be provided for the specified key.
     *
     * @param prefKey Internal preference key
     * @param name    name of the global to set
     */
    public final void setGlobal(String prefKey, String name) {
        JsonObject globals = getJsonObject(PREF_GLOBALS);
        globals.addProperty(prefKey, name);
        setValue(PREF_GLOBALS, globals, true);
        // The name is passed on unchanged, and onGlobalChanged matches it against lowercased
        // stored names.
        onGlobalChanged(name);
    }

    /**
     * Enables/Disables the data change notification
     *
     * @param enabled true if the data change notification must be enabled
     */
    public final void setNotifyDataChanges(boolean enabled) {
        mNotifyDataChange = enabled;
    }

    /**
     * Sets the module title
     */
    public final void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        setValue(PREF_TITLE, title.trim());
    }

    /**
     * Sets the specified toggle for the specified prefKey
     *
     * @param prefKey helper for the specified key/value
     * @param toggle  toggle to set
     * @param active  true if toggle must be active
     */
    public final void setToggle(String prefKey, int toggle, boolean active) {
        if (active == isToggleEnabled(prefKey, toggle)) {
            return;
        }
        JsonObject jsonToggles = getJsonObject(PREF_TOGGLES);
        // Toggle the value
        int val = JsonUtils.getInt(jsonToggles, prefKey, 0) ^ toggle;
        jsonToggles.addProperty(prefKey, val);

        setValue(PREF_TOGGLES, jsonToggles);

        // Clearing a toggle that shares any bit with TOGGLE_FORMULA drops the compiled formula, so
        // reads go back to the stored value.
        if ((toggle & TOGGLE_FORMULA) != 0 && !active) {
            // Formula has been removed, update also formula cache
            mFormulas.remove(prefKey);
        }

        // Now invoke dataChange
        dataChanged(prefKey);
    }

    /**
     * Sets a TouchEvent value for the specified name at the specified index
     */
    public void setTouchEventValue(int which, @NonNull String name, Object value) {
        JsonArray touchEvents = getJsonArray(PREF_EVENTS);
        if (touchEvents != null && touchEvents.size() > which) {
            JsonUtils.putJsonValue(touchEvents.get(which).getAsJsonObject(), name, value);
            setValue(PREF_EVENTS, touchEvents);
            mTouchEventsDirty = true;
        }
    }

    /**
     * Sets a value for the specified coordinates, overwriting any old value.
     * This method will trigger an invalidation of the RenderModule prefs.
     */
    public final boolean setValue(String name, Object value) {
        return setValue(name, value, true);
    }

    /**
     * Stores a value; when overwrite is false the value is only set if missing.
     *
     * @return true if the value changed
     */
    private boolean setValue(@NonNull String name, Object value, boolean overwrite) {
        JsonElement element = mSettings.get(name);
        boolean changed = true;
        // Only an overwrite can be reported as unchanged. A default write (overwrite false) always
        // returns true and always dispatches dataChanged, even when the key already existed or
        // nothing was stored.
        if (value != null && overwrite && element != null && element.isJsonPrimitive()) {
            changed = !value.toString().equals(element.getAsString());
        }
        // A null value is never stored. With overwrite false, an existing key keeps its value.
        if (value != null && (overwrite || element == null)) {
            // Numbers, strings and booleans become primitives and JSON elements are stored as
            // given. Any other object is stored as its toString text.
            if (Number.class.isAssignableFrom(value.getClass())) {
                mSettings.add(name, new JsonPrimitive((Number) value));
            } else if (String.class.isAssignableFrom(value.getClass())) {
                mSettings.add(name, new JsonPrimitive((String) value));
            } else if (JsonElement.class.isAssignableFrom(value.getClass())) {
                mSettings.add(name, (JsonElement) value);
            } else if (Boolean.class.isAssignableFrom(value.getClass())) {
                mSettings.add(name, new JsonPrimitive((Boolean) value));
            } else {
                mSettings.add(name, new JsonPrimitive(value.toString()));
            }
        }
        // lastModified moves only on a changed overwrite. An unchanged overwrite returns before
        // dataChanged, so no listener hears about it.
        if (overwrite && changed) {
            mLastModified = System.currentTimeMillis();
        }
        if (overwrite && !changed) {
            return changed;
        }
        dataChanged(name);
        return changed;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("%s@%s", this.getClass().getSimpleName(), getId());
    }

    /**
     * Updates this module with the given flags. It returns true if the element has been updated.
     *
     * @param updateFlags update flags
     * @return true if the module has been updated
     */
    public final boolean update(final ContentFlags updateFlags) {
        // Works on a copy, so the caller's flags object is never modified here.
        ContentFlags flags = new ContentFlags(updateFlags.getFlags());
        boolean updated = false;
        if (mDirty || flags.equals(ContentFlags.ALL)) {
            updated = true;
        }
        // The first update calls onFirstUpdate and marks the touch events, animations and
        // used-flag caches for rebuild. It also widens the flags to ALL_FLAGS, so every formula is
        // dispatched once whatever the caller passed.
        if (!mModuleCreated) {
            mModuleCreated = true;
            // Call this method since is the first time is invoked
            onFirstUpdate();
            mTouchEventsDirty = true;
            mAnimationsDirty = true;
            markUsedFlagsAsDirty();
            // Force refresh with all update flags
            flags = ContentFlags.ALL;
        }

        // Nothing is recomputed unless the changed flags overlap what this module uses.
        // getUpdateFlags rebuilds its cache first if it is dirty.
        if (flags.intersects(getUpdateFlags())) {
            // Compute all invalidated formulas
            for (String prefKey : mFormulas.keySet()) {
                ExpressionTemplate formula = mFormulas.get(prefKey);
                // Only formulas whose variables overlap the changed flags are re-dispatched.
                // Formulas not compiled yet are not in mFormulas and are skipped.
                if (formula != null && flags.intersects(formula.getVariables())) {
                    dataChanged(prefKey);
                    updated = true;
                }
            }

            // Resolve touch event links with the changed flags
            ArrayList<TouchEvent> touchEvents = mTouchEvents;
            if (touchEvents != null) {
                for (TouchEvent te : touchEvents) {
                    // Intent-type touch events are left alone. Every other event re-resolves its
                    // link against the changed flags.
                    if (te != null && !te.isIntent()) {
                        te.resolveUrl(flags);
                    }
                }
            }
            // onUpdate is the left operand so it runs on every pass through this block. With the
            // operands swapped, short-circuiting would skip it whenever a formula had already
            // marked the module updated.
            updated = onUpdate(flags) || updated;
        }
        // The view is also invalidated when an animation depends on the changed flags, even if no
        // value changed.
        if ((getAnimationHelper() != null && getAnimationHelper().usesFlags(flags)) || updated) {
            if (getView() != null) {
                getView().invalidate();
            }
        }
        // Cleared on every call. The next update reports true only if dataChanged ran in between
        // or ALL_FLAGS is passed.
        mDirty = false;
        return updated;
    }

    /**
     * Allows a {@link RenderModule} to do some further settings check and transformation on loading for legacy
     * requirement
     *
     * @param localVersion version the preset was saved with
     */
    public void upgrade(int localVersion) {
        // The checks are cumulative. Version 2 runs the <3, <7 (non-root only), <8 and <9 steps,
        // but not <6, because of the else-if. Version 4 runs <6, <7, <8 and <9.
        if (localVersion < 3) {
            // Moves animation data to new property
            String animType = JsonUtils.getString(mSettings, "animation_mode");
            if (!TextUtils.isEmpty(animType) && !"DISABLED".equalsIgnoreCase(animType)) {
                try {
                    // Scroll is old default type, so we need to mimic it
                    JsonObject json = new JsonObject();
                    json.addProperty("type", "SCROLL");
                    json.addProperty("action", animType);
                    json.addProperty("center", JsonUtils.getString(mSettings, "animation_center"));
                    json.addProperty("rule", JsonUtils.getString(mSettings, "animation_rule"));
                    json.addProperty("anchor", JsonUtils.getString(mSettings, "animation_anchor"));
                    // Speed and amount default to 100 when missing.
                    json.addProperty("speed", JsonUtils.getInt(mSettings, "animation_speed", 100));
                    json.addProperty("amount", JsonUtils.getInt(mSettings, "animation_amount", 100));

                    addAnimation(new AnimationModule(getKContext(), json));
                    AppLogger.info(TAG, "Animation upgraded: " + json);
                } catch (Exception e) {
                    AppLogger.errorWithException(TAG, "Unable to upgrade animations", e);
                }
            }
        } else if (localVersion < 6) {
            JsonObject array = AnimationPrefKeys.migrateModeToEase(mSettings);
            setValue(PREF_ANIMATIONS, array);
        }
        if (localVersion < 7 && !onRoot()) {
            // Reset offset for non root elements
            setValue("position_offset_x", 0);
            setValue("position_offset_y", 0);
        }
        if (localVersion < 8) {
            setValue(PREF_EVENTS, TouchEventPrefKeys.buildTouchActions(mSettings));
            mTouchEventsDirty = true;
        }
        if (localVersion < 9) {
            setValue(PREF_ANIMATIONS, AnimationPrefKeys.flattenAnimationsToArray(mSettings));
            mAnimationsDirty = true;
        }
    }

    /**
     * Returns the main view which can be added to an UI view.
     *
     * @return module view
     */
    protected abstract View onGetView();

    /**
     * Called by invalidate internal method to notify the Render Module that a specific key has changed.
     * This is the core method of the RenderModule, so every change in Module properties must be
     * reflected here
     *
     * @param key modified key
     * @return true if the parent layer needs a refresh
     */
    protected abstract boolean onDataChanged(String key);

    /**
     * Returns the flags used by this module
     *
     * @param usedFlags         update flags used by this module
     * @param featureFlags      features flags enabled by this module
     * @param usedGlobals       update globals used by this module
     * @param validationRequirements validation requirements used by this module
     */
    protected abstract void onFillUsedFlags(ContentFlags usedFlags, FeatureFlags featureFlags, Set<String> usedGlobals, PresetRequirements validationRequirements);

    /**
     * Called by scalingChange internal method to notify this RenderModule that scaling has changed
     */
    protected abstract void onScalingChanged();

    /**
     * Perform an update on this certain RenderModule, if any property of such Render module
     * must be updated as result of a refresh on any component given in the update flags.
     *
     * @param updateFlags flags used for the update
     * @return true if the module has been updated
     */
    protected abstract boolean onUpdate(ContentFlags updateFlags);

    /**
     * Returns the default title for this RenderModule.
     * If user doesn't set a custom title, this one is shown.
     */
    protected abstract String getDefaultTitle();

    public abstract String getSummary();

    @NonNull
    protected abstract String getShortTypeId();

    /**
     * Returns a custom animation helper for this {@link RenderModule}, preloaded with
     * all the animations added to this RenderModule
     *
     * @return AnimationHelper. Can be null
     */
    @Nullable
    public AnimationHelper getAnimationHelper() {
        synchronized (TAG) {
            // Uses the same shared lock as getTouchEvents. The helper is rebuilt only when dirty
            // and the module is on the root, and an empty array clears it. In any other case the
            // previous helper is returned and the dirty mark stays set.
            if (mAnimationsDirty && hasAnimation()) {
                JsonArray data = getJsonArray(RenderModule.PREF_ANIMATIONS);
                if (data != null && !data.isEmpty()) {
                    mAnimationHelper = new AnimationHelper(getKContext(), data);
                } else {
                    mAnimationHelper = null;
                }
                mAnimationsDirty = false;
            }
        }
        return mAnimationHelper;
    }

    /**
     * Gets animation settings jSON value from module
     */
    public JsonObject getAnimationObject(int which) {
        JsonArray array = getJsonArray(PREF_ANIMATIONS);
        return array != null && array.size() > which ? array.get(which).getAsJsonObject() : null;
    }

    /**
     * Returns a general purpose integer color for the given string, dft is used as fallback
     */
    public final int getColor(String key, int dft) {
        return UnitHelper.parseColorOrDefault(key, dft);
    }

    /**
     * @return All RenderModule animations
     */
    public JsonArray getAnimations() {
        return getJsonArray(RenderModule.PREF_ANIMATIONS);
    }

    /**
     * Creates the view associated with this module, called once from the constructor.
     */
    protected abstract void onCreateView();

    /**
     * @param key    name
     * @param tClass Which class you want to convert a string to
     * @return an object for the specified section/name coordinates computed from the associated formula
     */
    @SuppressWarnings("unchecked")
    private <T> T getFormulaValue(String key, Class<T> tClass) {
        // Formulas are compiled lazily on first read and cached. An empty formula is not compiled,
        // so the result is null and getValue falls back to the stored value.
        if (!mFormulas.containsKey(key)) {
            String formula = JsonUtils.getString(getJsonObject(PREF_FORMULAS), key);
            if (formula != null && formula.length() > 0) {
                ExpressionTemplate exp = new ExpressionTemplate(getKContext());
                exp.setText(formula);
                mFormulas.put(key, exp);
            }
        }
        Object object = null;
        if (mFormulas.containsKey(key)) {
            object = mFormulas.get(key).evaluateForRender(this);
            if (object != null) {
                // Formula result may differ from the expected type
                if (Number.class.equals(tClass)) {
                    try {
                        if (!Number.class.isAssignableFrom(object.getClass())) {
                            object = Float.parseFloat(object.toString());
                        }
                    } catch (NumberFormatException ignored) {
                        object = 0;
                    }
                }
            }
        }
        if (String.class.equals(tClass) && object != null) {
            return tClass.cast(object.toString());
        }
        return tClass.cast(object);
    }

    /**
     * @param key    name
     * @param tClass Which class you want to convert a string to
     * @return value for the specified section/name coordinates taken from the associated global
     */
    @SuppressWarnings("unchecked")
    private <T> T getGlobalValue(String key, Class<T> tClass) {
        // A key without a PREF_GLOBALS entry, or a global with no value, returns null and lets
        // getValue use the stored value.
        String mapName = JsonUtils.getString(getJsonObject(PREF_GLOBALS), key);
        Object value = null;
        if (mapName != null) {
            GlobalsContext globals = getKContext().getGlobals();
            if (globals != null) {
                value = globals.getValue(mapName);
            }
            if (value == null) {
                AppLogger.warn(TAG, "Requested invalid global: " + key + "@" + mapName);
            } else if (Number.class.equals(tClass)) {
                // Same conversion as for formulas: non-numbers are parsed as float, and
                // unparseable text becomes 0.
                try {
                    if (!Number.class.isAssignableFrom(value.getClass())) {
                        value = Float.parseFloat(value.toString());
                    }
                } catch (NumberFormatException ignored) {
                    value = 0;
                }
            }
        } else {
            AppLogger.warn(TAG, "Null globalName!");
        }
        if (String.class.equals(tClass) && value != null) {
            return tClass.cast(value.toString());
        }
        return tClass.cast(value);
    }

    /**
     * Returns the value for the specified key, optionally returning the value computed
     * from a linked global or formula instead of the stored one
     *
     * @param key            coordinate
     * @param tClass         type of result to get
     * @param ignoreFormulas If true, value will be retrieved even if a formula is present
     */
    private <T> T getValue(@NonNull String key, Class<T> tClass, boolean ignoreFormulas) {
        // Keys starting with "internal_" are always read from stored settings, never from a global
        // or a formula.
        boolean internal = key.startsWith("internal_");
        // A key without an underscore is only logged; it is still looked up.
        if (!key.contains("_")) {
            AppLogger.warn(TAG, "Invalid pref, no section: " + key);
        }
        Object data = null;
        // A global link wins over a formula. ignoreFormulas affects only the formula branch.
        if (!internal && isToggleEnabled(key, TOGGLE_GLOBAL)) {
            data = getGlobalValue(key, tClass);
        } else if (!ignoreFormulas && !internal && isToggleEnabled(key, TOGGLE_FORMULA)) {
            data = getFormulaValue(key, tClass);
        }
        // A null result from a global or formula falls back to the stored value.
        if (data == null) {
            JsonElement element = mSettings.get(key);
            if (element == null) {
                AppLogger.warn(TAG, "Requested non existent preference: " + key);
            } else {
                try {
                    if (tClass.equals(Number.class)) {
                        data = element.getAsNumber();
                    } else if (tClass.equals(JsonArray.class)) {
                        data = element.getAsJsonArray();
                    } else if (tClass.equals(JsonObject.class)) {
                        data = element.getAsJsonObject();
                    } else if (tClass.equals(String.class)) {
                        if (element.isJsonNull()) {
                            data = "";
                        } else if (element.isJsonPrimitive()) {
                            data = element.getAsString();
                        } else {
                            data = element.toString();
                        }
                    } else {
                        throw new IllegalArgumentException("Wrong class specifier");
                    }
                } catch (ClassCastException | IllegalArgumentException | IllegalStateException e) {
                    AppLogger.warn(TAG, "Wrong target class for preference: " + key);
                }
            }
        }
        if (String.class.equals(tClass) && data != null) {
            return tClass.cast(data.toString());
        }
        return tClass.cast(data);
    }

    /**
     * Applies the anchor gravity to the view layout params, then refreshes its offset
     */
    private void invalidateViewLayoutParams() {
        if (getView() != null) {
            View view = getView();
            if (hasGravity()) {
                int gravity = getAnchorMode().toAndroidGravity();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Params of another type are replaced; existing ones are reset to wrap content
                // with the new gravity.
                if (params instanceof FlatLayout.LayoutParams) {
                    // Root and overlap layers lay out their own params
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((FlatLayout.LayoutParams) params).gravity = gravity;
                } else if (!(params instanceof GravityFrameLayout.GravityLayoutParams)) {
                    params = new GravityFrameLayout.GravityLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((GravityFrameLayout.GravityLayoutParams) params).gravity = gravity;
                }
                view.setLayoutParams(params);
            } else if (getParent() instanceof StackLayerModule && view.getLayoutParams() == null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            invalidateViewOffset();
        }
    }

    /**
     * Applies the offset as view margins, mirrored on right/bottom anchored views
     */
    @SuppressLint("RtlHardcoded")
    private void invalidateViewOffset() {
        if (getView() != null && hasPositionControls() && hasOffset() && hasPreference("position_anchor")
                && hasPreference("position_offset_x") && hasPreference("position_offset_y")) {
            int gravity = getAnchorMode().toAndroidGravity();
            // The current params are the parent layout's own margin params (a FlatLayout's once the view is added) or null.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            if (params == null) {
                params = new GravityFrameLayout.GravityLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int offsetX = (int) getSize("position_offset_x");
            int offsetY = (int) getSize("position_offset_y");
            // A right or bottom anchor moves the offset into the right or bottom margin. With
            // offsetX 20, offsetY 10 and gravity RIGHT|TOP the margins are (0, 10, 20, 0). The
            // full RIGHT and BOTTOM values must match, so centered gravity is handled like left or
            // top.
            int horizontal = gravity & Gravity.RIGHT;
            int vertical = gravity & Gravity.BOTTOM;
            params.setMargins(horizontal == Gravity.RIGHT ? 0 : offsetX, vertical == Gravity.BOTTOM ? 0 : offsetY,
                    horizontal != Gravity.RIGHT ? 0 : offsetX, vertical != Gravity.BOTTOM ? 0 : offsetY);
            getView().setLayoutParams(params);
        }
    }

    /**
     * Adds a section (with a title and associated class) to this RenderModule preference.
     *
     * @param key          section key (ID param)
     * @param title        section title (empty when the section has none)
     * @param frg          settings class name associated to this section
     * @param defaultOrder section ordering
     * @return Section object created
     */
    private Section addSection(String key, String title, String frg, int defaultOrder) {
        // The first registration of a key wins; later calls return the existing section.
        if (!mPreferenceSections.keySet().contains(key)) {
            mPreferenceSections.put(key, new Section(title, frg, defaultOrder));
        }
        return mPreferenceSections.get(key);
    }

    /**
     * Notify this {@link RenderModule} that data has changed, so provide some internal refresh
     *
     * @param prefKey modified key
     */
    private void dataChanged(String prefKey) {
        // getView runs before the notify check, so the view id and tag are assigned even while
        // notifications are off.
        View view = getView();
        // While notifications are disabled, nothing below runs: no cache marking, no layout
        // refresh, no listeners, and mDirty keeps its value.
        if (!mNotifyDataChange) {
            // Don't propagate data change
            return;
        }
        boolean layoutChanged = false;
        boolean refresh = false;
        final boolean positionable = hasPositionControls();
        // Position keys are applied straight to the view, so the view must be non-null here.
        if (positionable && prefKey.startsWith("position_")) {
            // The current padding is snapshotted so each case replaces one side and keeps the
            // other three.
            Rect padding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            switch (prefKey) {
                case "position_padding_left":
                    view.setPadding((int) getSize(prefKey), padding.top, padding.right, padding.bottom);
                    refresh = true;
                    break;
                case "position_padding_top":
                    view.setPadding(padding.left, (int) getSize(prefKey), padding.right, padding.bottom);
                    refresh = true;
                    break;
                case "position_padding_right":
                    view.setPadding(padding.left, padding.top, (int) getSize(prefKey), padding.bottom);
                    refresh = true;
                    break;
                case "position_padding_bottom":
                    view.setPadding(padding.left, padding.top, padding.right, (int) getSize(prefKey));
                    refresh = true;
                    break;
                case "position_offset_x":
                case "position_offset_y":
                    invalidateViewOffset();
                    refresh = true;
                    break;
                default:
                    if (getParent() != null && prefKey.equals("position_anchor")) {
                        invalidateViewLayoutParams();
                        refresh = true;
                    }
                    break;
            }
            // Every position_ key counts as a layout change, including one not handled above. It
            // therefore leads to refreshChildViews rather than a plain requestViewLayout.
            layoutChanged = true;
        } else {
            // Writing PREF_FORMULAS drops every compiled formula, not only the edited one; each is
            // recompiled on its next read.
            if (PREF_FORMULAS.equals(prefKey)) {
                mFormulas.clear();
                markUsedFlagsAsDirty();
            } else if (PREF_ANIMATIONS.equals(prefKey)) {
                mAnimationsDirty = true;
                markUsedFlagsAsDirty();
            } else if (PREF_GLOBALS.equals(prefKey)) {
                markUsedFlagsAsDirty();
            } else if (PREF_EVENTS.equals(prefKey)) {
                // Marks the touch event list and the used-flag cache for rebuild.
                mTouchEventsDirty = true;
                markUsedFlagsAsDirty();
            }
        }
        // onDataChanged runs for every key, position keys included.
        refresh = onDataChanged(prefKey) || refresh || layoutChanged;

        if (layoutChanged || refresh) {
            // The parent is cast to LayerModule, so any parent reaching this point must be one. A
            // parentless module refreshes only if it is itself a layer.
            if (getParent() != null || this instanceof LayerModule) {
                LayerModule layer = (LayerModule) (getParent() != null ? getParent() : this);
                if (layoutChanged) {
                    layer.refreshChildViews();
                } else {
                    layer.requestViewLayout();
                }
            }
        }

        // Listeners run after the layout refresh, in the order they were added.
        for (DataChangeListener listener : mDataChangeListeners) {
            listener.onModuleDataChanged(this, prefKey);
        }


        // Makes the next update call report true.
        mDirty = true;
    }

    /**
     * Sets the default values (PREF_ID, etc) for this RenderModule.
     * This is an internal method called on module initialization which should never be called outside,
     * to set all initial values of this RenderModule
     */
    private void setDefaults() {
        // The random ID is only stored when none exists, so IDs loaded from data survive.
        setDefault(PREF_ID, RandomStrings.randomString(10, getShortTypeId()));
        RenderSpec spec = getSpec();

        for (ModuleSection section : spec.getSections()) {
            // Register the section if it is enabled for this module
            if (section.isEnabled(this) && section.isVisible(this)) {
                addSection(section.getSectionId(), section.getTitle(mKContext.getContext()), section.getSettingsClassName(), section.getWeight(this).ordinal());
            }
            for (ModuleSetting moduleSetting : section.getApplicableSettings(this)) {
                String key = moduleSetting.getKey();
                // Missing keys get the spec default; a null default is logged and nothing is
                // stored. Keys already present are pushed through dataChanged so the view reflects
                // them.
                if (!mSettings.has(key)) {
                    Object val = moduleSetting.createDefault(this);
                    if (val == null) {
                        AppLogger.warn(TAG, "Null default for: " + key);
                    }
                    setDefault(key, val);
                } else {
                    // Prefs loaded from file, force a datachange
                    dataChanged(key);
                }
            }
        }
    }

    /**
     * {@link RenderModule} section used to transform prefs in Android Fragment to be shown
     */
    public static class Section {
        private final String title;
        private final String className;
        private final int order;

        public Section(String name, String className, int defaultOrder) {
            title = name;
            this.className = className;
            order = defaultOrder;
        }

        public Class getSettingsClass() throws ClassNotFoundException {
            // The class name is resolved under a fixed package; a name not found there throws
            // ClassNotFoundException.
            return Class.forName("org.lansaza.lib.editor.settings." + className);
        }

        public String getTitle() {
            return title;
        }

        protected int getOrder() {
            return order;
        }
    }

    /**
     * Listener for DataChange on any key
     */
    public interface DataChangeListener {
        /**
         * Called when the related module data changes
         *
         * @param prefKey modfied key
         */
        void onModuleDataChanged(RenderModule renderModule, String prefKey);
    }

}
