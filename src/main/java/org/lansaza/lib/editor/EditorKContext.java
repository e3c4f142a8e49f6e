/*
 * Provides the editor's process-wide rendering context. One lazily created instance holds the
 * application context, a half-scale render size derived from the screen and the preview ratio, the
 * current preset and a per-id module cache. findModule checks that cache before searching the
 * preset's root module. setPreset clears the cache and removes data listeners from the old root.
 * Location comes from the location broker, with mock data used whenever the broker's reading is
 * invalid.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;

import java.util.WeakHashMap;

import k.c.a.b_2;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBroker;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.MockLocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ScreenUtils;

/**
 * Implementation of {@link KContext} used by the editor
 */
public class EditorKContext implements KContext {

    /**
     * The instance stores only context.getApplicationContext(), taken in the constructor, and no
     * other context.
     */
    @SuppressLint("StaticFieldLeak")
    private static EditorKContext instance;
    private final Context appContext;
    private final RenderInfo renderInfo;
    private final LocationData fallbackLocation;
    /**
     * Weak keys let id strings be collected; findModule treats a null value as a miss and searches
     * the tree again.
     */
    private final WeakHashMap<String, RenderModule> moduleCache;
    private KFileManager fileManager;
    private Preset preset;
    private b_2 buffer;
    /**
     * While this is false, getBuffer replaces the held value with a new b_2 on every call.
     */
    private boolean preserveState = false;

    /**
     * Render info is filled in before the Preset is constructed with this context.
     */
    private EditorKContext(Context context) {
        renderInfo = new RenderInfo();
        fallbackLocation = new MockLocationData();
        moduleCache = new WeakHashMap<>();
        buffer = new b_2();
        appContext = context.getApplicationContext();
        initRenderInfo();
        preset = new Preset(this);
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static EditorKContext getInstance(Context context) {
        if (instance == null) {
            instance = new EditorKContext(context);
        }
        return instance;
    }

    private KConfig getConfig() {
        return KConfig.getInstance(appContext);
    }

    @Override
    public void invalidateCache() {
        KFileManager.clearCache();
        if (preset != null) {
            LayerModule layerPresetModule = preset.getRootModule();
            if (layerPresetModule != null) {
                layerPresetModule.invalidateCache();
            }
        }
    }

    @Override
    public RenderInfo getRenderInfo() {
        return renderInfo;
    }

    @Override
    public b_2 getCurrentBuffer() {
        return buffer;
    }

    @Override
    public KFileManager getFileManager() {
        // Built on first use from the render-info settings at that moment; setFileManager can
        // replace it.
        if (fileManager == null) {
            fileManager = new KFileManager(appContext, getConfig().getRenderInfoSettings(getRenderInfo()));
        }
        return fileManager;
    }

    @Override
    public LocationData getLocation() {
        LocationData location = ((LocationBroker) getBroker(BrokerType.LOCATION)).getLocation(0);
        if (location.isValid()) {
            return location;
        } else {
            return fallbackLocation;
        }
    }

    public synchronized Preset getPreset() {
        return preset;
    }

    public void initRenderInfo() {
        KConfig config = KConfig.getInstance(getAppContext());
        KEditorConfig editorConfig = KEditorConfig.getInstance(getAppContext());

        Point realScreenSize = ScreenUtils.getRealScreenSize(appContext, true);
        // Example: a 1080x2160 screen under a ratio that leaves it unchanged gives a 540x1080
        // render size at scale 0.5, and integer division drops any odd pixel.
        Point previewSize = editorConfig.getPreviewRatio().applyTo(new Point(realScreenSize));
        renderInfo.setSize(previewSize.x / 2, previewSize.y / 2);
        renderInfo.setScale(0.5f);
        renderInfo.setScreens(config.getScreenCount(), config.getScreenYCount());
        renderInfo.setCurrentScreenX(0);
        renderInfo.setCurrentScreenY(0);
    }

    public b_2 getBuffer() {
        // The same object is returned only while preserveState is true, and setPreserveState seeds
        // it with a configured b_2.
        if (!preserveState || buffer == null) {
            buffer = new b_2();
        }
        return buffer;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public synchronized RenderModule findModule(String moduleId) {
        if (preset == null) {
            return null;
        }
        // A null id, or a preset with no root yet, returns the root itself, which may be null.
        if (moduleId == null || preset.getRootModule() == null) {
            return preset.getRootModule();
        }
        if (moduleCache.containsKey(moduleId)) {
            RenderModule module = moduleCache.get(moduleId);
            if (module != null) {
                return module;
            }
        }
        RenderModule module = preset.getRootModule().findModuleById(moduleId);
        if (module != null) {
            moduleCache.put(moduleId, module);
        }
        return module;
    }

    @Override
    public KBroker getBroker(BrokerType type) {
        return KBrokerManager.getInstance(appContext).getBroker(type);
    }

    @Override
    public double scaleUnits(double dp) {
        // Example: dp 10 on a device whose smallest screen size is 1440, at scale 0.5, gives 10 ×
        // 2 × 0.5 = 10.
        return dp * (ScreenUtils.getSmallestScreenSize(getAppContext()) / 720d) * renderInfo.getScale();
    }

    public void setPreserveState(boolean preserveState) {
        this.preserveState = preserveState;
        buffer = new b_2()
                .j(15)
                .l(50)
                .n(30);
    }

    protected synchronized void setFileManager(KFileManager fileManager) {
        this.fileManager = fileManager;
    }

    protected synchronized void setPreset(Preset preset) {
        // Listeners come off the outgoing root, and the cache is cleared because the modules in it
        // belong to the old preset.
        if (this.preset != null && this.preset.getRootModule() != null) {
            this.preset.getRootModule().removeOnDataChangeListeners();
        }
        this.preset = preset;
        this.moduleCache.clear();

    }

    @Override
    public GlobalsContext getGlobalsContext() {
        return null;
    }

    @Override
    public boolean isEditor() {
        return true;
    }
}
