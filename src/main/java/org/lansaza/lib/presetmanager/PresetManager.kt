/*
 * Loads, saves and updates a render preset for each tag, running all work in coroutines that take
 * requests from channels. Callers get one instance per tag id from getInstance and call
 * submitRequest. collectRequests takes requests one at a time: load and save requests run on
 * Dispatchers.IO, and their result is published on stateFlow. Update requests first merge their
 * flags into pendingFlags under a one-permit semaphore, then go onto a second channel, where
 * handleUpdateRequest drains the merged flags and applyUpdate pushes them into the root module.
 * The manager also serves as the context that KContextWrapper wraps, and it caches modules by id
 * until a different preset is assigned.
 */
package org.lansaza.lib.presetmanager

import android.content.Context
import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.PresetSpace
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.KContext.RenderState
import org.lansaza.lib.KContextWrapper
import org.lansaza.lib.KEnv
import org.lansaza.lib.KFile
import org.lansaza.lib.Logger
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.PresetException
import org.lansaza.lib.render.PresetSerializer
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerIORequest
import app.presetmanager.request.PresetManagerLoadRequest
import app.presetmanager.request.PresetManagerRequest
import app.presetmanager.request.PresetManagerSaveRequest
import app.presetmanager.request.PresetManagerSaveRestorePointRequest
import app.presetmanager.request.PresetManagerUpdateRequest
import app.presetmanager.state.PresetManagerState

/**
 * The constructor is private, so instances come only from getInstance. isEditor selects preview
 * mode and the dispatcher that runs updates.
 */
class PresetManager private constructor(context: Context, private val isEditor: Boolean) :
    BaseKContext(context.applicationContext), GlobalsContext.GlobalChangeListener {

    companion object {
        private val TAG = Logger.makeTag(PresetManager::class.java)
        private val DEFAULT_EDITOR_TAG = PresetManagerTag("default_editor", isEditor = true)
        private val DEFAULT_SERVICE_TAG = PresetManagerTag("default_service", isEditor = false)

        /**
         * Keyed by tag.id alone, so the first tag seen for an id fixes its isEditor. A later
         * getInstance with the same id returns that instance whatever isEditor it passes.
         */
        private val instances = ConcurrentHashMap<String, PresetManager>()

        fun getTag(): String = TAG
        fun getDefaultEditorTag(): PresetManagerTag = DEFAULT_EDITOR_TAG
        fun getDefaultServiceTag(): PresetManagerTag = DEFAULT_SERVICE_TAG

        @JvmStatic
        fun getInstance(
            context: Context,
            tag: PresetManagerTag
        ): PresetManager {
            // The lock turns the check and the creation into one step, so two callers with the
            // same id cannot each build an instance, and clearInstances cannot interleave with it.
            synchronized(this) {
                return instances.getOrPut(tag.id) {
                    PresetManager(context.applicationContext, tag.isEditor)
                }
            }
        }

        /**
         * A null key shuts down and drops every instance, while a given key affects only that
         * instance. An unknown key does nothing. A dropped id gets a fresh instance on its next
         * getInstance.
         */
        fun clearInstances(key: String? = null) {
            synchronized(this) {
                if (key == null) {
                    instances.values.forEach { it.shutdown() }
                    instances.clear()
                } else {
                    instances.remove(key)?.shutdown()
                }
            }
        }

        /**
         * value is the global's resolved value as a string and rawValue its raw value. Either may
         * be null.
         */
        data class GlobalChangedEvent(val key: String, val value: String?, val rawValue: String?)

        /**
         * All non-editor instances share this single thread (see selectDispatcher), so their
         * updates never run in parallel with each other.
         */
        object DispatcherHolder {
            @JvmStatic
            val dispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        }

        data class PresetManagerTag(val id: String, val isEditor: Boolean = false)
    }

    /**
     * Incremented only by applyUpdate when the root module reports an applied update. It is
     * volatile so readers on other threads see the latest count.
     */
    @Volatile
    var updateCount: Long = 0
        private set

    /**
     * Assigning a different preset object clears moduleCache, so ids never resolve to modules of
     * the old preset. Reassigning the same instance keeps the cache.
     */
    var preset: Preset? = null
        set(value) {
            if (field !== value) {
                moduleCache.clear()
            }
            field = value
        }
    /**
     * Rendezvous channel: the coroutine launched by submitRequest stays suspended until
     * collectRequests takes the request.
     */
    private val requests = Channel<PresetManagerRequest>()
    /**
     * Filled by handleRequest after the update's flags are merged. handleRequest's send waits
     * while handleUpdateRequest is still applying the previous update.
     */
    private val updates = Channel<PresetManagerUpdateRequest>()
    /**
     * Starts as NOT_INITIALIZED. It is later set from a request's own state and from
     * processRequest results.
     */
    private val state = MutableStateFlow(PresetManagerState(PresetManagerStateType.NOT_INITIALIZED))
    val stateFlow: StateFlow<PresetManagerState> = state
    /**
     * Created on first use, which is when loadPreset fetches an archive named in a config.
     */
    private val cache by lazy { createCache() }
    private val moduleCache = ConcurrentHashMap<String, RenderModule>()

    private val exceptionHandler = CoroutineExceptionHandler { _, t ->
        Logger.error(TAG, "PresetManager coroutine exception", t)
    }
    private val coroutineContext = Dispatchers.Default + exceptionHandler
    private val scope = CoroutineScope(coroutineContext)
    /**
     * Holds flags from update requests that have not been applied yet. Access is guarded by mutex.
     */
    private val pendingFlags = ContentFlags()
    /**
     * One permit, used as a lock around pendingFlags in handleRequest and handleUpdateRequest.
     */
    private val mutex = Semaphore(1)
    /**
     * Time of the last update that was not sensor-only. markTimeChanges compares against it.
     */
    private var lastTime = DateTime.now()
    /**
     * Has no replay and no buffer, so an event emitted while nobody is collecting is lost.
     */
    private val mutableEvents = MutableSharedFlow<GlobalChangedEvent>()
    val events: SharedFlow<GlobalChangedEvent> = mutableEvents
    /**
     * Holds no replay and up to 64 buffered items, dropping the oldest, so tryEmit in applyUpdate
     * never fails. A slow collector loses the oldest flags once 64 are waiting.
     */
    private val pendingUpdates = MutableSharedFlow<ContentFlags>(
        0,
        64,
        BufferOverflow.DROP_OLDEST
    )
    val updateFlow: SharedFlow<ContentFlags> = pendingUpdates

    /**
     * All three collectors are launched into scope and run concurrently from construction on.
     */
    init {
        logStates()
        collectRequests()
        collectUpdateRequests()
    }

    /**
     * Works only after a preset is loaded. Contexts built by createKContext override this with
     * their own loader.
     */
    override fun getFileManager(): FileResourceLoader {
        return preset?.getRootModule()?.getFileManager()
            ?: throw IOException("Preset not loaded yet, this file manager cannot be used directly")
    }

    /**
     * Both values are read on the caller's thread. Only the emit is launched, because emit may
     * suspend.
     */
    override fun onGlobalChanged(globalContext: GlobalsContext, key: String) {
        val value = globalContext.getValue(key)?.toString()
        val rawValue = globalContext.getGlobalVar(key)?.getRawValue()
        scope.launch {
            mutableEvents.emit(GlobalChangedEvent(key, value, rawValue))
        }
    }

    /**
     * Hex of the identity hash, so it tells preset objects apart by identity, not by content. It
     * is null when no preset is loaded.
     */
    val presetId: String?
        get() = preset?.let { Integer.toHexString(System.identityHashCode(it)) }

    override fun scaleDimension(kpi: Double): Double {
        throw UnsupportedOperationException("PresetManager cannot convert kpi to pixels")
    }

    /**
     * A null id returns the root module. Found modules are cached, but misses are not, so an
     * unknown id is searched again on every call.
     */
    override fun getModule(id: String?): RenderModule? {
        val preset = preset ?: return null
        if (id == null) {
            return preset.getRootModule()
        }
        moduleCache[id]?.let { return it }
        val module = preset.getRootModule().findModuleById(id) ?: return null
        moduleCache[id] = module
        return module
    }

    /**
     * The returned Job completes once collectRequests has received the request, not when it has
     * been handled.
     */
    fun submitRequest(request: PresetManagerRequest): Job = scope.launch {
        requests.send(request)
    }

    override fun isPreview(): Boolean {
        return isEditor
    }

    /**
     * FileResourceLoader.clearCache is called even when no preset is loaded.
     */
    override fun invalidate() {
        FileResourceLoader.clearCache()
        preset?.getRootModule()?.invalidate()
    }

    override fun getRenderState(): RenderState {
        return preset?.getRootModule()?.getRenderState()
            ?: throw IOException("Preset not loaded yet, this render info cannot be used directly")
    }

    /**
     * Called only from clearInstances. Cancelling scope stops the collectors, and closing the
     * channels ends any further sends.
     */
    private fun shutdown() {
        scope.cancel()
        requests.close()
        updates.close()
    }

    private fun createCache(): KFileCache {
        return KFileCache.getInstance(context)
    }

    /**
     * Editor instances update on the shared Default pool. Service instances use the single
     * DispatcherHolder thread.
     */
    private fun selectDispatcher(): CoroutineDispatcher {
        return if (isEditor) Dispatchers.Default else DispatcherHolder.dispatcher
    }

    /**
     * False while no preset is loaded. handleRequest drops update requests in that case.
     */
    private val hasRenderInfo: Boolean
        get() = preset?.getRootModule()?.getRenderState() != null

    private fun openConfigInput(
        spaceId: PresetSpace
    ): InputStream? = LocalConfigProvider.openInputStream(context, "config", spaceId.prefix)

    private fun openConfigOutput(
        spaceId: PresetSpace
    ): OutputStream? = LocalConfigProvider.openOutputStream(context, "config", spaceId.prefix)

    /**
     * renderConfig runs after setVariantId, so it can override the variant. kpiScale is read once,
     * so later settings changes do not affect this context. Example: kpiMultiplier 2.0, render
     * scale 1.5 and kpi 10 give 30.0.
     */
    private fun createKContext(
        spaceId: PresetSpace,
        renderConfig: ((RenderState.RenderStateBuilder) -> Unit)? = null,
        resourceLoader: FileResourceLoader? = null,
        kContextFactory: ((KContext) -> KContext)? = null
    ): KContext {
        val kpiScale = AppSettings.get(context).kpiMultiplier
        val renderStateBuilder = RenderState.RenderStateBuilder()
        renderStateBuilder.setVariantId(spaceId.index)
        renderConfig?.invoke(renderStateBuilder)
        val builtRenderInfo = renderStateBuilder.build()
        // Without a loader, a default one for the space is built.
        val loader = resourceLoader ?: FileResourceLoader.Builder(context, spaceId).build()
        // Without a factory, the wrapper is returned unchanged.
        val factory: (KContext) -> KContext = kContextFactory ?: { it }
        return factory(object : KContextWrapper(this) {
            override fun getFileManager(): FileResourceLoader {
                return loader
            }

            override fun getRenderState(): RenderState {
                return builtRenderInfo
            }

            override fun scaleDimension(kpi: Double): Double {
                return kpiScale * kpi * builtRenderInfo.getScale()
            }
        })
    }

    private fun openPresetStream(
        spaceId: PresetSpace,
        archiveKfileUrl: String?,
        subPath: String? = null
    ): InputStream {
        // An archive URL that is not a kfile URL fails with FileNotFoundException. A null URL
        // falls back to the space's config, and a missing config gives PresetNotConfiguredException.
        if (archiveKfileUrl != null) {
            val kFileUrl = if (KFile.isKfileUrl(archiveKfileUrl)) {
                archiveKfileUrl
            } else {
                null
            }
            // A null from appendPath, build or openStream also ends in FileNotFoundException. With
            // no subPath the message ends in "/null".
            return kFileUrl?.let {
                KFile.Builder(it)
                    .appendPath(subPath)
                    ?.build()
                    ?.openStream(context)
                    ?.stream
            } ?: throw FileNotFoundException("Unable to load from $archiveKfileUrl/$subPath")
        }
        return openConfigInput(spaceId)
            ?: throw PresetNotConfiguredException("Archive: $archiveKfileUrl, path: $subPath")
    }

    /**
     * Opens the source twice. The first stream builds the resource loader, and the second, with
     * the variant's sub-path, is parsed into the Preset.
     */
    @Throws(PresetNotConfiguredException::class, IOException::class)
    private fun loadPreset(
        spaceId: PresetSpace,
        renderConfig: ((RenderState.RenderStateBuilder) -> Unit)?,
        kContextFactory: ((KContext) -> KContext)? = null,
        archiveKfileUrl: String?
    ): Preset {
        // A non-kfile URL has already thrown inside openPresetStream, so the else branch runs only
        // for a null URL, reading the space's config.
        val resourceLoader = openPresetStream(spaceId, archiveKfileUrl).use { archiveStream ->
            if (KFile.isKfileUrl(archiveKfileUrl)) {
                FileResourceLoader.Builder(context, spaceId)
                    .withPath(archiveKfileUrl)
                    .build()
            } else {
                // Reads the config's PresetInfo to find an archive URL. When that URL is absent or
                // is not a kfile URL, resourceLoader stays null and createKContext builds a
                // default loader.
                val contentMetadata = PresetInfo.fromStream(archiveStream)?.getArchiveUrl()
                    ?.takeIf { KFile.isKfileUrl(it) }

                contentMetadata?.let {
                    val archiveKfile = KFile.Builder(it).build()
                    // The archive is fetched into the cache before the loader that points at it is
                    // built.
                    cache.fetchFile(context, archiveKfile)
                    FileResourceLoader.Builder(context, spaceId)
                        .withFile(archiveKfile)
                        .build()
                }
            }
        }

        // For a kfile URL, the entry name of its variant becomes the sub-path for the second open.
        // For the config path it stays null, so the config is reopened from the start.
        val variant = (if (KFile.isKfileUrl(archiveKfileUrl)) {
            archiveKfileUrl
        } else {
            null
        })?.let { KFile.Builder(it).build() }?.variant?.getEntryName()

        // The stream is closed as soon as the Preset constructor returns.
        return openPresetStream(spaceId, archiveKfileUrl, variant).use { stream ->
            Preset(createKContext(spaceId, renderConfig, resourceLoader, kContextFactory), stream)
        }
    }

    /**
     * Uses the default loader for the space and does not close inputStream.
     */
    @Throws(PresetException::class, IOException::class)
    private fun loadPresetFromStream(
        spaceId: PresetSpace,
        renderConfig: ((RenderState.RenderStateBuilder) -> Unit)?,
        kContextFactory: ((KContext) -> KContext)? = null,
        inputStream: InputStream
    ): Preset {
        return Preset(createKContext(spaceId, renderConfig, kContextFactory = kContextFactory), inputStream)
    }

    /**
     * Returns the new state instead of setting it. handleRequest assigns it to state.
     */
    private fun processRequest(request: PresetManagerIORequest): PresetManagerState {
        Logger.debug(TAG, request.toString())

        return when (request) {
            is PresetManagerLoadRequest -> {
                try {
                    val start = System.currentTimeMillis()
                    val newPreset = when (val mode = request.mode) {
                        is PresetManagerIOMode.ArchiveMode -> loadPreset(
                            request.spaceId,
                            request.renderConfig,
                            request.kContextFactory,
                            mode.archive
                        )

                        is PresetManagerIOMode.JsonDataMode -> loadPresetFromStream(
                            request.spaceId,
                            request.renderConfig,
                            request.kContextFactory,
                            mode.data.byteInputStream()
                        )

                        is PresetManagerIOMode.RestoreMode -> loadPreset(
                            request.spaceId,
                            request.renderConfig,
                            request.kContextFactory,
                            null
                        )

                        is PresetManagerIOMode.JsonStreamMode -> loadPresetFromStream(
                            request.spaceId,
                            request.renderConfig,
                            request.kContextFactory,
                            mode.inputStream
                        )
                    }
                    // The preset is first updated with all flags, then with the flags of content
                    // requests drained from the queue. Only after both succeed is it assigned. Any
                    // exception keeps the previous preset and yields ERROR.
                    newPreset.getRootModule()
                        ?.update(ContentFlags.ALL)
                    val contentFlags = ContentFlags()
                    ContentRequestQueue.drainItems(context, contentFlags)
                    newPreset.getRootModule()
                        ?.update(contentFlags)
                    preset = newPreset
                    Logger.debug(
                        TAG,
                        "Preset IO took " + (System.currentTimeMillis() - start) + "ms, flags: " +
                            newPreset.getUpdateFlags()
                    )
                    PresetManagerState(PresetManagerStateType.PRESET_CHANGED)
                } catch (e: PresetNotConfiguredException) {
                    PresetManagerState(PresetManagerStateType.NO_PRESET, e.message)
                } catch (ex: Exception) {
                    PresetManagerState(PresetManagerStateType.ERROR, ex.localizedMessage)
                }
            }

            is PresetManagerSaveRequest, is PresetManagerSaveRestorePointRequest -> {
                try {
                    // With nothing loaded, nothing is written. A null output stream also writes
                    // nothing, and both cases still report READY.
                    val preset = preset
                        ?: return PresetManagerState(PresetManagerStateType.READY)
                    openConfigOutput(request.spaceId)?.use { outputStream ->
                        writePreset(preset, outputStream)
                    }

                    PresetManagerState(PresetManagerStateType.READY)
                } catch (ex: Exception) {
                    PresetManagerState(PresetManagerStateType.ERROR, ex.localizedMessage)
                }
            }
        }
    }

    /**
     * Wraps the stream in a buffer unless it is already buffered. use closes it, which also closes
     * the caller's stream.
     */
    @Throws(PresetException::class, IOException::class)
    private fun writePreset(preset: Preset, stream: OutputStream) {
        val outputStream = if (stream is BufferedOutputStream) {
            stream
        } else {
            BufferedOutputStream(stream)
        }
        outputStream.use {
            val layerModule = preset.getRootModule()
            // The preset's info name is the base name of the loader's default file, or an empty
            // string when there is none.
            val presetName = layerModule.getFileManager().defaultFile?.baseName
            PresetSerializer.Builder(layerModule, preset.getPresetInfo(), it)
                .withInfoName(presetName ?: "")
                .withRemoveInternalId(true)
                .withKeepInvisible(true)
                .withRemoveInternalArchive(false)
                .withIndent(true)
                .build()
                .write()
        }
    }

    /**
     * The instant is always the current time. zonedDateTime only supplies the time zone. Without
     * it, the zone of getTime() is used.
     */
    private fun currentDateTime(time: ZonedDateTime?): DateTime {
        if (time != null) {
            return DateTime(
                System.currentTimeMillis(),
                DateTimeZone.forTimeZone(TimeZone.getTimeZone(time.zone))
            )
        }
        return DateTime(System.currentTimeMillis(), getTime().zone)
    }

    /**
     * Synchronized on the instance. Incoming flags are masked by the preset's update flags unless
     * flags has the Long.MIN_VALUE bit set. Example: flags 0b0110 with update flags 0b0011 gives
     * 0b0010. With that bit set, all flags pass.
     */
    @Synchronized
    private fun applyUpdate(
        flags: ContentFlags,
        zonedDateTime: ZonedDateTime? = null
    ): ContentFlags {
        var changedFlags = ContentFlags.NONE
        val preset = preset ?: return changedFlags
        val mergedFlags = ContentFlags()
        val now = currentDateTime(zonedDateTime)
        setDateTime(now)

        if (!flags.hasFlags(Long.MIN_VALUE)) {
            mergedFlags.addFlags(flags.flags and preset.getUpdateFlags().flags)
        } else {
            mergedFlags.addAll(flags)
        }
        mergedFlags.markTimeChanges(context, preset.getUpdateFlags(), now, lastTime)
        try {
            // Counts as applied only when the root module returns true. A null root module counts
            // as not applied.
            val applied = preset.getRootModule()?.update(mergedFlags) == true
            if (applied) {
                updateCount += 1
                pendingUpdates.tryEmit(mergedFlags)
            }
            changedFlags = if (applied) mergedFlags else ContentFlags.NONE
            // lastTime advances only for updates that are not sensor-only, so later time checks
            // compare against the last such update.
            if (!changedFlags.isSensorOnly()) {
                lastTime = now
                KEnv.postOnBus(changedFlags)
            }
        } catch (e: Exception) {
            Logger.warning(TAG, "Error updating preset: ${e.message}")
            DiagnosticsInfoProvider.reportException(context, e)
            changedFlags = ContentFlags.NONE
        }
        return changedFlags
    }

    /**
     * A request may carry a state, which is published before the request is handled. Requests are
     * handled one at a time because collect waits for handleRequest.
     */
    private fun collectRequests() = scope.launch {
        requests.receiveAsFlow()
            .collect { request ->
                request.state?.let { state.emit(it) }
                handleRequest(request)
            }
    }

    private fun collectUpdateRequests() = scope.launch {
        updates.receiveAsFlow()
            .collect { request ->
                handleUpdateRequest(request)
            }
    }

    /**
     * IO requests replace state with their result. Update requests are dropped until a preset with
     * render state exists. Because flags accumulate, one apply can cover several requests. For
     * example, if A and B merge before A's update drains them, A's apply gets both, and B's finds
     * only what arrived later.
     */
    private suspend fun handleRequest(request: PresetManagerRequest) {
        withContext(Dispatchers.IO) {
            when (request) {
                is PresetManagerIORequest -> {
                    state.value = processRequest(request)
                }

                is PresetManagerUpdateRequest -> {
                    if (!hasRenderInfo) {
                        return@withContext
                    }
                    mutex.acquire()
                    pendingFlags.addAll(request.updateFlags)
                    // VISIBILITY is added only when setRenderFlags reports that the render flags
                    // changed.
                    if (request.renderFlags != null && getRenderState().setRenderFlags(request.renderFlags)) {
                        Logger.debug(TAG, "RenderFlags changed: ${request.renderFlags}")
                        pendingFlags.addAll(ContentFlags.VISIBILITY)
                    }
                    mutex.release()
                    updates.send(request)
                }
            }
        }
    }

    /**
     * Takes and clears the pending flags under the lock, then applies them outside it, so new
     * requests can merge while an update runs. READY is published only when something changed.
     */
    private suspend fun handleUpdateRequest(request: PresetManagerUpdateRequest) {
        withContext(selectDispatcher()) {
            mutex.acquire()
            val flags = ContentFlags()
            flags.addAll(pendingFlags)
            pendingFlags.clearFlags()
            mutex.release()

            val changedFlags = applyUpdate(flags, request.zonedDateTime)
            if (!changedFlags.isEmpty()) {
                state.update {
                    PresetManagerState(PresetManagerStateType.READY, changedFlags = changedFlags)
                }
            }
        }
    }

    /**
     * Logs type transitions only, so states that differ only in message or flags do not repeat the
     * log line.
     */
    private fun logStates() = scope.launch {
        var lastState: PresetManagerStateType? = null
        stateFlow.collect { state ->
            if (state.type != lastState) {
                Logger.debug(TAG, "PresetManager state => ${state.type}")
                lastState = state.type
            }
        }
    }
}
