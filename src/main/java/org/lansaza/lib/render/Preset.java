package org.lansaza.lib.render;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.GlobalSettings;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.kvdb.KVStoreCache;
import org.lansaza.kvdb.KvdbManager;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.FileResourceLoader;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.preset.validation.RequirementReason;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.options.GlobalPersistenceMode;
import org.lansaza.lib.utils.AnalyticsTracker;
import org.lansaza.lib.utils.BitmapUtils;
import org.lansaza.lib.utils.JsonUtils;

import resources.R;

/**
 * Preset configuration. Operations to read a preset file and deserialize modules are done here.
 */
public class Preset {
    /**
     * Broadcast action sent by save() so receivers in this package reload the stored preset.
     */
    public static final String ACTION_RELOAD = "org.lansaza.actions.RELOAD";
    public static final String EXTRA_PRESET_ARCHIVE = "org.lansaza.extra.PRESET_ARCHIVE";
    public static final String EXTRA_PRESET_EXTERNAL_LOAD = "org.lansaza.extra.PRESET_EXTERNAL_LOAD";
    
    public static final String ACTION_REFRESH = "org.lansaza.actions.REFRESH";
    public static final String EXTRA_UPDATE_FLAGS = "org.lansaza.extra.UPDATE_FLAGS";
    public static final String EXTRA_UPDATE_TAG = "org.lansaza.extra.UPDATE_TAG";
    public static final String EXTRA_NOTIFICATION_ID = "org.lansaza.extra.notificationId";
    protected static final String PRESET_ROOT_KEY = "preset_root";
    protected static final String PRESET_INFO_KEY = "preset_info";
    /**
     * Presets whose stored version is lower than this are upgraded right after inflation in
     * loadStream.
     */
    protected static final int CURRENT_VERSION = 17;

    private static final String TAG = AppLogger.tagFor(Preset.class);

    private PresetInfo mPresetInfo;
    private RootLayerModule mRootModule = null;

    /**
     * Create a new preset from the empty preset resource
     * @param ctx the Kontext
     */
    @WorkerThread
    public Preset(KContext ctx) {
        AppLogger.info(TAG, "Loading new preset");
        String empty = ctx.getContext().getString(R.string.preset_empty);
        // The empty preset resource is encoded as UTF-8 and goes through the same loading path as
        // a file.
        loadStream(ctx, new ByteArrayInputStream(empty.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Persist the given globals modules states
     */
    private static void persistGlobals(@NonNull Context context,
                                       @NonNull RootLayerModule module,
                                       @NonNull GlobalPersistenceMode mode) {
        // NEVER skips persistence entirely. Any other mode persists at least the globals that have
        // a positive expiry.
        if (mode == GlobalPersistenceMode.NEVER) {
            return;
        }
        LinkedList<GlobalsLayerModule> modules = new LinkedList<>(module.getModulesOfType(GlobalsLayerModule.class));
        // The root is appended last, so its globals are written after those of nested globals
        // layers.
        modules.add(module);
        modules.forEach((GlobalsLayerModule m) -> {
            // The state is looked up by the root module id, so the globals of every layer are
            // written into that one state.
            KVStoreCache state = new KvdbManager(context).getStoreCache(module.getId());
            Arrays.stream(m.getGlobalVars()).forEach(global -> {
                long expiry = global.getExpiry();
                // Globals with a positive expiry are kept in any mode other than NEVER. Globals
                // without one are kept only in ALWAYS mode.
                if (expiry > 0 || mode == GlobalPersistenceMode.ALWAYS) {
                    String key = global.getKey();
                    Object value = global.getValue(m);
                    // Null values are skipped, so a global with no value leaves any stored entry
                    // untouched.
                    if (value != null) {
                        global.getKey();
                        state.setValue(key, value.toString());
                    }
                }
            });
        });
    }

    /**
     * Store some resource meta in to the disk store
     */
    private void refreshResourceSet() {
        KFile[] images = mRootModule.getResources(false);
        // A set is used, so two resources with the same provider file name are stored once.
        Set<String> imageNames = new HashSet<>();
        for (KFile file : images) {
            imageNames.add(file.toProviderFile().getBaseName());
        }
        // Save resource list
        mRootModule.getKContext()
                .getFileManager()
                .getStorage()
                .cleanByFileNameWithNoExtension(mRootModule.getKContext().getContext(), imageNames);
    }

    @NonNull
    private static Intent createReloadIntent(Context ctx, String presetName, KContext.RenderState renderState) {
        Intent intent = new Intent();
        // The package is set, so the reload broadcast reaches only this app's receivers.
        intent.setPackage(ctx.getPackageName());
        intent.setAction(ACTION_RELOAD);
        intent.putExtra(EXTRA_UPDATE_TAG, TAG);
        intent.putExtra(EXTRA_PRESET_ARCHIVE, presetName);
        // An instance id of 0 means unset. A notification space's id goes out as the notification
        // id, any other as the widget id.
        if (renderState.getInstanceId() != 0) {
            intent.putExtra(renderState.getVariant().getPresetVariant().equals(PresetVariant.notification())
                    ? EXTRA_NOTIFICATION_ID : "org.lansaza.extra.widgetId", renderState.getInstanceId());
        }
        return intent;
    }

    /**
     * Create a new preset
     */
    @WorkerThread
    public Preset(KContext ctx, FileResourceLoader resourceLoader, @NonNull KFile path) throws IOException {
        AppLogger.info(TAG, "Loading preset from: " + path.getUrl() + ", thread: " + Thread.currentThread()
                .getName());
        // The variant derived from the URI decides which file names hold the preset JSON and the
        // preview image.
        PresetVariant variant = PresetVariant.fromPath(path.getUrl());
        InputStream in = resourceLoader.openStream(variant.getEntryName());
        // loadStream closes this stream through its reader.
        loadStream(ctx, in);
        // When the preset has no size info and the screen size is variable,
        // take the size from the bounds of the preview image
        if (mPresetInfo != null && (mPresetInfo.getWidth() == 0 || mPresetInfo.getHeight() == 0) && AppEnvironment.getEnvType().hasVariableScreenSize()) {
            Rect bounds = new Rect();
            in = resourceLoader.openStream(variant.getDisplayExtra(ctx.getContext()));
            if (BitmapUtils.readBitmapBounds(in, bounds)) {
                // Only the bitmap bounds are decoded. When they cannot be read, the size stays at
                // 0.
                mPresetInfo = mPresetInfo.withSize(bounds.width(), bounds.height());
            }
        }
    }

    /**
     * Create a new preset from the given stream
     * @param ctx the Kontext
     */
    @WorkerThread
    public Preset(KContext ctx, InputStream in) {
        loadStream(ctx, in);
    }

    /**
     * Create a new preset from the given JSON content
     * @param ctx the Kontext
     */
    @WorkerThread
    public Preset(KContext ctx, String content) {
        // The string is encoded with the platform default charset, unlike the UTF-8 encoding used
        // for the empty preset.
        loadStream(ctx, IOUtils.toInputStream(content, Charset.defaultCharset()));
    }

    /**
     * Reads the given {@code InputStream} and creates a {@link RootLayerModule} instance
     *
     * @param ctx the app context for the module
     * @param in  an InputStream that represents the preset
     */
    @WorkerThread
    private void loadStream(KContext ctx, InputStream in) {
        // A null stream falls through to the default preset below.
        if (in != null) {
            Reader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                JsonObject json = AppEnvironment.getGson().fromJson(reader, JsonElement.class)
                        .getAsJsonObject();
                // A missing preset_info object throws here and lands in the catch block, which
                // leads to the default preset.
                mPresetInfo = PresetInfo.fromJson(json.getAsJsonObject(PRESET_INFO_KEY).toString());
                if (mPresetInfo == null) {
                    mPresetInfo = new PresetInfo("Unknown").withVersion(CURRENT_VERSION);
                }
                json = json.getAsJsonObject(PRESET_ROOT_KEY);
                // Forces the inflater to build a RootLayerModule, which the cast below depends on.
                json.addProperty("internal_type", "RootLayerModule");

                RenderModuleInflater inflater = new RenderModuleInflater(ctx);
                mRootModule = (RootLayerModule) inflater
                        .withParent(null)
                        .withConfig(json)
                        .withInfo(mPresetInfo)
                        .inflate();
                // The upgrade runs after inflation and uses the version stored in the file, not
                // CURRENT_VERSION.
                if (mPresetInfo.getVersion() < CURRENT_VERSION) {
                    AppLogger.infoFormat(TAG, "Upgrading: v%d => v%d", mPresetInfo.getVersion(), CURRENT_VERSION);
                    if (mRootModule != null) {
                        mRootModule.upgrade(mPresetInfo.getVersion());
                    }
                }
            } catch (Exception ex) {
                // Any parse or inflate failure is only logged. mRootModule stays null and is
                // replaced by the default preset.
                AppLogger.errorWithException(TAG, "Unable to read preset", ex);
            } finally {
                if (reader != null) {
                    try {
                        // Closing the reader also closes the underlying stream.
                        reader.close();
                    } catch (Exception ex) {
                        // ignored
                    }
                }
            }
        }
        // After this block mRootModule is never null, so later callers such as save() rely on it.
        // This also replaces any PresetInfo read before a failure.
        if (mRootModule == null) {
            String def = ctx.getContext().getString(R.string.preset_default);
            JsonObject root = AppEnvironment.getGson().fromJson(def, JsonElement.class).getAsJsonObject();
            mPresetInfo = new PresetInfo("").withVersion(CURRENT_VERSION);
            mRootModule = new RootLayerModule(ctx, null, root, mPresetInfo);
        }
        // Flags must be computed before getUpdateFlags() is read for the log line.
        mRootModule.fillFlags(null, null, null, null);
        AppLogger.info(TAG, "RootModule created: " + getUpdateFlags());
    }

    /**
     * Inject a Komponent into the given module
     *
     * @param ctx      app ctx
     * @param path     file path of the Komponent to inject
     * @param envelope the module within which the Komponent is appended as internal module
     */
    public static void injectKomponent(Context ctx, KFile path, LayerModule envelope) throws PresetException {
        // Every failure, including a malformed file, is rethrown as a PresetException carrying
        // only the message.
        try {
            AnalyticsTracker.getInstance(ctx)
                    .logPresetLoad(KEnvType.KOMPONENT.getExtension(), path);
            FileResourceLoader loader = new FileResourceLoader.Builder(ctx, envelope.getKContext().getRenderState()
                    .getVariant())
                    .withFile(path)
                    .build();
            String content = loader.readText(PresetVariant.getKomponents().getEntryName());
            JsonObject fullJson = AppEnvironment.getGson().fromJson(content, JsonElement.class).getAsJsonObject();
            JsonElement presetInfoJson = JsonUtils.getObject(fullJson, PRESET_INFO_KEY);
            PresetInfo presetInfo = PresetInfo.Companion.fromJson(presetInfoJson.toString());
            JsonObject root = JsonUtils.getObject(fullJson, PRESET_ROOT_KEY);
            // A Komponent without a preset_root is ignored silently, and nothing is appended.
            if (root != null) {
                // The source archive URI is recorded on the module. The id stored in the file is
                // dropped before the module is built.
                root.addProperty("internal_archive", path.getUrl());
                root.remove("internal_id");
                FlowsLayerModule module = new KomponentModule(envelope, envelope, root);
                // Without PresetInfo no upgrade runs, and the JSON is used as stored.
                if (presetInfo != null) {
                    module.upgrade(presetInfo.getVersion());
                }
                envelope.appendModule(module);
            }
        } catch (Exception ex) {
            throw new PresetException(ex.getMessage());
        }
    }

    /**
     * Returns the {@link PresetInfo} object for this preset
     * @return the {@link PresetInfo} object for this preset
     */
    public PresetInfo getPresetInfo() {
        return mPresetInfo;
    }

    /**
     * Returns the required {@link FeatureFlags} by this preset
     * @return the required {@link FeatureFlags} by this preset
     */
    public FeatureFlags getFeatureFlags() {
        return mRootModule != null ? mRootModule.getFeatureFlags() : new FeatureFlags();
    }

    /**
     * Returns the update flags by this preset
     * @return the update flags by this preset
     */
    public ContentFlags getUpdateFlags() {
        return mRootModule != null ? mRootModule.getUpdateFlags() : new ContentFlags();
    }

    /**
     * Return the master {@link RootLayerModule} generated for this preset
     * @return the master {@link RootLayerModule} generated for this preset
     */
    public RootLayerModule getRootModule() {
        return mRootModule;
    }

    /**
     * Gets the requirements to show this preset in the Preset Browser
     * @return the requirement set
     */
    public ValidationRequirementSet getValidationRequirements() {
        ValidationRequirementSet set = (mRootModule != null)
                ? mRootModule.getValidationRequirements()
                : new ValidationRequirementSet();

        // Each build variant adds its own requirements on top of those collected from the modules.
        PresetVariant variant = BuildEnv.getVariant();
        if (variant.equals(PresetVariant.getWallpapers())) {
            set = set.withLiveWallpaper();
        } else if (variant.equals(PresetVariant.getLockscreens())) {
            set = set.withDrawOverlays()
                    .withPostNotifications()
                    .withReason(RequirementReason.generic("Lock screen needs to know when to show up"));
        } else if (variant.equals(PresetVariant.getWidgets())) {
            set = set.withPostNotifications();
        }

        return set;
    }

    /**
     * Saves the preset, stores its resources and globals and broadcasts a reload intent.
     */
    public void save() throws PresetException, IOException {
        String tag = TAG;
        Context ctx = mRootModule.getContext();
        KContext kctx = mRootModule.getKContext();
        AppSettings settings = AppSettings.getInstance(ctx);
        String presetName = kctx.getFileManager().getDefaultPath();
        KContext.RenderState renderState = kctx.getRenderState();
        // Flags are refreshed before serializing so the written preset reflects the current module
        // tree.
        mRootModule.fillFlags(null, null, null, null);
        OutputStream out = settings.openConfigOutput(kctx.getRenderState());
        try {
            new PresetSerializer.Builder(mRootModule, mPresetInfo, out)
                    .withKeepInvisible(true)
                    .withKeepUnknown(true)
                    .build()
                    .write();
        } finally {
            // The output is closed before the archive name is recorded, so the setting never points at
            // a partly written file.
            out.close();
        }
        settings.setArchive(kctx.getRenderState(), presetName);
        Intent intent = createReloadIntent(ctx, presetName, renderState);
        refreshResourceSet();
        persistGlobals(ctx, mRootModule, GlobalSettings.Companion.getInstance(ctx).getGlobalPersistenceMode());

        // The broadcast is sent last, after resources and globals are persisted, so receivers that
        // reload see the stored state.
        ctx.sendBroadcast(intent);
        AppLogger.info(tag, "Preset stored");
    }
}
