/*
 * Keeps one shared render context for the editor preview. It holds the render state (size, scale,
 * page counts), the current preset, a file loader built on first use and a cache of modules looked
 * up by id. The first getInstance call creates it, and later calls return that instance and ignore
 * their context. Replacing the preset detaches the old root's listeners and clears the module
 * cache, so lookups stop returning old modules. Location falls back to mock data, and the time can
 * be pinned to a fixed value for previews.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.WeakHashMap;

import org.joda.time.DateTime;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.FileResourceLoader;
import org.lansaza.lib.KContext;
import org.lansaza.lib.brokers.BaseBroker;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.MockLocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.DisplayUtils;

/**
 * {@link KContext} used to render presets in the editor and its preview.
 */
public class EditorContext implements KContext {

    /**
     * Created by the first getInstance call and kept in this static field afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private static EditorContext instance = null;

    private final Context context;
    private final RenderState renderOptions;
    private final LocationData mockLocation;
    /**
     * Keys are held weakly, so entries can drop once their id strings are no longer referenced
     * elsewhere.
     */
    private final WeakHashMap<String, RenderModule> moduleCache;

    private boolean usePreviewTime = false;
    private DateTime currentTime;
    private Preset preset;
    private FileResourceLoader renderContext;

    private EditorContext(@NonNull Context context) {
        this.renderOptions = new RenderState();
        this.mockLocation = new MockLocationData();
        this.moduleCache = new WeakHashMap<>();
        this.currentTime = new DateTime();
        // The context must be set before initRenderOptions, which reads it through getContext, and
        // before the preset receives this context.
        this.context = KContext.from(context);
        initRenderOptions();
        this.preset = new Preset(this);
    }

    private AppSettings getGlobalSettings() {
        return AppSettings.getInstance(context);
    }

    /**
     * True once the editor process has made its context.
     */
    public static boolean isAvailable() {
        return instance != null;
    }

    /**
     * True once the preview has a render size and a preset.
     */
    public synchronized boolean isReady() {
        // A preset alone is not enough; the render state also needs a positive width.
        return preset != null && renderOptions.getWidth() > 0;
    }

    public static EditorContext getInstance(Context context) {
        if (instance == null) {
            instance = new EditorContext(context);
        }
        return instance;
    }


    @Override
    public FileResourceLoader getFileManager() {
        if (renderContext == null) {
            renderContext = new FileResourceLoader.Builder(
                    context,
                    getRenderState().getVariant())
                    .withPath(getGlobalSettings().getArchive(getRenderState()))
                    .build();
        }
        return renderContext;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public double scaleDimension(double input) {
        // Combines a global multiplier with the render scale; for example, multiplier 2 and scale
        // 0.5 return the input unchanged.
        return org.lansaza.config.AppSettings.DEFAULT.getInstance(getContext()).getKpiMultiplier() * input * renderOptions.getScale();
    }

    @Override
    @Nullable
    public synchronized RenderModule getModule(String moduleId) {
        if (preset == null) {
            return null;
        }
        if (moduleId == null || preset.getRootModule() == null) {
            return preset.getRootModule();
        }
        if (moduleCache.containsKey(moduleId)) {
            RenderModule ret = moduleCache.get(moduleId);
            if (ret != null) {
                return ret;
            }
        }
        RenderModule ret = preset.getRootModule().findModuleById(moduleId);
        if (ret != null) {
            moduleCache.put(moduleId, ret);
        }
        return ret;
    }

    @NonNull
    public synchronized Preset getPreset() {
        return preset;
    }

    @Override
    public GlobalsContext getGlobals() {
        return null;
    }

    @Override
    public RenderState getRenderState() {
        return renderOptions;
    }

    @Override
    public LocationData getLocation() {
        // The LOCATION broker is cast to LocationBroker; when slot 0 lacks complete data the mock
        // location is returned instead.
        final LocationBroker service = (LocationBroker) getBroker(BrokerType.LOCATION);
        LocationData data = service.getLocation(0);
        if (data.hasCompleteData()) {
            return data;
        }
        return mockLocation;
    }

    @Override
    public DateTime getTime() {
        return currentTime;
    }

    public void initRenderOptions() {
        final AppSettings settings = AppSettings.getInstance(getContext());
        // The screen size is fitted to the chosen preview ratio and then halved; for example a
        // fitted 1080x1920 becomes 540x960, and multi-process mode also halves the scale.
        Point size = EditorPrefs.getInstance(getContext()).getPreviewRatio()
                .fitToRatio(new Point(DisplayUtils.fetchScreenSize(context, true)));
        renderOptions.updateSize(size.x / 2, size.y / 2);
        if (AppEnvironment.isMultiProcess()) {
            renderOptions.setScale(0.5f);
        }
        renderOptions.setPageCounts(settings.getScreenCount(), settings.getScreenYCount());
        renderOptions.setInstanceId(0);
        renderOptions.setVariantId(0);
    }

    protected synchronized void setRenderContext(FileResourceLoader ctx) {
        renderContext = ctx;
    }

    @Override
    public boolean isPreview() {
        return true;
    }

    protected synchronized void setPreset(Preset preset) {
        // Listeners on the old root are removed before the swap, and the cache is cleared
        // afterwards, so ids stop resolving to the old preset's modules.
        if (this.preset != null && this.preset.getRootModule() != null) {
            this.preset.getRootModule().removeOnDataChangeListeners();
        }
        this.preset = preset;
        moduleCache.clear();
    }

    public void setUsePreviewTime(boolean usePreviewTime) {
        this.usePreviewTime = usePreviewTime;
        // The time is pinned to 15:50:30 of the current day whatever the flag is; getCurrentTime
        // keeps that value only while the flag is true, and getTime returns the stored value
        // without refreshing it.
        currentTime = new DateTime().withHourOfDay(15).withMinuteOfHour(50).withSecondOfMinute(30);
    }

    public DateTime getCurrentTime() {
        // With preview time off, every call replaces the stored value with the current time.
        if (!usePreviewTime || currentTime == null) {
            currentTime = new DateTime();
        }
        return currentTime;
    }

    @Override
    public BaseBroker getBroker(BrokerType type) {
        return BrokerManager
                .getInstance(context)
                .getService(type);
    }

    @Override
    public void invalidate() {
        // Clears the file loader's cache and invalidates the root module; the renderContext field
        // is left as it is.
        FileResourceLoader.clearCache();
        if (preset != null) {
            LayerModule layerModule = preset.getRootModule();
            if (layerModule != null) {
                layerModule.invalidate();
            }
        }
    }
}
