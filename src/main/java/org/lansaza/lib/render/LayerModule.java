package org.lansaza.lib.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.FileResourceLoader;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.brokers.BaseBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.Location;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.TextReplaceOptions;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.options.VisibleMode;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.render.view.FxTarget;
import org.lansaza.lib.render.view.TileTarget;
import org.lansaza.lib.utils.JsonUtils;

import compression.ConfigCompressor;

/**
 * {@link RenderModule} that allows to hold more children {@link RenderModule}.
 */
public abstract class LayerModule extends RenderModule implements KContext {

    private final static String LOG_TAG = AppLogger.tagFor(LayerModule.class);

    /**
     * Must stay without a field initializer. The constructor body uses this list right after
     * super(), so onCreateView fills it during the super constructor, and an initializer would run
     * afterwards and wipe it. Methods that can run before then check it for null.
     */
    private LinkedList<RenderModule> modules;
    private @Nullable DateTime cachedDateTime;
    private RenderModule parentModule;
    private Location location = Location.DEFAULT;
    private boolean locationChanged = false;
    private @Nullable DateTimeZone timeZone = null;
    private boolean itemsDirty = true;
    private VisibleMode visibleMode;
    private float scale;

    /**
     * Default constructor
     *
     * @param context       the context
     * @param parent        the parent module
     * @param moduleNode    module json data
     */
    public LayerModule(@NonNull KContext context, @Nullable RenderModule parent, JsonObject moduleNode) {
        super(context, parent, moduleNode);

        this.visibleMode = getEnum(VisibleMode.class, "config_visible");
        this.scale = getFloat("config_scale_value");
        this.location = getEnum(Location.class, "config_location");
        this.timeZone = loadTimeZone();

        // Create children
        JsonArray childItems = getJsonArray("viewgroup_items");
        // The settings must already hold an items array, even an empty one; without it the layer
        // cannot be built.
        if (childItems == null) {
            throw new IllegalStateException("onCreateSettings not called!");
        }
        if (!childItems.isEmpty()) {
            for (JsonElement item : childItems) {
                addModuleFromSettings(item.getAsJsonObject());
            }
        }
        // Only the modules that were inflated and accepted get views.
        refreshChildViews();
    }

    /**
     * Loads current time zone for this layer, a leading digit means an offset in minutes
     *
     * @return current time zone
     */
    private @Nullable DateTimeZone loadTimeZone() {
        String timeZoneId = getString("config_tz");
        if (!StringUtils.isEmpty(timeZoneId)) {
            try {
                // A leading digit means minutes east; a minus sign is not a digit, so "-60" goes
                // to forID. "90" gives 90 * 60000 = 5,400,000 ms.
                if (Character.isDigit(timeZoneId.charAt(0))) {
                    int offsetMin = Integer.parseInt(timeZoneId);
                    return DateTimeZone.forOffsetMillis(offsetMin * DateTimeConstants.MILLIS_PER_MINUTE);
                } else {
                    return DateTimeZone.forID(timeZoneId);
                }
            } catch (Exception e) {
                AppLogger.warnWithException(LOG_TAG, "Invalid TZ set: " + timeZoneId, e);
            }
        }
        return null;
    }

    /**
     * Saves children module settings
     */
    private void saveModuleItems() {
        JsonArray items = new JsonArray();
        for (RenderModule module : modules) {
            items.add(module.getSettings());
        }
        // The array is rebuilt from the current list, so the stored order always follows the list
        // order. When this key change reaches onDataChanged, the child views are rebuilt.
        setValue("viewgroup_items", items);
    }

    @Override
    public FileResourceLoader getFileManager() {
        // super.getKContext() reaches the parent context; getKContext() returns this layer, so
        // calling it here would recurse into this method.
        return super.getKContext().getFileManager();
    }

    /**
     * Adds an {@link RenderModule} from a settings. Returns null if the settings are null or
     * the module could not be inflated.
     *
     * @param jsonObject the {@link RenderModule} serialization
     * @return the new RenderModule created
     */
    @Nullable
    RenderModule addModuleFromSettings(JsonObject jsonObject) {
        if (jsonObject == null) {
            AppLogger.warn(LOG_TAG, "Trying to add a null JSONObject module!");
            return null;
        }

        RenderModule module = new RenderModuleInflater(this)
                .withParent(this)
                .withConfig(jsonObject)
                .inflate();
        if (module != null) {
            insertModule(-1, module);
            return module;
        } else {
            AppLogger.error(LOG_TAG, "Trying to load a null module type!");
            return null;
        }
    }

    /**
     * Inserts a module at the given position, or appends it when the position is out of range
     */
    protected void insertModule(int position, RenderModule module) {
        // A rejected module is dropped with just a log line; addModuleFromSettings still returns
        // it to its caller.
        if (!module.envSupported(AppEnvironment.getEnvType())) {
            AppLogger.info(LOG_TAG, "Trying to add a module not supported in this env");
            return;
        }
        if (module.rootOnly() && !(this instanceof RootLayerModule)) {
            AppLogger.info(LOG_TAG, "Trying to add a module not supported outside root");
            return;
        }
        module.toString();
        // Makes the next onUpdate send the children an extra flag.
        itemsDirty = true;
        // Out-of-range positions append: position 5 in a 3-item list puts the module at index 3;
        // -1 always appends.
        if (position < 0 || position >= modules.size()) {
            modules.addLast(module);
        } else {
            modules.add(position, module);
        }
    }

    /**
     * Appends a new {@link RenderModule} to this LayerModule.
     *
     * @param module the {@link RenderModule} to append
     */
    public void appendModule(RenderModule module) {
        insertModuleAt(module, -1);
    }

    /**
     * Inserts a new {@link RenderModule} at a position, updating the Layer
     *
     * @param module   the {@link RenderModule} to append
     * @param position the position to be inserted in, or -1 for append
     */
    public void insertModuleAt(RenderModule module, int position) {
        insertModule(position, module);
        module.update(ContentFlags.NONE);
        saveModuleItems();
    }

    /**
     * Adds all serialized {@link RenderModule} to view group
     *
     * @param list list of serialized {@link RenderModule}
     */
    public void addModulesFromSettings(JsonArray list) {
        for (JsonElement item : list) {
            RenderModule module = addModuleFromSettings(item.getAsJsonObject());
            if (module != null) {
                module.update(ContentFlags.NONE);
            }
        }
        saveModuleItems();
    }

    /**
     * Returns the position of a module in the {@link LayerModule}
     *
     * @return the index of the module, -1 if not found, 0 if there are no modules yet
     */
    public int getModuleIndex(@NonNull RenderModule module) {
        // 0 while the list does not exist yet, which cannot be told apart from the first position.
        return modules != null ? modules.indexOf(module) : 0;
    }

    /**
     * Searches and recursively deeper for a module with the given ID
     *
     * @param id the module ID to search
     */
    public @Nullable RenderModule findModuleById(String id) {
        // id must not be null. The search is depth-first in list order, and the first match wins.
        if (id.equals(getId())) {
            return this;
        }
        for (int i = 0; i < modules.size(); ++i) {
            RenderModule module = modules.get(i);
            if (id.equals(module.getId())) {
                return module;
            } else if (module instanceof LayerModule) {
                module = ((LayerModule) module).findModuleById(id);
                if (module != null) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Returns the number of modules in the {@link LayerModule}
     *
     * @return the number of modules in the {@link LayerModule}
     */
    public final int getModuleCount() {
        return modules.size();
    }

    /**
     * Position of a module in this layer, -1 when it is not a child
     */
    public final int indexOf(RenderModule module) {
        return modules.indexOf(module);
    }

    /**
     * Returns all the modules in this {@link LayerModule}
     *
     * @return all the modules in this {@link LayerModule}
     */
    public final RenderModule[] getModules() {
        // A new array, so changing it leaves the list untouched.
        return modules.toArray(new RenderModule[]{});
    }

    /**
     * Gets all modules recursively of a given type
     *
     * @param type module type
     * @param <T>  module type matching
     * @return list of modules of the selected type
     */
    public @NonNull <T extends RenderModule> List<T> getModulesOfType(Class<T> type) {
        // Pre-order: a matching LayerModule comes before its own descendants.
        List<T> list = new ArrayList<>();
        for (int i = 0; i < modules.size(); i++) {
            RenderModule module = modules.get(i);
            if (type.isInstance(module)) {
                list.add(type.cast(module));
            }
            if (module instanceof LayerModule) {
                list.addAll(((LayerModule) module).getModulesOfType(type));
            }
        }
        return list;
    }

    /**
     * Counts the number of modules that does not have native GL support.
     */
    public final int countNonNativeGLModules() {
        // We do not have native GL support, every module is not supported.
        if (!getPresetStyle().hasOpenGLBackend()) {
            // Without a GL backend every direct child counts; nested children are never counted
            // here.
            return getModuleCount();
        }
        int count = 0;
        for (RenderModule module : modules.toArray(new RenderModule[]{})) {
            if (!module.hasNativeGLSupport()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Gets the visibility mode option
     *
     * @return current visibility
     */
    public final VisibleMode getVisibleMode() {
        return visibleMode;
    }

    /**
     * Defines whether children RenderModule scale by their own properties, false for this layer.
     *
     * @return true if children are scalable by their own properties, false otherwise
     */
    public boolean isChildrenScalable() {
        return false;
    }

    /**
     * Whether children are placed by their own anchor and offset; a stack lays them out itself.
     */
    public boolean allowsChildOffset() {
        return true;
    }

    /**
     * A plain layer only groups its children; layers drawing tiles or effects of their own are
     * not plain.
     */
    public boolean isPlainLayer() {
        return true;
    }

    /**
     * Return if it has rotational support
     */
    public final boolean hasRotationView() {
        return (getView() instanceof FxTarget);
    }

    /**
     * Scales a provided value by the parent scaling and the current scale percentage
     */
    @Override
    public double scaleDimension(double value) {
        // scale is a percentage on top of the parent's scaling: scale 150 with a parent result of
        // 20 gives 30.
        double scaling = this.scale * 0.01;
        return scaling * super.getKContext().scaleDimension(value);
    }

    /**
     * Updates current time zone
     */
    public final void updateDateTimeZone() {
        // A cached time exists only while a location or zone override is set; otherwise it is
        // cleared and getTime uses the parent.
        if (location != Location.DEFAULT || timeZone != null) {
            if (location == Location.DEFAULT) {
                cachedDateTime = super.getKContext().getTime()
                        .withZone(timeZone);
            } else if (timeZone != null) {
                cachedDateTime = getLocation()
                        .getDateTime()
                        .withZone(timeZone);
            } else {
                cachedDateTime = getLocation().getDateTime();
            }
        } else {
            cachedDateTime = null;
        }
    }

    /**
     * Refreshes the {@link View} of the ViewGroup when new items are added or removed.
     */
    protected final synchronized void refreshChildViews() {
        // Views are rebuilt in list order, so the last module is drawn on top; onTouch walks the
        // list backwards to match that order.
        itemsDirty = true;
        ViewGroup parent = (ViewGroup) getView();
        parent.removeAllViews();
        for (int i = 0; i < modules.size(); i++) {
            parent.addView(modules.get(i).getView());
        }
    }

    @Override
    public final void copyValues(JsonObject preSettings) {
        super.copyValues(preSettings);
        for (RenderModule module : modules) {
            module.copyValues(preSettings);
        }
    }

    /**
     * Resolves a module query, "/." returns the module being processed
     *
     * @param id the module ID to be matched
     * @return null if not found, otherwise the module
     */
    @Override
    public RenderModule getModule(@Nullable String id) {
        // Null, empty and ids not starting with '/' go to the parent context.
        if (id == null || id.isEmpty() || id.charAt(0) != '/') {
            return super.getKContext().getModule(id);
        }

        // Any id starting with "/." resolves to the child currently being processed, or to this
        // layer when none is set.
        if (id.length() > 1 && id.charAt(1) == '.') {
            if (parentModule != null) {
                return parentModule;
            } else {
                return this;
            }
        }

        // Any other "/" query is unsupported and yields null.
        AppLogger.warn(LOG_TAG, "Unsupported rendermodule query exception: " + id);
        return null;
    }

    /**
     * Moves the module at the oldIndex to the newIndex.
     *
     * @param oldIndex the old module index
     * @param newIndex then new module index
     */
    public final void moveModule(int oldIndex, int newIndex) {
        if (oldIndex < 0 || oldIndex >= modules.size() ||
                newIndex < 0 || newIndex >= modules.size() ||
                oldIndex == newIndex) {
            return;
        }
        // The module is removed first, so newIndex applies to the shortened list. With A,B,C,
        // moving 0 to 2 leaves B,C, and index 2 is out of range, so A is appended: B,C,A. Moving 2
        // to 0 gives C,A,B.
        RenderModule module = modules.remove(oldIndex);
        insertModule(newIndex, module);
        saveModuleItems();
    }

    /**
     * Removes a child module from this {@link LayerModule}
     *
     * @param module the module to remove
     */
    public void removeModule(RenderModule module) {
        if (module != null  && modules.remove(module)) {
            saveModuleItems();
        }
    }

    /**
     * Get a reference to global propertyFields object
     *
     * @return globals object
     */
    @Override
    public final GlobalsContext getGlobals() {
        // The nearest layer implementing GlobalsContext, this one included, answers.
        if (this instanceof GlobalsContext) {
            return (GlobalsContext)this;
        }
        return super.getKContext().getGlobals();
    }

    /**
     * Asks the view to re layout.
     */
    protected final void requestViewLayout() {
        getView().requestLayout();
    }

    /**
     * Multiplies the current scale by the given factor
     */
    public void setScale(float scale) {
        if (scale < 0) {
            AppLogger.warn(LOG_TAG, "Invalid scaling amount: " + scale);
        }
        // Multiplies the stored value: 80 with a factor of 1.5 becomes 120. A negative factor is
        // logged and clamped to 0. The field follows once onDataChanged handles the key.
        setValue("config_scale_value", this.scale * Math.max(0, scale));
    }

    /**
     * Returns a reference to the KContext
     *
     * @return KContext
     */
    @Override
    public final KContext getKContext() {
        // Children use this layer as their KContext, which is how the location, time and scale
        // overrides reach them.
        return this;
    }

    /**
     * Delegated to the parent context
     */
    @Override
    public final boolean isPreview() {
        return super.getKContext().isPreview();
    }

    @Deprecated
    public boolean isEnabled() {
        return true;
    }

    /**
     * Determines if the {@link LayerModule} is visible at this time
     *
     * @return true, if it is visible
     */
    @Override
    public boolean isVisible() {
        // Both this layer's visibility mode and the base check must allow it.
        return visibleMode.isVisible(isInteractive()) && super.isVisible();
    }

    private boolean isInteractive() {
        return getKContext().getRenderState().hasRenderFlag(KContext.RenderFlag.INTERACTIVE);
    }

    /**
     * Traverse children modules to check if the time values need to be updated regardless
     * of visibility
     */
    @Override
    public final boolean hasTimeQueue() {
        // Only direct children are checked here; child layers cover their own children through
        // this same method.
        if (super.hasTimeQueue()) {
            return true;
        }
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).hasTimeQueue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the location information object
     */
    @Override
    public final LocationData getLocation() {
        // A null location is handled like DEFAULT.
        if (location != Location.DEFAULT && location != null) {
            return ((LocationBroker) getBroker(BrokerType.LOCATION)).getLocation(location.index());
        } else {
            return super.getKContext().getLocation();
        }
    }

    /**
     * Return the latest time this module or it's children have been last changed
     *
     * @return timestamp of last change (real time)
     */
    @Override
    public long lastModified() {
        long last = super.lastModified();
        for (RenderModule module : modules) {
            last = Math.max(last, module.lastModified());
        }
        return last;
    }

    /**
     * Returns a Broker
     *
     * @param type of broker
     * @return Broker instance
     */
    @Override
    public BaseBroker getBroker(BrokerType type) {
        return super.getKContext().getBroker(type);
    }

    @Override
    protected void getSettingsCopy(
            JsonWriter writer,
            Set<String> excludedKeys,
            @Nullable String uscId,
            boolean forComparison,
            boolean includeDeprecated,
            boolean restrictConfig) throws IOException {
        // Only a warning: the items are still written below, whatever excludedKeys says.
        if (excludedKeys.contains("viewgroup_items")) {
            AppLogger.warn(LOG_TAG, "Layer module has been asked to remove items!");
        }
        setNotifyDataChanges(false);
        writer.beginObject();

        // Save own attributes, items are written below
        Set<String> ownExcludedKeys = new HashSet<>(excludedKeys);
        // Both keys are left out of the own settings because this method writes them itself below,
        // as an array or as the compressed string.
        ownExcludedKeys.add("viewgroup_items");
        ownExcludedKeys.add("internal_readonly");
        RenderModuleSettingsWriter.writeSettings(
                getKContext(),
                getSettings(),
                writer,
                ownExcludedKeys,
                includeDeprecated,
                restrictConfig);

        // Save module items
        JsonWriter iwriter = writer;
        StringWriter swriter = null;
        // With a uscId, the children are written into a separate string, compressed with that id
        // and stored under "internal_readonly" instead of a plain "viewgroup_items" array.
        // Children always get a null uscId, so only this level is compressed.
        if (uscId != null) {
            swriter = new StringWriter();
            iwriter = new JsonWriter(swriter);
        } else {
            writer.name("viewgroup_items");
        }
        iwriter.beginArray();
        for (RenderModule module : modules) {
            module.getSettingsCopy(
                    iwriter,
                    excludedKeys,
                    null,
                    false,
                    includeDeprecated,
                    restrictConfig
            );
        }
        iwriter.endArray();
        if (uscId != null) {
            String settings = ConfigCompressor.compress(uscId, swriter.toString());
            writer.name("internal_readonly");
            writer.value(settings);
            // Closes only the temporary writer over the StringWriter; the caller's writer stays
            // open.
            iwriter.close();
        }

        writer.endObject();
        setNotifyDataChanges(true);
    }

    /**
     * Return a quick description of this module
     *
     * @return short description of this module
     */
    @Override
    public String getSummary() {
        StringBuilder text = new StringBuilder();
        // Children summaries joined by ", "; an empty string when there are no children.
        for (int i = 0; i < modules.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(modules.get(i).getSummary());
        }
        return text.toString();
    }

    /**
     * Set the current {@link RenderModule} being processed.
     *
     * @param parentModule the current module being processed, or null if it has finished processing
     */
    public final void setParentModule(@Nullable RenderModule parentModule) {
        this.parentModule = parentModule;
    }

    /**
     * Creates the list holding the children modules.
     */
    @Override
    protected void onCreateView() {
        modules = new LinkedList<>();
    }

    /**
     * Default handler for changing properties that share a common prefix.
     */
    @Override
    protected boolean onDataChanged(String key) {
        if (key.startsWith("config_")) {
            View view = getView();
            // Rotation keys are applied only with a rotatable view; otherwise they fall through
            // and return false.
            if (hasRotationView()) {
                if (key.equals("config_rotate_mode")) {
                    ((FxTarget) view).getRotationHelper().setRotate(getEnum(Rotate.class, key));
                    return true;
                }
                if (key.equals("config_rotate_offset")) {
                    ((FxTarget) view).getRotationHelper().setAngle(getFloat(key));
                    return true;
                }
                if (key.equals("config_rotate_radius")) {
                    ((FxTarget) view).getRotationHelper().setDistance(getSize(key));
                    return true;
                }
            }
            if (key.equals("config_scale_value")) {
                float scaleValue = getFloat(key);
                // An unchanged value returns false and does not trigger scalingChanged; a negative
                // value is logged and clamped to 0.
                if (this.scale != scaleValue) {
                    if (scaleValue < 0) {
                        AppLogger.warn(LOG_TAG, "Invalid scaling value: " + scaleValue);
                    }
                    this.scale = Math.max(0, scaleValue);
                    scalingChanged();
                    return true;
                }
                return false;
            } else if (key.equals("config_location")) {
                this.location = getEnum(Location.class, "config_location");
                // Makes the next onUpdate push ALL_FLAGS to the children.
                this.locationChanged = true;
                updateDateTimeZone();
                return true;
            } else if (key.equals("config_tz")) {
                this.timeZone = loadTimeZone();
                updateDateTimeZone();
                return false;
            } else if (key.equals("config_visible")) {
                this.visibleMode = getEnum(VisibleMode.class, key);
                getView().setVisibility(this.visibleMode.getViewVisibility(isInteractive()));
            } else if (key.equals("config_fx") && view instanceof TileTarget) {
                ((TileTarget) view).setFxMode(getEnum(LayerFx.class, key));
            } else if (key.equals("config_fx_fcolor") && view instanceof TileTarget) {
                ((TileTarget) view).setFxFgColor(getColor(getString(key), Color.BLACK));
            } else if (key.equals("config_fx_bcolor") && view instanceof TileTarget) {
                ((TileTarget) view).setFxBgColor(getColor(getString(key), Color.TRANSPARENT));
            } else if (key.equals("config_fx_radius") && view instanceof TileTarget) {
                ((TileTarget) view).setFxBlurRadius(getScalingSensitiveFloat(key));
                return true;
            } else if (key.equals("config_fx_angle") && view instanceof TileTarget) {
                ((TileTarget) view).setFxShadowAngle(getFloat(key));
            } else if (key.equals("config_fx_dist") && view instanceof TileTarget) {
                ((TileTarget) view).setFxShadowDistance(getSize(key));
                return true;
            } else if (key.equals("config_fx_shader_intensity") && view instanceof TileTarget) {
                ((TileTarget) view).setFxShaderIntensity(getFloat(key));
            } else if (key.equals("config_fx_shader_param") && view instanceof TileTarget) {
                ((TileTarget) view).setFxShaderParam(getFloat(key));
            } else if (key.equals("config_fx_shader_param2") && view instanceof TileTarget) {
                ((TileTarget) view).setFxShaderParam2(getFloat(key));
            }
            return false;
        }
        // An items change rebuilds the child views only once the list exists; during construction
        // the constructor does that itself.
        if (key.equals("viewgroup_items")) {
            if (this.modules != null) {
                refreshChildViews();
                markUsedFlagsAsDirty();
            }
            return true;
        }
        return false;
    }

    @Override
    @CallSuper
    protected void onFillUsedFlags(@NonNull ContentFlags flags,
                                   @NonNull FeatureFlags featureFlags,
                                   Set<String> includeOnly,
                                   @NonNull PresetRequirements requirements) {
        if (visibleMode != VisibleMode.ALWAYS) {
            flags.addFlags(ContentFlags.FLAG_VISIBILITY);
        }

        if (hasRotationView()) {
            ((FxTarget) getView()).getRotationHelper().applyFlags(flags, featureFlags);
        }

        if (modules != null) {
            for (int i = 0, n=modules.size(); i < n; ++i) {
                modules.get(i).fillFlags(flags, featureFlags, includeOnly, requirements);
            }
        }

        // A shader effect adds an AGSL hardware requirement with an empty set.
        if (hasPreference("config_fx") && getEnum(LayerFx.class, "config_fx").isShader()) {
            requirements.addRequirements(ValidationRequirementSet.empty()
                    .withAgslHardware(Collections.EMPTY_SET));
        }
    }

    @Override
    protected void onGetResources(List<KFile> list, boolean absolute) {
        super.onGetResources(list, absolute);

        for (RenderModule module : modules) {
            // Each child's resources are gathered separately so that relative files can be
            // resolved here when absolute is true. Null entries are dropped, and files that cannot
            // be resolved are logged and dropped.
            List<KFile> rlist = new ArrayList<>();
            module.onGetResources(rlist, absolute);
            for (KFile file : rlist) {
                if (file == null) {
                    continue;
                }
                if (file.isRelative() && absolute) {
                    KFile finalFile = file.findContainingArchive(getContext(),
                            getRenderState().getVariant(),
                            getFileManager().getDefaultFile());
                    if (finalFile != null) {
                        list.add(finalFile);
                    } else {
                        AppLogger.warn(LOG_TAG, "Unable to find absolute path for: " + file);
                    }
                } else {
                    list.add(file);
                }
            }
        }
    }

    /**
     * Calls onGlobalChanged for every module
     */
    @Override
    @CallSuper
    protected void onGlobalChanged(@NonNull String globalId) {
        super.onGlobalChanged(globalId);
        synchronized (this) {
            for (int i = 0; i < modules.size(); i++) {
                // While a child is being processed it is the parentModule, so a "/." query made by
                // that child resolves to it.
                setParentModule(modules.get(i));
                modules.get(i).onGlobalChanged(globalId);
            }
            setParentModule(null);
        }
    }

    /**
     * Calls scalingChanged for every module
     */
    @Override
    protected void onScalingChanged() {
        // Shadow distance and rotation radius are sizes and depend on scaling, so they are read
        // again.
        if ((getView() instanceof TileTarget) && hasPreference("config_fx_dist")) {
            ((TileTarget) getView()).setFxShadowDistance(getSize("config_fx_dist"));
        }
        if (hasRotationView() && hasPreference("config_rotate_radius")) {
            ((FxTarget) getView()).getRotationHelper().setDistance(getSize("config_rotate_radius"));
        }
        synchronized (this) {
            for (int i = 0; i < modules.size(); i++) {
                setParentModule(modules.get(i));
                modules.get(i).scalingChanged();
            }
            setParentModule(null);
        }
    }

    /**
     * Delegates onTouch to every nested module, topmost first
     */
    @Nullable
    @Override
    public TouchEvent[] onTouch(
            RectF screenRect,
            Rect selfRect,
            int touchX,
            int touchY,
            RootLayout backgroundEffectView,
            TouchType type) {
        // An invisible layer or a miss on its bounds returns null without asking any child.
        if (!isVisible()) {
            return null;
        }

        if (!checkHit(screenRect, selfRect, touchX, touchY, backgroundEffectView)) {
            return null;
        }

        synchronized (this) {
            // Topmost child first. The first child that returns a non-empty array ends the search,
            // and this layer's own events are then not considered.
            for (int i = modules.size() - 1; i >= 0; i--) {
                RenderModule module = modules.get(i);
                setParentModule(module);
                TouchEvent[] touchEvent = module.onTouch(screenRect, selfRect, touchX, touchY, backgroundEffectView, type);
                if (touchEvent != null && touchEvent.length > 0) {
                    setParentModule(null);
                    return touchEvent;
                }
            }
            setParentModule(null);
        }

        // If this module can do something return it too
        List<TouchEvent> touchEvents = getTouchEvents();
        if (touchEvents != null && !touchEvents.isEmpty()) {
            List<TouchEvent> returnTouchEvents = new ArrayList<>();
            for (TouchEvent event : touchEvents) {
                if (event.hasAction() && event.getType() == type) {
                    returnTouchEvents.add(event);
                }
            }
            if (!returnTouchEvents.isEmpty()) {
                return returnTouchEvents.toArray(new TouchEvent[returnTouchEvents.size()]);
            }
        }
        return null;
    }

    @Override
    @CallSuper
    protected boolean onUpdate(@NonNull ContentFlags updateFlags) {
        if (updateFlags.hasFlags(ContentFlags.FLAG_TIMEZONE)) {
            this.location = getEnum(Location.class, "config_location");
            this.timeZone = loadTimeZone();
        }

        // The time is computed before the children update, so they read the overridden time
        // through getTime.
        updateDateTimeZone();

        int visibleResult = visibleMode.getViewVisibility(isInteractive());
        boolean childChanged = false;
        // A visibility change counts as a change even when no child changed.
        if (getView().getVisibility() != visibleResult) {
            getView().setVisibility(visibleResult);
            // This will force an update of the item, since visibility has changed.
            childChanged = true;
        }

        if (modules != null && !hasFeature(8)) {
            synchronized (this) {
                ContentFlags childFlags;
                if (itemsDirty) {
                    itemsDirty = false;
                    // A fresh copy, so the extra flag is not added to the caller's updateFlags
                    // object; the flag goes out only on the first update after the child list
                    // changed.
                    childFlags = new ContentFlags();
                    childFlags.addAll(updateFlags);
                    childFlags.addFlags(ContentFlags.FLAG_BIT_24);
                } else {
                    childFlags = updateFlags;
                }
                for (int i = 0; i < modules.size(); i++) {
                    RenderModule module = modules.get(i);
                    setParentModule(module);
                    if (locationChanged) {
                        // update() is called before the || so every child is updated; with the
                        // operands swapped, the short-circuit would skip the remaining children
                        // once one had changed.
                        childChanged = module.update(ContentFlags.ALL) || childChanged;
                    } else {
                        childChanged = module.update(childFlags) || childChanged;
                    }
                }
                locationChanged = false;
                setParentModule(null);
            }
        }

        // If rotate, invalidate
        if (!childChanged && hasRotationView()) {
            childChanged = ((FxTarget) getView()).getRotationHelper().checkNeedsUpdate(updateFlags)
                    || childChanged;
        }

        if (childChanged && getView() instanceof TileTarget) {
            ((TileTarget) getView()).resetFxState();
        }

        return childChanged;
    }

    /**
     * Search and replace in own settings and children.
     */
    @Override
    public int searchAndReplace(String search, String replace, EnumSet<TextReplaceOptions> flags) {
        int amount = super.searchAndReplace(search, replace, flags);
        // Returns the total number of replacements in this layer and all its descendants.
        for (RenderModule module : modules) {
            amount += module.searchAndReplace(search, replace, flags);
        }
        return amount;
    }

    /**
     * Calls invalidate on each KContext child
     */
    @Override
    public void invalidate() {
        // Only child modules that are themselves KContext are invalidated; this layer does nothing
        // of its own here.
        for (RenderModule module : modules) {
            if (module instanceof KContext) {
                ((KContext) module).invalidate();
            }
        }
    }

    /**
     * Upgrades own settings and every child module
     */
    @Override
    public void upgrade(int fromVersion) {
        super.upgrade(fromVersion);
        // Converts modules scale mode to new scaling system.
        if (fromVersion < 5) {
            // Before version 5, any scale mode except PROPORTIONAL (any case), including a missing
            // one, resets the scale to 100 percent.
            String value = JsonUtils.getString(getSettings(), "config_scale_mode");
            if (value == null || !value.equalsIgnoreCase("PROPORTIONAL")) {
                setValue("config_scale_value", 100);
            }
        }
        if (modules != null) {
            synchronized (this) {
                for (RenderModule module : modules) {
                    setParentModule(module);
                    module.upgrade(fromVersion);
                }
                setParentModule(null);
            }
        }
    }

    /**
     * Convenience method to get the render state
     */
    @Override
    public final RenderState getRenderState() {
        return super.getKContext().getRenderState();
    }

    /**
     * If it has any sort of time override, return it
     */
    @Override
    public final DateTime getTime() {
        // The cache is used only while an override is set and a time has been computed.
        return ((location != Location.DEFAULT || timeZone != null) && cachedDateTime != null) ?
                cachedDateTime : super.getKContext().getTime();
    }

}
