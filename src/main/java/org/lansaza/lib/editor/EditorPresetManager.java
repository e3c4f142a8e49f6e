/*
 * Runs editor preset load and save jobs one after another and publishes their progress as a stream
 * of states. Callers enqueue a LoadRequest or SaveRequest into a request subject. Each request's
 * prepare runs on the main thread and emits a busy state, execute runs on
 * AppSchedulers.serialScheduler(), and finish plus the resulting state come back on the main
 * thread; observeOn keeps items in order, so requests never overlap. The manager also watches that
 * state stream to track the current preset name, an unsaved-changes flag and the last manual and
 * automatic save times, which needsReload and saveCurrentPreset consult. It is a process-wide
 * singleton.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.documentfile.provider.DocumentFile;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.DelegatingContext;
import org.lansaza.lib.FileResourceLoader;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.caching.KFileCache;
import org.lansaza.lib.content.request.ContentRequestQueue;
import org.lansaza.lib.extensions.DocumentFileKtKt;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.PresetException;
import org.lansaza.lib.render.PresetExporter;
import org.lansaza.lib.render.PresetSerializer;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.storage.SpaceStorage;

/**
 * This class will handle all IO related to the {@link EditorContext}
 */
public class EditorPresetManager {

    private static final String TAG = AppLogger.tagFor(EditorPresetManager.class);

    /**
     * The singleton stores only the application context taken in the constructor, which lives as
     * long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static EditorPresetManager instance = null;

    private final Context appContext;
    private final Subject<EditorPresetState> stateSubject;
    private final Subject<EditorRequest> requestSubject;

    private final Disposable requestSubscription;
    private final Disposable stateSubscription;

    private String currentPreset = null;
    private boolean modified = false;
    private long lastSaveTime = 0;
    private long lastAutoSaveTime = 0;

    private EditorPresetManager(@NonNull Context context) {
        appContext = context.getApplicationContext();
        // Serialized so onNext calls from different threads are delivered one at a time. As a
        // BehaviorSubject it hands each new subscriber the latest state, starting with the READY
        // pushed at the end of this constructor.
        stateSubject = BehaviorSubject.<EditorPresetState>create().toSerialized();
        // A PublishSubject keeps nothing, so a request is only run if this subscription is still
        // active when it is enqueued.
        requestSubject = PublishSubject.<EditorRequest>create().toSerialized();

        getEnvironment();

        // Handle editor request execution
        requestSubscription = requestSubject
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::prepareRequest)
                .observeOn(AppSchedulers.serialScheduler())
                .map((request) -> {
                    // Failures in execute become an ERROR state here. An exception escaping the
                    // map would reach onRequestError and end the subscription, so no later request
                    // would run.
                    try {
                        EditorPresetState state = request.execute();
                        return new Pair<>(request, state);
                    } catch (Throwable error) {
                        AppLogger.warnWithException(TAG, "Unable to execute IO request", error);
                        AppDebugInfo.INSTANCE.reportException(appContext, error);
                        return new Pair<>(request, new EditorPresetState.Builder(EditorPresetState.State.ERROR)
                                .setError(error)
                                .build());
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> this.onRequestComplete(pair), error -> this.onRequestError(appContext, error));

        // Handle state change events
        stateSubscription = stateSubject
                .subscribe((state) -> this.onStateChanged(state),
                        error -> Observable.empty());

        stateSubject.onNext(new EditorPresetState.Builder(EditorPresetState.State.READY).build());

    }

    static String getTag() {
        return TAG;
    }

    /**
     * Created lazily on the first call; later calls return the same instance and do not use their
     * context argument.
     */
    public static EditorPresetManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new EditorPresetManager(context);
        }
        return instance;
    }

    private EditorContext getEnvironment() {
        return EditorContext.getInstance(appContext);
    }

    private KContext.RenderState getKContext() {
        return getEnvironment().getRenderState();
    }

    /**
     * Pushes the request's LOADING, SAVING or BG_SAVING state on the main thread before the
     * request moves to the worker, so observers see the busy state ahead of the result.
     */
    private EditorRequest prepareRequest(EditorRequest request) throws Throwable {
        stateSubject.onNext(request.prepare());
        return request;
    }

    /**
     * finish runs before the result state is published, so a save's preview view is back in place
     * when observers react. It also runs for the ERROR pairs built in the constructor, since those
     * arrive here too.
     */
    private void onRequestComplete(Pair<EditorRequest, EditorPresetState> result) throws Throwable {
        result.first.finish();
        stateSubject.onNext(result.second);
    }

    /**
     * Reached only when prepare, finish or the pipeline itself throws. Rx ends the subscription
     * after onError, so requests enqueued afterwards are not executed.
     */
    private void onRequestError(@NonNull Context context, Throwable e) throws Throwable {
        stateSubject.onNext(new EditorPresetState.Builder(EditorPresetState.State.ERROR)
                .setError(e)
                .build());
        AppLogger.warnWithException(TAG, "Unable to execute IO request", e);
        AppDebugInfo.INSTANCE.reportException(context, e);
    }

    /**
     * Only these three states update the bookkeeping; all others are ignored. For example, when
     * loadPreset switches to a new variant it sets notifyOnLoad, so PRESET_LOADED arrives with
     * isChanged true. modified then becomes true and stays so until a PRESET_SAVED.
     */
    private void onStateChanged(EditorPresetState state) throws Throwable {
        switch (state.getState()) {
            case PRESET_LOADED:
                setCurrentPreset(getEnvironment().getRenderState().getVariantName());
                modified = state.isChanged();
                lastSaveTime = System.currentTimeMillis();
                lastAutoSaveTime = System.currentTimeMillis();
                break;
            case PRESET_SAVED:
                // Only an interactive, non-restore save yields PRESET_SAVED and clears the
                // modified flag.
                modified = false;
                lastSaveTime = System.currentTimeMillis();
                break;
            case PRESET_AUTO_SAVED:
                // Restore-point and non-interactive saves end here, and saveCurrentPreset compares
                // against this time to skip redundant restore saves.
                lastAutoSaveTime = System.currentTimeMillis();
                break;
        }
    }

    private void enqueue(@NonNull EditorRequest request) {
        requestSubject.onNext(request);
        AppLogger.infoFormat(TAG, "Queued IO request: %s", request);
    }

    private void setCurrentPreset(@Nullable String variantName) {
        currentPreset = variantName;
    }

    /**
     * With currentPreset null, the next loadPreset treats any variant as new, since
     * getVariantName().equals(null) is false.
     */
    void clearState() {
        EditorStateFiles.purgeStaleFiles(appContext, getKContext());
        setCurrentPreset(null);
    }

    /**
     * hide exposes the stream without letting callers push states into it.
     */
    public Observable<EditorPresetState> getStateObservable() {
        return stateSubject.hide();
    }

    /**
     * The id selects which saved state file to open. If none can be opened, nothing is queued and
     * no state is emitted. The load is flagged as changed, so the restored content counts as
     * unsaved.
     */
    protected void loadRestorePoint(int id) {
        InputStream is = EditorStateFiles.openStateStream(appContext, getKContext(), id);
        if (is != null) {
            enqueue(new LoadRequest.LoadRequestBuilder(getEnvironment(), is)
                    .setNotifyOnLoad(true)
                    .build());
        }
    }

    /**
     * Loads a preset from the provided source
     *
     * @param source      A {@link KFile} containing a preset json
     * @param forceReload If true, resources are rebuilt from the loaded preset
     */
    protected void loadFromSource(@NonNull KFile source, boolean forceReload) {
        // The KFile builder already defaults notifyOnLoad to true and builds a resource loader for
        // the file.
        enqueue(new LoadRequest.LoadRequestBuilder(getEnvironment(), source)
                .setForceReload(forceReload)
                .build());
    }

    /**
     * Load preset from default source
     */
    protected void loadPreset(boolean force) {
        InputStream inputStream = null;
        // Same variant with force false returns at once. A new variant without force uses saved
        // state 0 when it is newer than the config, and otherwise the config. Force always reads
        // the config, and every load queued here has forceReload true.
        boolean isNewPreset = !getKContext().getVariantName().equals(currentPreset);
        boolean notifyOnLoad = false;
        if (!(force || isNewPreset)) {
            return;
        }
        if (isNewPreset) {
            notifyOnLoad = true;
            if (!force && EditorStateFiles.isSavedStateNewer(appContext, getKContext())) {
                inputStream = EditorStateFiles.openStateStream(appContext, getKContext(), 0);
            }
        }
        if (inputStream == null) {
            inputStream = AppSettings.getInstance(getEnvironment().getContext()).openConfigStream(getKContext());
        }
        enqueue(new LoadRequest.LoadRequestBuilder(getEnvironment(), inputStream)
                .setForceReload(true)
                .setNotifyOnLoad(notifyOnLoad)
                .build());
    }

    /**
     * Loads an empty preset
     */
    protected void loadEmptyPreset() {
        // A null stream makes execute build an empty Preset, and notifyOnLoad marks the result as
        // changed.
        enqueue(new LoadRequest.LoadRequestBuilder(getEnvironment(), (InputStream) null)
                .setNotifyOnLoad(true)
                .build());
    }

    protected boolean needsReload() {
        // True while unsaved changes exist or when the root module changed after the last manual
        // save or load; for example, lastSaveTime 1000 with lastModified 1500 returns true.
        return modified || (lastSaveTime < getEnvironment().getPreset().getRootModule().lastModified());
    }

    public void dispose() {
        // After this, enqueued requests are not executed and the manager no longer tracks states.
        if (stateSubscription != null && !stateSubscription.isDisposed()) {
            stateSubscription.dispose();
        }
        if (requestSubscription != null && !requestSubscription.isDisposed()) {
            requestSubscription.dispose();
        }
    }

    protected void saveCurrentPreset(boolean restore, boolean force, boolean isManual, @Nullable String name) {
        // A restore save without force is dropped when nothing changed since the last auto save:
        // lastAutoSaveTime 2000 with lastModified 1800 skips, while 2500 queues. Non-restore and
        // forced saves are always queued.
        if (restore && !force && getEnvironment().getPreset().getRootModule().lastModified() <= lastAutoSaveTime) {
            return;
        }
        enqueue(new SaveRequest.SaveRequestBuilder(getEnvironment())
                .setRestore(restore)
                .setForce(force)
                .setInteractive(isManual)
                .setTargetName(name)
                .build());
    }

    public void reset() {
        // Pushes READY again. onStateChanged ignores READY, so the bookkeeping fields are left
        // untouched.
        stateSubject.onNext(new EditorPresetState.Builder(EditorPresetState.State.READY).build());
    }

    /**
     * Each request runs prepare on the main thread, execute on the worker scheduler, then finish
     * on the main thread. finish runs even when execute threw, because the manager wraps that
     * failure as an ERROR result.
     */
    private interface EditorRequest {
        @UiThread
        EditorPresetState prepare();

        @WorkerThread
        EditorPresetState execute() throws PresetException, IOException;

        @UiThread
        default void finish() {
        }
    }

    /**
     * This request will load a preset from the provided source
     */
    private static class LoadRequest extends DelegatingContext implements EditorRequest {
        /**
         * Editor context that receives the loaded preset and the render context.
         */
        private final EditorContext kustom;
        private final boolean notifyOnLoad;
        private final KFile source;
        private final InputStream inputStream;
        private final boolean forceReload;
        /**
         * Not final because execute may replace it with a loader for the preset's archive;
         * getFileManager then returns the replacement.
         */
        private FileResourceLoader resources;

        private LoadRequest(LoadRequestBuilder builder) {
            super(builder.kustom);
            this.kustom = LoadRequestBuilder.getKustom(builder);
            this.notifyOnLoad = LoadRequestBuilder.isNotifyOnLoad(builder);
            this.source = LoadRequestBuilder.getSource(builder);
            this.resources = LoadRequestBuilder.getResources(builder);
            this.inputStream = LoadRequestBuilder.getInputStream(builder);
            this.forceReload = LoadRequestBuilder.isForceReload(builder);
        }

        /**
         * We override this so we can use the resources from the preset file that was loaded
         *
         * @return provided @link {@link FileResourceLoader} if exists, else the default one
         */
        @Override
        public FileResourceLoader getFileManager() {
            return resources != null ? resources : super.getFileManager();
        }

        @Override
        @WorkerThread
        public EditorPresetState execute() {
            long startTime = System.currentTimeMillis();
            Preset preset;
            EditorPresetManager.getTag();
            Context context = kustom.getContext();

            // The archive to warm in the cache is the source file, or the loader's default file
            // for stream loads. A failed preload is only logged and loading continues.
            KFile archiveFile = source;
            if (archiveFile == null && resources != null) {
                archiveFile = resources.getDefaultFile();
            }
            if (archiveFile != null) {
                try {
                    KFileCache.getInstance(context).preload(context, archiveFile);
                } catch (IOException e) {
                    AppLogger.warnWithException(EditorPresetManager.getTag(), "Unable to preload archive: " + archiveFile, e);
                }
            }

            EditorPresetManager.getTag();
            // Source precedence is KFile, then stream, then an empty preset. Only the KFile branch
            // turns an IOException into an ERROR state naming the source.
            if (source != null) {
                // Load from source
                try {
                    preset = new Preset(this, resources, source);
                } catch (IOException e) {
                    AppDebugInfo.INSTANCE.reportException(context, e);
                    return new EditorPresetState
                            .Builder(EditorPresetState.State.ERROR)
                            .setError(new PresetException("load failed, " + e.getMessage()))
                            .setPreset(source)
                            .build();
                }
            } else if (inputStream != null) {
                // Load from input stream
                preset = new Preset(this, inputStream);
            } else {
                // Create empty preset
                preset = new Preset(this);
            }

            // A new loader is built when none exists or a reload is forced, and the preset info
            // names a KFile archive. For example, a stream-loaded preset whose info points at a
            // KFile archive gets a loader for that archive.
            if ((resources == null || forceReload) && KFile.isKfileUrl(preset.getPresetInfo().getArchivePath())) {
                resources = new FileResourceLoader.Builder(context, getRenderState().getVariant())
                        .withPath(preset.getPresetInfo().getArchivePath())
                        .build();
            }

            // The render context is switched before the root-module check, so it changes even when
            // this load then fails.
            kustom.setRenderContext(resources);

            if (preset.getRootModule() == null) {
                return new EditorPresetState
                        .Builder(EditorPresetState.State.ERROR)
                        .setError(new PresetException("unknown error"))
                        .setPreset(source)
                        .build();
            }

            EditorPresetManager.getTag();
            // The first update covers everything. The fresh flags object is then passed to
            // drainUrlsStatic and used for a second update.
            preset.getRootModule().update(ContentFlags.ALL);

            EditorPresetManager.getTag();
            ContentFlags flags = new ContentFlags();
            ContentRequestQueue.drainUrlsStatic(kustom.getContext(), flags);

            preset.getRootModule().update(flags);
            // The editor's preset is replaced only after both updates; on the error returns above
            // it keeps its previous preset.
            kustom.setPreset(preset);

            AppLogger.infoFormat(EditorPresetManager.getTag(), "Loaded in: %sms from %s", System.currentTimeMillis() - startTime, source);
            // setChanged carries notifyOnLoad, which onStateChanged copies into the modified flag.
            return new EditorPresetState
                    .Builder(EditorPresetState.State.PRESET_LOADED)
                    .setChanged(notifyOnLoad)
                    .setPreset(source)
                    .build();
        }

        @Override
        @UiThread
        public EditorPresetState prepare() {
            // Stream and empty loads have no source, so their message is empty.
            return new EditorPresetState
                    .Builder(EditorPresetState.State.LOADING)
                    .setMessage(source != null ? source.getBaseName() : "")
                    .build();
        }

        @Override
        @NonNull
        public String toString() {
            // Shows the source file, or the stream when loading from one.
            return String.format("LoadRequest [source %s]", source == null ? inputStream : source);
        }

        /**
         * Builder of {@link LoadRequest} class
         */
        public final static class LoadRequestBuilder {
            private final EditorContext kustom;
            private boolean notifyOnLoad;
            private KFile source;
            private FileResourceLoader resources;
            private boolean forceReload;
            private InputStream inputStream;

            /**
             * Loading from a file builds a resource loader for it and defaults notifyOnLoad to
             * true; forceReload stays false unless set.
             */
            public LoadRequestBuilder(@NonNull EditorContext kustom, @NonNull KFile source) {
                this.kustom = kustom;
                this.source = source;
                this.resources = new FileResourceLoader.Builder(kustom.getContext(), kustom.getRenderState().getVariant())
                        .withFile(source)
                        .build();
                this.notifyOnLoad = true;
            }

            /**
             * Stream loads have no source or resources, and notifyOnLoad defaults to false; a null
             * stream produces an empty preset.
             */
            public LoadRequestBuilder(@NonNull EditorContext kustom, @Nullable InputStream in) {
                this.kustom = kustom;
                this.inputStream = in;
            }

            static EditorContext getKustom(LoadRequestBuilder instance) {
                return instance.kustom;
            }

            static KFile getSource(LoadRequestBuilder instance) {
                return instance.source;
            }

            static FileResourceLoader getResources(LoadRequestBuilder instance) {
                return instance.resources;
            }

            static boolean isNotifyOnLoad(LoadRequestBuilder instance) {
                return instance.notifyOnLoad;
            }

            static boolean isForceReload(LoadRequestBuilder instance) {
                return instance.forceReload;
            }

            static InputStream getInputStream(LoadRequestBuilder instance) {
                return instance.inputStream;
            }

            public LoadRequest build() {
                return new LoadRequest(this);
            }

            /**
             * If set to true, the resulting
             * {@link EditorPresetState.State#PRESET_LOADED} state is flagged as changed
             */
            public LoadRequestBuilder setNotifyOnLoad(boolean notifyOnLoad) {
                this.notifyOnLoad = notifyOnLoad;
                return this;
            }

            public LoadRequestBuilder setForceReload(boolean forceReload) {
                this.forceReload = forceReload;
                return this;
            }
        }
    }

    /**
     * Writes the editor's preset either as a compact restore point or to the main config with a
     * thumbnail and an optional backup. It takes the file manager and preset from the editor
     * context when its builder is constructed.
     */
    public static class SaveRequest extends DelegatingContext implements EditorRequest {
        private final EditorContext kustom;
        private final boolean restore;
        private final boolean force;
        private final boolean interactive;

        private final FileResourceLoader resources;
        private final Preset preset;
        private final @Nullable String targetName;

        /**
         * Built in prepare. execute sets it to null when thumbnails fail, which makes
         * saveToStorage skip the thumbnail and backup steps.
         */
        private PresetExporter exporter;

        /**
         * Where detachPreview found the preview view, so attachPreview can put it back at the same
         * index with the same layout params; null when nothing is detached.
         */
        private @Nullable ViewGroup previewParent;
        private @Nullable ViewGroup.LayoutParams previewLayoutParams;
        private int previewViewIndex;

        private SaveRequest(SaveRequestBuilder builder) {
            super(builder.kustom);
            this.kustom = SaveRequestBuilder.getKustom(builder);
            this.restore = SaveRequestBuilder.isRestore(builder);
            this.force = SaveRequestBuilder.getForce(builder);
            this.interactive = SaveRequestBuilder.isInteractive(builder);
            this.resources = SaveRequestBuilder.getResources(builder);
            this.preset = SaveRequestBuilder.getPreset(builder);
            this.targetName = SaveRequestBuilder.getTargetName(builder);
        }

        /**
         * Each call asks EditorStateFiles for a new state file, passing force through; each save
         * path calls it once.
         */
        private File getBackupFile(@NonNull Context context) {
            return EditorStateFiles.newStateFile(context, getRenderState(), force);
        }

        /**
         * The current config is copied to a restore point before preset.save overwrites it, so a
         * failed save leaves the previous version recoverable; a failed copy is only logged.
         * Thumbnail and storage backup follow, and their failures are logged without failing the
         * save.
         */
        private void saveToStorage() throws PresetException, IOException {
            final Context context = kustom.getContext();
            // Backup current preset in case we mess up
            try (InputStream in = AppSettings.getInstance(context).openConfigStream(kustom.getRenderState())) {
                FileHelper.copyStreamToFile(in, getBackupFile(context));
            } catch (Exception e) {
                AppLogger.warn(EditorPresetManager.getTag(), "Unable to copy preset to restore point");
            }

            preset.save();

            // This AppSettings is the org.lansaza.config class, distinct from the imported
            // org.lansaza.lib.AppSettings used for the config stream.
            org.lansaza.config.AppSettings appSettings = org.lansaza.config.AppSettings.DEFAULT.getInstance(context);
            if (exporter != null) {
                // The thumbnail goes to preview.png in the variant's space storage.
                File out = SpaceStorage.forSpace(kustom.getRenderState().getVariant()).getStorageFile(context, "preview.png");
                try {
                    exporter.saveThumb(out, false);
                } catch (Exception e) {
                    AppLogger.warnWithException(EditorPresetManager.getTag(), "Unable to save thumb", e);
                }
            }

            // The backup runs only for non-restore saves that have an exporter, in an environment
            // with auto save, with a storage folder chosen.
            if (exporter != null && !restore && AppEnvironment.getEnvType().hasAutoSave() && appSettings.getStorageFolder(null) != null) {
                // %06d zero-pads the instance id: id 42 with extension ext gives
                // backup_000042.ext, while 1234567 prints in full.
                String backupName = String.format(Locale.US, "backup_%06d.%s", getRenderState().getInstanceId(), AppEnvironment.getEnvType().getExtension());
                try {
                    DocumentFile baseDoc = appSettings.getStorageFolder(null);
                    if (baseDoc == null) {
                        throw new FileNotFoundException("Cant get main storage");
                    }
                    DocumentFile backupDir = DocumentFileKtKt.findOrCreateChild(baseDoc, "autosave");
                    if (backupDir == null) {
                        throw new FileNotFoundException("Cant create backup folder");
                    }
                    // A plain file named autosave blocks the folder, so it is deleted and
                    // recreated as a directory.
                    if (backupDir.isFile()) {
                        backupDir.delete();
                        backupDir = baseDoc.createDirectory("autosave");
                        if (backupDir == null) {
                            throw new FileNotFoundException("Cant create backup folder");
                        }
                    }

                    DocumentFile backupDoc = DocumentFileKtKt.findOrCreateFileAtPath(backupDir, "application/octet-stream", backupName);
                    if (backupDoc == null) {
                        throw new FileNotFoundException("Cant create backup file");
                    }
                    Uri uri = backupDoc.getUri();
                    // Mode wt truncates, so a shorter export leaves no tail of the previous
                    // backup.
                    try (OutputStream os = context.getContentResolver().openOutputStream(uri, "wt")) {
                        exporter.export(os);
                    }
                } catch (Exception e) {
                    AppLogger.warnWithException(EditorPresetManager.getTag(), "Unable to save backup preset", e);
                }
            }
        }

        /**
         * Writes the restore point as compact JSON (the preset file alone, no fonts or images). The
         * module tree comes from this request's preset, while the preset info comes from the
         * editor's current state.
         */
        private void writePresetFile() throws PresetException, IOException {
            Context context = kustom.getContext();
            Preset presetFile = kustom.getPreset();
            // Restore files are written without fonts and images
            File file = getBackupFile(context);
            // Unlike saveToStorage, failures here are not caught, so they propagate out of execute
            // and become an ERROR state.
            try (OutputStream os = new FileOutputStream(file)) {
                PresetInfo presetInfo = presetFile.getPresetInfo();
                new PresetSerializer.Builder(preset.getRootModule(), presetInfo, os)
                        .withIndent(false)
                        .build()
                        .write();
            }
        }

        @Override
        public FileResourceLoader getFileManager() {
            // Returns the loader captured when the builder was constructed, not the delegate's
            // current one.
            return resources;
        }

        @Override
        @UiThread
        public void finish() {
            // Runs on the main thread after execute, including after a failed execute, so the
            // preview view is put back.
            attachPreview();
        }

        /**
         * Records the parent, index and layout params before removing the view, so attachPreview
         * can restore its exact position. A view without a parent is left alone and nothing is
         * recorded.
         */
        @UiThread
        void detachPreview() {
            // Temporarily remove the preview view from its parent
            View previewView = preset.getRootModule().getView();
            if (previewView != null) {
                ViewGroup parent = (ViewGroup) previewView.getParent();
                if (parent != null) {
                    previewParent = parent;
                    previewViewIndex = parent.indexOfChild(previewView);
                    previewLayoutParams = previewView.getLayoutParams();
                    parent.removeView(previewView);
                }
            }
        }

        // restore the preview view
        @UiThread
        void attachPreview() {
            // The view is re-added only if it has no parent yet, and the saved parent is cleared
            // either way, so a second call does nothing.
            View previewView = preset.getRootModule().getView();
            if (previewView != null && previewParent != null) {
                if (previewView.getParent() == null) {
                    previewParent.addView(previewView, previewViewIndex, previewLayoutParams);
                }
                previewParent = null;
                previewLayoutParams = null;
            }
        }

        @Override
        @WorkerThread
        public EditorPresetState execute() throws PresetException, IOException {
            try {
                // Non-restore saves in an auto-save environment get the full bitmap set, and
                // others call createBitmaps(false). Any failure drops the exporter instead of
                // failing the save.
                if (!restore && AppEnvironment.getEnvType().hasAutoSave()) {
                    exporter.createBitmaps();
                } else {
                    exporter.createBitmaps(false);
                }
            } catch (Exception e) {
                AppLogger.warnWithException(EditorPresetManager.getTag(), "Unable to generate thumbnails", e);
                exporter = null;
            }
            System.currentTimeMillis();
            // Restore saves only write the compact state file; others write the config through
            // saveToStorage.
            if (restore) {
                writePresetFile();
            } else {
                saveToStorage();
            }
            EditorPresetManager.getTag();
            System.currentTimeMillis();
            // A restore save gives PRESET_AUTO_SAVED. A non-restore save gives PRESET_SAVED when
            // interactive and PRESET_AUTO_SAVED otherwise. The preset reported is the loader's
            // default file.
            return new EditorPresetState
                    .Builder((!restore && interactive) ? EditorPresetState.State.PRESET_SAVED : EditorPresetState.State.PRESET_AUTO_SAVED)
                    .setPreset(resources.getDefaultFile())
                    .setPresetName(targetName)
                    .build();
        }

        @Override
        @UiThread
        public EditorPresetState prepare() {
            // Builds the exporter with the configured archive, where a null archive becomes an
            // empty string, then detaches the preview before the worker starts.
            exporter = new PresetExporter.Builder(preset)
                    .setIncludeThumbs(false)
                    .setArchive(StringUtils.defaultString(AppSettings.getInstance(kustom.getContext()).getArchive(getRenderState())))
                    .build();
            detachPreview();
            return new EditorPresetState
                    .Builder((restore) ? EditorPresetState.State.BG_SAVING : EditorPresetState.State.SAVING)
                    .build();
        }

        @Override
        @NonNull
        public String toString() {
            return String.format("SaveRequest [restore %b] [force %b] [interactive %b]", restore, force, interactive);
        }

        public static final class SaveRequestBuilder {
            private final EditorContext kustom;
            private final FileResourceLoader resources;
            private final Preset preset;
            private boolean restore;
            private boolean force;
            private boolean interactive;
            private @Nullable
            String targetName = null;

            /**
             * All flags default to false and targetName to null. The editor's file manager and
             * preset are read here, not in build.
             */
            public SaveRequestBuilder(@NonNull EditorContext kustom) {
                this.kustom = kustom;
                this.resources = kustom.getFileManager();
                this.preset = kustom.getPreset();
            }

            static boolean getForce(SaveRequestBuilder instance) {
                return instance.force;
            }

            static boolean isInteractive(SaveRequestBuilder instance) {
                return instance.interactive;
            }

            static boolean isRestore(SaveRequestBuilder instance) {
                return instance.restore;
            }

            static EditorContext getKustom(SaveRequestBuilder instance) {
                return instance.kustom;
            }

            static FileResourceLoader getResources(SaveRequestBuilder instance) {
                return instance.resources;
            }

            static Preset getPreset(SaveRequestBuilder instance) {
                return instance.preset;
            }

            static String getTargetName(SaveRequestBuilder instance) {
                return instance.targetName;
            }

            public SaveRequest build() {
                return new SaveRequest(this);
            }

            public SaveRequestBuilder setForce(boolean force) {
                this.force = force;
                return this;
            }

            public SaveRequestBuilder setInteractive(boolean interactive) {
                this.interactive = interactive;
                return this;
            }

            public SaveRequestBuilder setRestore(boolean restore) {
                this.restore = restore;
                return this;
            }

            public SaveRequestBuilder setTargetName(@Nullable String targetName) {
                this.targetName = targetName;
                return this;
            }
        }
    }
}
