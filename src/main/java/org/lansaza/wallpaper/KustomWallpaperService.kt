/*
 * Runs a live wallpaper that draws a preset's module tree with OpenGL on a shared draw thread or,
 * in preview mode, onto a locked canvas. The service starts a draw thread and a looper thread when
 * it is constructed, and keeps one engine as the target for memory-pressure pauses. Each engine
 * loads its preset on an I/O scheduler through the preset manager and shows a placeholder preset
 * meanwhile. Callers report changes as content flags, which scheduleRedraw merges into a shared
 * set under a lock before posting a delayed runnable. That runnable wakes the draw thread, or
 * draws the preview directly. finishPreDraw moves the pending flags into the draw set, updates and
 * renders the modules, then schedules the next frame from the frame interval or the wall clock.
 * Lifecycle callbacks set the VISIBLE, INTERACTIVE and ZOOMING render flags, which decide whether
 * sensors, the visualizer and further redraws run.
 */
package org.lansaza.wallpaper

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerLoadRequest
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer as ValueConsumer
import io.reactivex.rxjava3.functions.Function as ValueMapper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import net.rbgrn.android.glwallpaperservice.GLWallpaperService
import org.joda.time.DateTime
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugSettings
import org.lansaza.config.NotificationSettings
import org.lansaza.config.VisualizerSettings
import org.lansaza.config.WallpaperSettings
import org.lansaza.glengine.KGLDrawThread
import org.lansaza.glengine.KGLEngine
import org.lansaza.glengine.SceneRenderer
import org.lansaza.glengine.LooperThread
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.AppSchedulers
import org.lansaza.lib.KContext
import org.lansaza.lib.KGestureAdapter
import org.lansaza.lib.EventBus
import org.lansaza.lib.Logger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.UpdateListener
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.brokers.BaseBroker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.brokers.MusicBroker
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.content.cache.ContentCache
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.TouchType
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.TouchListener
import org.lansaza.lib.utils.DeviceState
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import org.lansaza.lib.utils.DisplayUtils
import org.lansaza.lib.visualizer.FftSample
import org.lansaza.lib.visualizer.VisualizerCallback
import org.lansaza.lib.visualizer.VisualizerCapture
import render.RenderHelper
import render.RenderScratch
import sensors.OrientationData
import sensors.OrientationListener
import sensors.OrientationTracker
import sensors.OrientationTrackerFactory
import sensors.TrackingOptions

abstract class KustomWallpaperService : GLWallpaperService() {

    /**
     * Started while the service is constructed and shared by every engine; setEngine decides which
     * engine it serves.
     */
    private val glThread = KGLDrawThread().apply { start() }

    /**
     * Started while the service is constructed; its looper is handed out by getMainLooper and quit
     * in onDestroy.
     */
    private val looperThread = LooperThread().apply { start() }

    /**
     * Set to the newest engine in onCreateEngine and to whichever engine becomes visible in
     * onVisibilityChanged; onTrimMemory sends pause requests only to this engine.
     */
    private var engine: KustomEngine? = null

    /**
     * Callers asking this Context for its main looper get the looper thread. The engines'
     * uiHandler calls the static Looper.getMainLooper(), so it does not use this override.
     */
    override fun getMainLooper(): Looper {
        return looperThread.looper
    }

    override fun onCreate() {
        super.onCreate()
        Logger.info(
            logTag,
            "Started"
        )
    }

    override fun onCreateEngine(): WallpaperService.Engine? {
        // Only one engine is tracked: the newest, until another engine is shown. The system
        // destroys each engine it made itself. The new one starts unpaused.
        this.engine = createEngine()
        this.engine?.setPendingPause(false)
        // The draw thread now serves the new engine; onVisibilityChanged points it back at any
        // engine that is shown later.
        this.glThread.setEngine(this.engine)
        return this.engine
    }

    override fun onDestroy() {
        Logger.info(
            logTag,
            "Destroyed"
        )
        // The draw thread is asked to stop, and the looper quit, before the base service is
        // destroyed.
        this.glThread.requestStop()
        this.looperThread.quit()
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        when (level) {
            // Only these two levels request a pause; every other level clears it, so a milder
            // later trim resumes drawing. For example, TRIM_MEMORY_COMPLETE sets pendingPause, and
            // the next finishPreDraw on a hidden wallpaper trims the content cache and pauses the
            // renderer.
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                Logger.info(
                    logTag,
                    "Low memory: CRITICAL"
                )
                this.engine?.setPendingPause(true)
            }

            else -> {
                this.engine?.setPendingPause(false)
            }
        }
        super.onTrimMemory(level)
    }

    /**
     * The subclass supplies the concrete engine; onCreateEngine calls this once per engine the
     * system requests.
     */
    abstract fun createEngine(): KustomEngine

    /**
     * Serves as the KContext handed to presets, as the GL engine the draw thread drives, and as
     * the listener for global changes, orientation, visualizer samples and broadcast updates.
     */
    abstract inner class KustomEngine :

        GLEngine(),
        KContext,
        KGLEngine,
        UpdateListener,
        GlobalsContext.GlobalChangeListener,
        OrientationListener,
        VisualizerCallback {

        /**
         * Built with this engine as its listener. onCreate starts and registers it for
         * USER_PRESENT and SHUTDOWN outside preview mode, and onDestroy stops it.
         */
        private val userPresentReceiver = UpdateReceiver(this)
        /**
         * Render state that modules read through getRenderState: size, offsets, gyro margins, the
         * visualizer sample and the VISIBLE, INTERACTIVE and ZOOMING flags. The code adds a
         * content flag only when setRenderFlag returns true.
         */
        private val renderFlags = KContext.RenderState()

        /**
         * Built lazily by getContext and reused afterwards.
         */
        private var displayContext: Context? = null
        /**
         * Stays null in preview mode, because onCreate builds the renderer only for the GL path;
         * most users guard it with ?. or return early.
         */
        private var glRenderer: SceneRenderer? = null

        // Timing
        private var lastFrameTime = DateTime()
        /**
         * Stamped at each finishPreDraw. lastFrameTime moves up to it only when the draw flags
         * need ticks, and markTimeChanges receives both values.
         */
        private var frameTime = DateTime()

        // Rendering and users events
        private val gestureAdapterLazy: Lazy<KGestureAdapter> = lazy { createGestureAdapter() }
        /**
         * Both are lazy, so the gesture adapter and sensor tracker are built on first use. The
         * adapter keeps the touchListener value it sees when first created.
         */
        private val orientationTrackerLazy: Lazy<OrientationTracker> = lazy { createOrientationTracker() }

        /**
         * Holds either the placeholder preset or the loaded one; it is null only before
         * loadDefaultPreset runs.
         */
        private var preset: Preset? = null
        /**
         * While true, neither finishPreDraw nor drawPreview schedules a follow-up frame;
         * loadPresetAsync clears it on success and on failure.
         */
        private var presetLoading: Boolean = false
        /**
         * Returned by getFileManager. It is replaced by loadDefaultPreset and again by the preset
         * manager's request callback.
         */
        private var presetSource: FileResourceLoader? = null
        /**
         * Set when a preset is applied or the surface size changes; finishPreDraw consumes it by
         * invalidating the root module and updating the renderer root once.
         */
        private var needsSceneReload: Boolean = false
        /**
         * Only created in drawPreview on Android 13 and later; onDestroy discards its display
         * list.
         */
        private var renderScratch: RenderScratch? = null
        private var lockScreenFlag: Boolean = false
        /**
         * The last zoom reported by onZoomChanged; any nonzero value sets the ZOOMING flag in
         * finishPreDraw.
         */
        private var zoomLevel: Float = 0f

        // Handlers
        private val uiHandler: Handler = Handler(Looper.getMainLooper())
        /**
         * scheduleRedraw posts this runnable, always removing the pending one first, so at most
         * one draw is queued on uiHandler.
         */
        private val drawRunnable: Runnable = Runnable { this.drawFrameNow() }

        // Touch
        private var touchEventsEnabled: Boolean = false
        private var touchListener: TouchListener? = null

        // Flags
        private var pendingPause: Boolean = false
        /**
         * Starts with every flag, so the first frame updates everything. It also serves as the
         * lock guarding the hand-off to drawFlags and the scheduling of drawRunnable.
         */
        private val updatedFlags = ContentFlags().addAll(ContentFlags.ALL)
        /**
         * Holds the flags of the frame being drawn. It is emptied after a successful render, or
         * merged back into updatedFlags when the frame stops early.
         */
        private val drawFlags = ContentFlags()

        /**
         * Blocks the calling worker thread until the preset manager settles. A name selects
         * ArchiveMode; null selects RestoreMode. The method returns the elapsed milliseconds, or
         * throws IOException when the settled state is not PRESET_CHANGED.
         */
        @WorkerThread
        private fun loadPreset(presetName: String?): Long {
            val start = System.currentTimeMillis()
            val prefs = PresetManager.getInstance(applicationContext, PresetManager.getDefaultServiceTag())
            val name = presetName?.let { PresetManagerIOMode.ArchiveMode(it) } ?: PresetManagerIOMode.RestoreMode

            // Detaches from the old preset so that its global changes stop invalidating the
            // renderer.
            preset?.getRootModule()?.removeGlobalChangeListener(this)

            // A placeholder preset is shown, and redrawn at once, while the real one loads;
            // presetLoading stays true until applyPreset finishes or the load fails.
            presetLoading = true
            preset = Preset(this, getString(R.string.preset_loading))
            invalidate(Long.MIN_VALUE)
            // The current state is captured so that the wait below skips it; the comparison uses
            // identity, so only a newly emitted state object ends the wait.
            val before = prefs.stateFlow.value

            // On low-RAM devices, the whole content cache is dropped before the new preset fills
            // it again.
            if (ApiUtils.isLowRamDevice()) {
                ContentCache.getInstance(applicationContext).clearAll()
            }
            (getBroker(BrokerType.CONTENT) as ContentBroker).clearCache()
            // The manager caches the archive and reads the space's preset; this engine is the
            // preset's KContext, with the file manager the manager built for it.
            prefs.submitRequest(PresetManagerLoadRequest(renderFlags.getVariant(), name, null, { presetSource = it.getFileManager(); this }))
            // Ends at the first new state that is neither LOADING nor RESTORING, for example
            // PRESET_CHANGED or an error state.
            val state = runBlocking {
                prefs.stateFlow.first { it !== before && it.type != PresetManagerStateType.LOADING && it.type != PresetManagerStateType.RESTORING }
            }
            if (state.type != PresetManagerStateType.PRESET_CHANGED) {
                throw IOException("Unable to load preset: $state")
            }
            // The preset manager's preset is taken as non-null once the state is PRESET_CHANGED.
            applyPreset(prefs.preset!!)
            return System.currentTimeMillis() - start
        }

        /**
         * Parses a preset from the stream with this engine as its context and applies it the same
         * way as a loaded preset.
         */
        private fun applyPresetStream(input: InputStream) = applyPreset(Preset(this, input))

        /**
         * Marks the scene for reload and swaps in the preset. In preview mode there is no renderer
         * to update modules, so this updates the root once with every flag, drains queued content
         * requests into a fresh flag set, then updates again with those flags.
         */
        private fun applyPreset(loadedPreset: Preset) {
            needsSceneReload = true
            this.preset = loadedPreset
            if (isPreviewMode()) {
                // This local set shadows the engine's updatedFlags field, so the pending draw
                // flags are left untouched.
                val updatedFlags: ContentFlags = ContentFlags()
                loadedPreset.getRootModule().update(ContentFlags.ALL)
                ContentRequestQueue.drainItems(applicationContext, updatedFlags)
                loadedPreset.getRootModule().update(updatedFlags)
            }
            // The listener is attached only after any preview updates, and presetLoading is
            // cleared last.
            loadedPreset.getRootModule().addGlobalChangeListener(this)
            presetLoading = false
        }

        override fun getFileManager(): FileResourceLoader? {
            return presetSource
        }

        override fun getLocation(): LocationData? {
            // Asks the location broker for its entry at index 0.
            return (getBroker(BrokerType.LOCATION) as LocationBroker).getLocation(0)
        }

        override fun getContext(): Context? {
            if (displayContext == null) {
                displayContext = KContext.from(applicationContext)
            }
            return displayContext
        }

        /**
         * Only renderer content matching the changed global's name is invalidated.
         */
        override fun onGlobalChanged(context: GlobalsContext?, globalName: String?) {
            glRenderer?.invalidateMatching(globalName)
        }

        /**
         * In debug builds with the low-memory debug setting, the pause is forced on regardless of
         * the argument. Both branches schedule a redraw so that finishPreDraw sees the new value.
         */
        fun setPendingPause(pause: Boolean) {
            if (BuildEnv.isDebugBuild() &&
                DebugSettings[applicationContext].isLowMemory
            ) {
                pendingPause = true
                invalidate(0)
            } else {
                pendingPause = pause
                invalidate(0)
            }
        }

        override fun setGlobalValue(
            globalName: String,
            globalValue: Any
        ) {
            preset?.getRootModule()?.setGlobalValue(
                globalName,
                globalValue
            )
        }

        override fun scaleDimension(value: Double): Double {
            // Scales by the user multiplier and then by the render scale; for example, 10 with a
            // multiplier of 1.5 and a scale of 2 gives 30.
            return value * AppSettings[applicationContext].kpiMultiplier * getRenderState().getScale()
        }

        override fun loadPreset(
            cacheKey: String?,
            width: Int,
            height: Int,
            lockScreen: Boolean
        ) {
            // The lock-screen flag is kept for notifyPresetLoaded. Render, visualizer and touch
            // settings are reapplied before the asynchronous load starts with cacheKey as the
            // preset name.
            lockScreenFlag = lockScreen
            applyRenderSettings()
            updateVisualizerTracking()
            applyTouchSettings()
            loadPresetAsync(cacheKey)
        }

        override fun getModule(moduleId: String?): RenderModule? {
            // A null id returns the root module itself; otherwise the root searches its tree by
            // id.
            return if (moduleId == null) preset?.getRootModule() else preset?.getRootModule()?.findModuleById(moduleId)
        }

        /**
         * Both entry points pass a zero wait, which scheduleRedraw raises to the renderer's frame
         * interval.
         */
        override fun invalidate() = invalidate(0)

        override fun refreshUpdateFlags(modFlags: Long) = invalidate(modFlags)

        fun invalidate(modFlags: Long) {
            // Merges the flags into updatedFlags and reposts drawRunnable.
            scheduleRedraw(modFlags, 0)
        }

        override fun getGlobals(): GlobalsContext? {
            return null
        }

        override fun finishPreDraw() {
            // With no GL renderer (preview mode) there is nothing to do here; drawPreview handles
            // those frames.
            if (glRenderer == null) {
                return
            }

            // Moving the flags under the lock means that any flags scheduled while this frame
            // draws land in updatedFlags for the next frame.
            synchronized(updatedFlags) {
                drawFlags.addAll(updatedFlags)
                updatedFlags.clearFlags()
            }

            frameTime = DateTime()
            val presetFlags = preset?.getUpdateFlags() ?: ContentFlags.NONE
            // Adds time-based flags from the elapsed time between the last ticked frame and now,
            // filtered by the flags the preset uses.
            drawFlags.markTimeChanges(getContext(), presetFlags, frameTime, lastFrameTime)
            if (renderFlags.setRenderFlag(KContext.RenderFlag.ZOOMING, zoomLevel != 0f)) {
                drawFlags.addFlags(ContentFlags.FLAG_BIT_31)
            }

            if (renderFlags.setRenderFlag(KContext.RenderFlag.VISIBLE, isVisible)) {
                drawFlags.addFlags(ContentFlags.FLAG_VISIBILITY)
            }

            // INTERACTIVE is checked against the keyguard only when this frame is not sensor-only
            // or the wallpaper is visible while idle; a change also forces a visibility update.
            if ((!drawFlags.isSensorOnly() || isIdleVisible())
                && renderFlags.setRenderFlag(
                    KContext.RenderFlag.INTERACTIVE,
                    !isKeyguardLocked()
                )
            ) {
                drawFlags.addFlags(ContentFlags.FLAG_VISIBILITY)
            }

            try {
                // Paused and hidden: the cache is trimmed, and the renderer is paused on the GL
                // queue unless it already uses RENDERMODE_WHEN_DIRTY. Nothing is drawn, and the
                // kept drawFlags are merged back below.
                if (!renderFlags.hasRenderFlag(KContext.RenderFlag.VISIBLE) && pendingPause) {
                    ContentCache.getInstance(applicationContext).trim()
                    if (getRenderMode() != GLEngine.RENDERMODE_WHEN_DIRTY) {
                        queueEvent { refreshGlRendererStatic() }
                    }
                } else {

                    // Sensor-only frames skip module updates and go straight to renderFrame,
                    // because the margins alone changed.
                    if (!drawFlags.isSensorOnly()) {
                        val rootModule = preset!!.getRootModule()
                        rootModule.updateDateTimeZone()

                        // After a new preset or size change, the whole tree is invalidated before
                        // the renderer root is updated.
                        if (needsSceneReload) {
                            preset!!.getRootModule().invalidate()
                            glRenderer!!.updateRoot(drawFlags)
                            needsSceneReload = false
                        }

                        // When setRootLayer returns false, each top-level module is updated by
                        // index, and a render is requested for each sprite that redraws.
                        if (!glRenderer!!.setRootLayer(rootModule)) {
                            val moduleCount = rootModule.getModuleCount()
                            for (segment in 0 until moduleCount) {
                                if (glRenderer!!.updateModule(drawFlags, segment)) {
                                    if (glRenderer!!.renderSprite(segment)) {
                                        requestRender()
                                    }
                                }
                            }
                            glRenderer!!.updateRoot(drawFlags)
                        }
                        // lastFrameTime advances only on ticking frames, so the next
                        // markTimeChanges measures from the last tick.
                        if (drawFlags.needsTicks()) {
                            lastFrameTime = frameTime
                        }

                        onFlagsDrawn(drawFlags)
                        // Queued events are dispatched and the visualizer is re-evaluated only
                        // while visible; music-status changes can start or stop visualizer
                        // capture.
                        if (isVisible) {
                            EventBus.getInstance().dispatchPending(applicationContext)
                            EventBus.getInstance().dispatchQueued(applicationContext)
                            if (drawFlags.hasFlags(ContentFlags.FLAG_MUSIC_STATUS)) {
                                glThread.post { updateVisualizerTracking() }
                            }
                        }
                    }
                    glRenderer!!.renderFrame()
                    drawFlags.clearFlags()
                    // After rendering, the render mode is resynced, because the renderer's need
                    // for time updates may have changed with this frame.
                    syncVisibility()
                    requestRender()
                }
            } catch (e: IllegalArgumentException) {
                // Ignored
            } catch (e: Exception) {
                Logger.error(
                    logTag,
                    "Unable to draw GL scene",
                    e
                )
                DiagnosticsInfoProvider.reportException(getContext(), e)
            }

            // Flags left over from a paused or failed frame are returned to updatedFlags so that
            // they are not lost.
            synchronized(updatedFlags) {
                if (!drawFlags.isEmpty()) {
                    updatedFlags.addAll(drawFlags)
                    drawFlags.clearFlags()
                }

                uiHandler.removeCallbacks(drawRunnable)
                // Nothing is scheduled while a preset loads; loadPresetAsync's invalidate restarts
                // the loop afterwards.
                if (!presetLoading) {

                    if (renderFlags.hasRenderFlag(KContext.RenderFlag.VISIBLE)) {
                        val drawDelay = computeNextDelay()
                        scheduleRedraw(
                            0,
                            drawDelay
                        )
                    } else if (NotificationSettings[applicationContext].notifyMode === NotifyMode.ALWAYS
                        && DeviceState.isScreenOn(getContext())
                    ) {
                        val millis: Long = 1000 * 60
                        // For example, when now % 60000 is 45000, the delay is 15000 ms.
                        val updateNotificationRate = (millis - System.currentTimeMillis() % millis).toInt()
                        scheduleRedraw(
                            0,
                            updateNotificationRate
                        )
                    }
                }
            }

        }

        override fun onSample(data: FftSample) {
            // Stores the newest FFT sample in the render state, then schedules a visualizer
            // redraw.
            renderFlags.setVisualizer(data)
            invalidate(ContentFlags.FLAG_VISUALIZER)
        }

        fun isPreviewMode(): Boolean {
            return isPreview
        }

        @MainThread
        override fun onConfigChanged() {
            // Reapplies every user setting in order, then calls onResume.
            applyRenderSettings()
            updateVisualizerTracking()
            applyTouchSettings()
            applyFrameRate()
            onResume()
        }

        fun storePresetFlags(context: Context) {
            // Copies the preset's update flags into app settings; without a preset, this does
            // nothing.
            preset?.let { org.lansaza.lib.AppSettings.getInstance(applicationContext).setPresetFlags(it.getUpdateFlags()) }
        }

        override fun getBroker(type: BrokerType?): BaseBroker {
            return BrokerManager.getInstance(applicationContext).getBroker(type)
        }

        override fun reloadPresets() {
            // Drops cached media and resources, invalidates the module tree and schedules a full
            // redraw.
            Logger.info(logTag, "Media cache invalidated")
            KFileCache.clearMemory()
            invalidateResources()
            invalidate(Long.MIN_VALUE)
        }

        override fun onOrientationChanged(orientation: OrientationData) {
            // The gyro animation reads X, Y, Z and compass from the left, top, right and bottom
            // margins.
            if (renderFlags.setMargins(
                    orientation.getRoll(),
                    orientation.getPitch(), orientation.getInclination(), orientation.getAzimuth()
                )
            ) {
                // A render is requested only when setMargins reports a change.
                requestRender()
            }
        }

        @SuppressLint("CheckResult")
        override fun onCommand(
            action: String,
            x: Int,
            y: Int,
            z: Int,
            extras: Bundle?,
            resultRequested: Boolean
        ): Bundle? {

            // Taps are routed here only when direct touch is off. The touch is dispatched on the
            // computation scheduler; then, on the main scheduler, the mapper resyncs the render
            // mode and invalidates with the flags that the touched modules set.
            if (!touchEventsEnabled && WallpaperManager.COMMAND_TAP == action) {
                Single.fromCallable { dispatchTouch(x, y, TouchType.SINGLE_TAP) }
                    .subscribeOn(AppSchedulers.computationScheduler())
                    .observeOn(AppSchedulers.mainScheduler())
                    .map(TouchFlagsMapper(this@KustomWallpaperService, this))
                    .subscribe(
                        TouchFlagsIgnoreConsumer(),
                        object : ValueConsumer<Throwable> {

                            override fun accept(t: Throwable) {
                                Logger.warn(
                                    this@KustomEngine.logTag, "Unable to handle touch", t
                                )
                            }
                        }
                    )
            }
            // The base handler always runs, whether or not a tap was dispatched.
            return super.onCommand(
                action,
                x,
                y,
                z,
                extras,
                resultRequested
            )
        }

        @SuppressLint("CheckResult")
        @MainThread
        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            // Preview engines skip GLEngine's onCreate and all GL setup, and are drawn by
            // drawPreview instead.
            if (!isPreviewMode()) {
                super.onCreate(surfaceHolder)
            }
            Logger.info(
                logTag,
                "Starting Wallpaper Engine $this on ${Looper.myLooper()}"
            )

            ApiUtils.init(applicationContext)

            if (!isPreviewMode()) {
                touchListener = TouchListener(this@KustomEngine)

                // OpenGL ES 3 context with 8-bit red, green, blue and alpha, no depth buffer and
                // an 8-bit stencil buffer.
                setEGLContextClientVersion(3)

                setEGLConfigChooser(
                    8, 8, 8, 8,
                    0, 8
                )
                this.surfaceHolder.setFormat(PixelFormat.RGBA_8888)
                glRenderer = SceneRenderer(this@KustomEngine)
                // The parallel-render switch starts from isAdvancedRenderer; onSurfaceCreated
                // later replaces it with the user setting through applyRenderSettings.
                glRenderer?.setParallelDisabled(isAdvancedRenderer())
                setRenderer(glRenderer)
                syncVisibility()
            }

            // The render state is sized to the full screen, navigation bar included, until
            // onSurfaceChanged reports the real surface size.
            val screenSize = getScreenSize(true)
            renderFlags.updateSize(screenSize.x, screenSize.y)
            if (isPreviewMode()) {
                renderFlags.setPageCounts(
                    5,
                    1
                )
            }
            // With no subscribeOn, this runs on the calling thread, so the placeholder preset and
            // presetSource exist before the real load starts below.
            Single.fromCallable { loadDefaultPreset() }
                .subscribe(
                    UnitIgnoreConsumer(),
                    object : ValueConsumer<Throwable> {

                        override fun accept(t: Throwable) {
                            Logger.warn(
                                this@KustomEngine.logTag,
                                "Unable to load default preset",
                                t
                            )
                        }
                    }
                )
            if (!isPreviewMode()) {
                // The receiver is started and registered only for non-preview engines, matching
                // the stop in onDestroy.
                userPresentReceiver.start(this@KustomWallpaperService)
                registerReceiver(
                    userPresentReceiver,
                    IntentFilter(Intent.ACTION_USER_PRESENT)
                )
                registerReceiver(
                    userPresentReceiver,
                    IntentFilter(Intent.ACTION_SHUTDOWN)
                )
            }

            applyTouchSettings()
            // A null name restores the manager's current preset.
            loadPresetAsync(null)
        }

        /**
         * Sensors, visualizer capture and pending draws stop first, so that no callback runs
         * against released caches or renderer resources.
         */
        override fun onDestroy() {
            stopOrientationTracking()
            stopVisualizer()
            uiHandler.removeCallbacks(drawRunnable)

            renderFlags.setRenderFlag(
                KContext.RenderFlag.VISIBLE,
                false
            )
            userPresentReceiver.stop(this@KustomWallpaperService)
            ContentCache.getInstance(applicationContext).clearAll()
            renderScratch?.node?.discardDisplayList()
            renderScratch = null
            glRenderer?.releaseResources()
            // Like onCreate, only non-preview engines call the GLEngine lifecycle.
            if (!isPreviewMode()) {
                super.onDestroy()
            }
        }

        override fun onOffsetsChanged(
            xOffset: Float,
            yOffset: Float,
            xOffsetStep: Float,
            yOffsetStep: Float,
            xPixelOffset: Int,
            yPixelOffset: Int
        ) {
            // The offset change is recorded in the render state first; its result decides whether
            // the screen flags are redrawn.
            val receivedValue = renderFlags.setOffsetAndScale(
                xOffset,
                yOffset,
                xOffsetStep,
                yOffsetStep
            )
            // Only presets whose feature flags contain this value call requestRender() on each offset change.
            if (preset?.getUpdateFlags()?.hasFlags(ContentFlags.FLAG_OFFSET) == true) {
                requestRender()
            }
            if (receivedValue) {
                // The 10 ms wait is raised to the renderer's frame interval by scheduleRedraw.
                scheduleRedraw(ContentFlags.FLAG_SCREEN, 10)
            }

        }

        override fun onSurfaceChanged(
            holder: SurfaceHolder?,
            format: Int,
            width: Int,
            height: Int
        ) {
            // The pending draw is dropped before the GL surface changes, and then rescheduled
            // below with the new size.
            uiHandler.removeCallbacks(drawRunnable)
            if (!isPreviewMode()) {
                super.onSurfaceChanged(
                    holder,
                    format,
                    width,
                    height
                )
            }
            renderFlags.updateSize(width, height)
            needsSceneReload = true
            // Before the first preset exists there is nothing to redraw; the size and reload flag
            // are kept for later.
            if (preset != null) {
                invalidate(Long.MIN_VALUE)
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder?) {
            if (!isPreviewMode()) {
                super.onSurfaceCreated(holder)
            }

            // A surface counts as visible as soon as it exists; onVisibilityChanged and
            // onSurfaceDestroyed turn the flag off.
            renderFlags.setRenderFlag(
                KContext.RenderFlag.VISIBLE,
                true
            )
            if (!isPreviewMode()) {
                applyRenderSettings()
                applyFrameRate()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            if (!isPreviewMode()) {
                super.onSurfaceDestroyed(holder)
            }

            renderFlags.setRenderFlag(KContext.RenderFlag.VISIBLE, false)
            uiHandler.removeCallbacks(drawRunnable)

            // The content cache is emptied whenever the surface goes away.
            ContentCache.getInstance(applicationContext).clearAll()
        }

        override fun onTouchEvent(event: MotionEvent?) {
            super.onTouchEvent(event)
            if (touchEventsEnabled && event != null) {
                try {
                    // The gesture adapter returns the flags that the touched modules changed, or
                    // NONE; the render mode is resynced on the draw thread before the redraw is
                    // scheduled.
                    val moveFlags = getGestureAdapter().handleTouch(event) ?: ContentFlags.NONE
                    glThread.post { requestRenderStatic() }
                    invalidate(moveFlags.getFlags())
                } catch (e: Exception) {
                    Logger.warn(
                        logTag,
                        "Unable to handle touch",
                        e
                    )
                }

            }
        }

        @MainThread
        override fun onVisibilityChanged(visible: Boolean) {
            renderFlags.setRenderFlag(
                KContext.RenderFlag.VISIBLE,
                visible
            )

            // The 100 ms wait gives the visibility change time to settle before the redraw.
            scheduleRedraw(ContentFlags.FLAG_VISIBILITY, 100)

            // Sensors and visualizer capture follow visibility; both stop when the wallpaper is
            // hidden.
            updateOrientationTracking()
            updateVisualizerTracking()

            BrokerManager.getInstance(applicationContext).setVisible(visible)
            // The shown engine is the one the service pauses and the draw thread serves.
            if (visible) {
                this@KustomWallpaperService.engine = this
                glThread.setEngine(this)
            }
        }

        override fun onZoomChanged(zoomLevel: Float) {
            super.onZoomChanged(zoomLevel)
            // The level is stored for finishPreDraw; a redraw is scheduled only when ZOOMING turns
            // on or off.
            this.zoomLevel = zoomLevel
            if (renderFlags.setRenderFlag(
                    KContext.RenderFlag.ZOOMING,
                    zoomLevel != 0f
                )
            ) {
                invalidate(ContentFlags.FLAG_BIT_31)
            }
        }

        override fun handleIntent(intent: Intent) {
            val intentAction = intent.action
            if (Intent.ACTION_USER_PRESENT
                    .equals(
                        intentAction,
                        ignoreCase = true
                    ) || Intent.ACTION_SHUTDOWN.equals(intentAction, ignoreCase = true)
                || Intent.ACTION_SCREEN_ON.equals(intentAction, ignoreCase = true)
                || Intent.ACTION_SCREEN_OFF.equals(intentAction, ignoreCase = true)
            ) {
                // Screen-off clears INTERACTIVE and user-present sets it; screen-on and shutdown
                // only trigger the delayed visibility redraw.
                if (Intent.ACTION_SCREEN_OFF == intentAction) {
                    renderFlags.setRenderFlag(
                        KContext.RenderFlag.INTERACTIVE,
                        false
                    )
                } else if (Intent.ACTION_USER_PRESENT == intentAction) {
                    renderFlags.setRenderFlag(
                        KContext.RenderFlag.INTERACTIVE,
                        true
                    )
                }
                scheduleRedraw(ContentFlags.FLAG_VISIBILITY, 100)
            }
        }

        fun invalidateResources() {
            // Clears the file resource cache and invalidates the module tree without scheduling a
            // draw; callers such as reloadPresets schedule one themselves.
            FileResourceLoader.clearCache()
            preset?.getRootModule()?.invalidate()
        }

        protected fun getScreenSize(withNavBar: Boolean): Point {
            // On Android 11 and later, the engine's display context is measured when present;
            // otherwise the service context is used.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getDisplayContext() != null) {
                DisplayUtils.fetchScreenSize(getDisplayContext()!!, withNavBar)
            } else DisplayUtils.fetchScreenSize(
                this@KustomWallpaperService,
                withNavBar
            )
        }

        override fun getRenderState(): KContext.RenderState {
            return renderFlags
        }

        override fun getTime(): DateTime? {
            return frameTime
        }

        abstract fun onFlagsDrawn(drawFlags: ContentFlags)

        abstract fun onPresetLoaded(preset: Preset?)

        abstract fun isAdvancedRenderer(): Boolean

        /**
         * Runs on a worker thread. It fills a fresh flag set through touchListener; in preview
         * mode there is no listener, so the set stays empty.
         */
        @WorkerThread
        private fun dispatchTouch(
            touchX: Int,
            touchY: Int,
            touchType: TouchType
        ): ContentFlags {
            val modFlags = ContentFlags()
            touchListener?.dispatchTouch(
                touchX.toFloat(),
                touchY.toFloat(),
                touchType,
                modFlags
            )
            return modFlags
        }

        private fun loadDefaultPreset() {
            // Builds a file manager for the current variant before parsing the placeholder preset,
            // which getFileManager then returns.
            presetSource = FileResourceLoader.Builder(applicationContext, renderFlags.getVariant()).build()
            applyPresetStream(
                ByteArrayInputStream(
                    getString(R.string.preset_loading).toByteArray(
                        Charsets.UTF_8
                    )
                )
            )
        }

        private fun requestRenderStatic() {
            // Only resyncs the render mode; the redraw itself comes from the invalidate that
            // follows the call.
            syncVisibility()
        }

        /**
         * Merges the flags, reposts drawRunnable and requests a render. The wait never drops below
         * one frame: at 60 fps, 1000 / 60 gives 16 ms, so a wait of 0 becomes 16 ms; without a
         * renderer, the floor is 10 ms.
         */
        private fun scheduleRedraw(flags: Long, waitTime: Int) {
            synchronized(updatedFlags) {
                uiHandler.removeCallbacks(drawRunnable)
                updatedFlags.addFlags(flags)
                val maxRefresh = glRenderer?.let { 1000 / it.targetFps } ?: 10
                uiHandler.postDelayed(
                    drawRunnable,
                    max(maxRefresh, waitTime).toLong()
                )
            }
            requestRender()
        }

        /**
         * Start and stop are synchronized on the engine, so the tracker cannot start and stop at
         * the same time.
         */
        @Synchronized
        private fun startOrientationTracking() {
            getOrientationTracker().start(
                TrackingOptions.defaults(),
                this
            )
        }

        private fun startVisualizer() {
            VisualizerCapture.addCallback(applicationContext, this)
        }

        @Synchronized
        private fun stopOrientationTracking() {
            getOrientationTracker().stop()
        }

        private fun stopVisualizer() {
            VisualizerCapture.removeCallback(this)
        }

        /**
         * The GL path only wakes the draw thread; preview frames are drawn right here on the UI
         * handler's thread.
         */
        private fun drawFrameNow() {
            try {
                if (!isPreviewMode()) {
                    glThread.wakeUp()
                } else {
                    drawPreview()
                }
            } catch (ignore: NullPointerException) {
                // Ignored
            }

        }

        private fun refreshGlRendererStatic() {
            // Posted through queueEvent, so it runs on the GL thread.
            glRenderer!!.pauseRendering()
        }

        private fun createGestureAdapter(): KGestureAdapter {
            return KGestureAdapter(this, null, touchListener)
        }

        private fun createOrientationTracker(): OrientationTracker {
            return OrientationTrackerFactory.create(applicationContext)
        }

        private fun getGestureAdapter(): KGestureAdapter {
            return gestureAdapterLazy.value
        }

        private fun getOrientationTracker(): OrientationTracker {
            return orientationTrackerLazy.value
        }

        private fun isKeyguardLocked(): Boolean {
            // True while the keyguard is showing; finishPreDraw sets INTERACTIVE to the opposite
            // value.
            return (this@KustomWallpaperService.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                .isKeyguardLocked
        }

        // Visible while the device is not interactive
        private fun isIdleVisible(): Boolean {
            return renderFlags.hasRenderFlag(KContext.RenderFlag.VISIBLE) &&
                    !renderFlags.hasRenderFlag(KContext.RenderFlag.INTERACTIVE)
        }

        @SuppressLint("CheckResult")
        @AnyThread
        private fun loadPresetAsync(cacheKey: String?) {
            // loadPreset blocks on the I/O scheduler, and the result is handled on the main
            // scheduler. Non-preview engines then post the preset callback and the sensor and
            // visualizer updates to the draw thread, and announce the loaded preset. A full redraw
            // restarts the draw loop.
            Single.fromCallable { loadPreset(cacheKey) }
                .subscribeOn(AppSchedulers.ioScheduler())
                .observeOn(AppSchedulers.mainScheduler())
                .map { loadTime ->
                    Logger.infoFormat(
                        this@KustomEngine.logTag,
                        "Loaded preset in %dms",
                        loadTime
                    )
                    if (!this@KustomEngine.isPreviewMode()) {
                        glThread.post { onPresetLoaded(this@KustomEngine.preset) }
                        glThread.post { updateOrientationTracking() }
                        glThread.post { updateVisualizerTracking() }
                        notifyPresetLoaded(
                            applicationContext,
                            this@KustomEngine.renderFlags.getVariant(),
                            preset?.getPresetInfo()?.title,
                            this@KustomEngine.lockScreenFlag
                        )
                    }
                    invalidate(Long.MIN_VALUE)
                    true
                }
                .subscribe(
                    BooleanIgnoreConsumer(),
                    object : ValueConsumer<Throwable> {

                        override fun accept(t: Throwable) {
                            Logger.warn(
                                this@KustomEngine.logTag, "Unable to load preset", t
                            )
                            // The placeholder stays; the draw loop starts again.
                            presetLoading = false
                            invalidate(Long.MIN_VALUE)
                        }
                    }
                )
        }

        private fun applyRenderSettings() {
            // The user's no-parallel setting replaces whatever value onCreate applied.
            glRenderer?.setParallelDisabled(WallpaperSettings[applicationContext].isNoParallelRender)
        }

        private fun applyFrameRate() {
            // Converts the refresh interval to frames per second; for example, 33 ms gives 1000 /
            // 33 = 30 fps, which in turn sets the floor in scheduleRedraw.
            glRenderer?.targetFps = 1000 / WallpaperSettings[applicationContext].maxRefreshMillis.toInt()
        }

        private fun syncVisibility() {
            if (!isPreviewMode()) {
                val renderMode = glRenderer
                if (renderMode != null) {
                    // Mode 1 is chosen only when the renderer needs time updates and the wallpaper
                    // is visible; otherwise mode 0. setRenderMode is called only when the mode
                    // differs.
                    val syncedVisibility =
                        if (renderMode.needsTimeUpdate() && this.renderFlags.hasRenderFlag(KContext.RenderFlag.VISIBLE)) 1 else 0
                    if (getRenderMode() != syncedVisibility) {
                        setRenderMode(syncedVisibility)
                    }
                }
            }
        }

        private fun updateOrientationTracking() {
            // Gyro tracking runs only for visible, non-preview engines whose preset uses
            // FLAG_GYRO; in every other case it is stopped.
            if (!isPreviewMode() && renderFlags.hasRenderFlag(KContext.RenderFlag.VISIBLE) && preset!!.getUpdateFlags()
                    .hasFlags(ContentFlags.FLAG_GYRO)
            ) {
                startOrientationTracking()
            } else {
                stopOrientationTracking()
            }
        }

        private fun applyTouchSettings() {
            touchEventsEnabled = WallpaperSettings[applicationContext].isDirectTouch
            setTouchEventsEnabled(touchEventsEnabled)
        }

        private fun updateVisualizerTracking() {
            // Capture runs only when the wallpaper is visible, not in preview, and the preset uses
            // FLAG_VISUALIZER. If the follow-player setting is on, the music broker must also
            // report playback.
            if (!isPreviewMode() && renderFlags.hasRenderFlag(
                    KContext.RenderFlag.VISIBLE
                ) && preset!!.getUpdateFlags()
                    .hasFlags(ContentFlags.FLAG_VISUALIZER) && (!VisualizerSettings[applicationContext].isFollowPlayer || (getBroker(
                    BrokerType.MUSIC
                ) as MusicBroker).isPlaying())
            ) {
                startVisualizer()
            } else {
                stopVisualizer()
            }
        }

        /**
         * A positive renderer frame interval wins. Otherwise the wait runs to the next whole
         * second, capped at 200 ms while idle-visible or with pending flags. For example, when now
         * % 1000 is 300, this gives 200 ms with the cap and 700 ms without it.
         */
        private fun computeNextDelay(): Int {
            val now = System.currentTimeMillis()
            if (glRenderer != null && glRenderer!!.getFrameInterval() > 0) {
                return glRenderer!!.getFrameInterval()
            }
            return if (isIdleVisible() || !updatedFlags.isEmpty()) {
                min(
                    200L,
                    1000 - now % 1000
                )
            } else {
                1000 - now % 1000
            }.toInt()
        }

        private fun drawPreview() {
            // Locks a hardware canvas on Android O and later and a software canvas before that,
            // updates the root with the pending flags, and draws it. An invalid surface skips the
            // frame with a warning.
            val holder = surfaceHolder
            var canvas: Canvas? = null
            try {
                val surface = holder.surface
                if (surface != null && surface.isValid()) {
                    canvas = if (ApiUtils.isAtLeast(Build.VERSION_CODES.O)) {
                        holder.lockHardwareCanvas()
                    } else {
                        holder.lockCanvas()
                    }
                    if (canvas != null) {
                        preset?.getRootModule()?.let { rootModule ->
                            rootModule.update(updatedFlags)
                            if (renderScratch == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                renderScratch = RenderScratch()
                            }
                            RenderHelper.drawModule(
                                canvas,
                                rootModule,
                                renderScratch
                            )
                        }
                        // The pending flags are cleared only once a canvas was obtained, so a
                        // skipped frame keeps them for the next try.
                        updatedFlags.clearFlags()
                    }
                } else {
                    Logger.warn(
                        logTag,
                        "Skipping preview redraw, surface not valid"
                    )
                }
            } catch (e: Exception) {
                Logger.error(
                    logTag,
                    "Unable to render preview",
                    e
                )
                DiagnosticsInfoProvider.reportException(applicationContext, e)
            } finally {
                try {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                        // Preview frames repeat every 500 ms while visible and not loading; a
                        // failed unlock stops that chain until the next invalidate.
                        if (!presetLoading
                            && renderFlags.hasRenderFlag(KContext.RenderFlag.VISIBLE)
                        ) {
                            scheduleRedraw(
                                Long.MIN_VALUE,
                                500
                            )
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // Ignored
                } catch (e: Exception) {
                    Logger.error(
                        logTag,
                        "Unable to unlock and draw canvas preview",
                        e
                    )
                    DiagnosticsInfoProvider.reportException(applicationContext, e)
                }

            }
        }

        /**
         * Discards the Boolean result of loadPresetAsync; failures go to the error consumer.
         */
        inner class BooleanIgnoreConsumer : ValueConsumer<Boolean> {

            override fun accept(t: Boolean) {
            }
        }

        /**
         * Runs on the main scheduler after a tap. It posts a render-mode resync to the service's
         * draw thread, schedules a redraw with the touch flags, and passes them on unchanged.
         */
        inner class TouchFlagsMapper(
            private val service: KustomWallpaperService,
            private val engine: KustomEngine
        ) : ValueMapper<ContentFlags, ContentFlags> {

            override fun apply(flags: ContentFlags): ContentFlags {
                service.glThread.post { engine.syncVisibility() }
                engine.invalidate(flags.getFlags())
                return flags
            }
        }

        /**
         * Discards the touch flags at the end of the tap chain, because the mapper has already
         * used them.
         */
        inner class TouchFlagsIgnoreConsumer : ValueConsumer<ContentFlags> {

            override fun accept(t: ContentFlags) {
            }
        }

        /**
         * Discards the result of loadDefaultPreset; only its failure is logged.
         */
        inner class UnitIgnoreConsumer : ValueConsumer<Unit> {

            override fun accept(t: Unit) {
            }
        }
    }
}
