package org.lansaza.wallpaper

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Looper
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerLoadRequest
import app.presetmanager.request.PresetManagerSaveRequest
import com.android.internal.os.HandlerCaller
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.WallpaperSettings
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.lansaza.lib.render.RootLayerModule
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import render.RenderHelper

/** The live wallpaper's engine, made by the service as the system makes it, loads the stored preset, draws it and runs its taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WpGLServiceTest {

    @After
    fun tearDown() {
        PresetManager.clearInstances()
        BrokerManager.clearInstance()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun engineLoadsDrawsAndRunsATap() {
        val app = RuntimeEnvironment.getApplication()
        WallpaperSettings[app].firstLaunchFlag.set(false)
        // the preset stored for the wallpaper's space: a shape at the top left that switches a global
        store(PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 0), """{"preset_info":{"version":17},
            "preset_root":{"globals_list":{"sw":{"type":"SWITCH","value":"0"}},"viewgroup_items":[{"internal_type":"ShapeModule",
            "shape_width":300,"shape_height":300,"paint_color":"#FFFF0000","position_anchor":"TOPLEFT",
            "internal_events":[{"type":"SINGLE_TAP","action":"SWITCH_GLOBAL","switch":"sw"}]}]}}""")

        val service = Robolectric.buildService(WpGLService::class.java).create().get()
        // the wallpaper: its taps reach the preset's touch action
        val engine = attach(service)
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        engine.onVisibilityChanged(true)
        waitFor { (engine.getModule(null) as RootLayerModule).getStringValue("sw") == "0" }
        val root = engine.getModule(null) as RootLayerModule
        // laid out as a GL frame lays it out (Robolectric has no GL to run one)
        RenderHelper.layoutRoot(root)
        engine.onCommand(WallpaperManager.COMMAND_TAP, 5, 5, 0, null, false)
        waitFor { root.getStringValue("sw") == "1" }
        assertEquals("1", root.getStringValue("sw"))

        // after a load the GL thread draws the launcher thumbnail and palette from the preset
        // (Robolectric has no EGL context for that thread): the shape at the top left
        (engine as WpGLService.WallpaperEngine).onPresetLoaded(PresetManager.getInstance(service, PresetManager.getDefaultServiceTag()).preset)
        val thumb = BitmapFactory.decodeFile(WallpaperHelper.getThumbnailFile(service).path)
        val corner = thumb.getPixel(2, 2)
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60 && thumb.getPixel(thumb.width - 2, thumb.height - 2) != corner)
        assertTrue(engine.onComputeColors() != null)
        service.onDestroy()
    }

    @Test
    fun previewEngineDrawsTheActivePresetOnItsSurface() {
        store(PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 0), """{"preset_info":{"version":17},
            "preset_root":{"viewgroup_items":[{"internal_type":"ShapeModule",
            "shape_width":300,"shape_height":300,"paint_color":"#FFFF0000","position_anchor":"TOPLEFT"}]}}""")
        val service = Robolectric.buildService(WpGLService::class.java).create().get()
        val reader = android.media.ImageReader.newInstance(400, 400, PixelFormat.RGBA_8888, 2)
        val engine = previewOn(service, reader)
        waitFor { (engine.getModule(null) as RootLayerModule).getModules().firstOrNull() is org.lansaza.lib.render.ShapeModule }
        var frames = 0
        reader.setOnImageAvailableListener({ frames++ }, android.os.Handler(Looper.getMainLooper()))
        // its redraws are posted with a delay: the clock moves on
        val until = System.currentTimeMillis() + 10_000
        while (frames == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val image = reader.acquireNextImage()
        val drawn = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)
            .apply { copyPixelsFromBuffer(image.planes[0].buffer) }
        image.close()
        val corner = drawn.getPixel(5, 5)
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.green(corner) < 60 && drawn.getPixel(390, 390) != corner)
        engine.onDestroy()
        service.onDestroy()
        reader.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun previewKeepsDrawingWhenNoPresetIsSet() {
        val service = Robolectric.buildService(WpGLService::class.java).create().get()
        // the picker's preview on a first run: no preset is stored for the wallpaper's space
        val reader = android.media.ImageReader.newInstance(400, 400, PixelFormat.RGBA_8888, 2)
        val engine = previewOn(service, reader)
        val manager = PresetManager.getInstance(service, PresetManager.getDefaultServiceTag())
        waitFor { manager.stateFlow.value.type == PresetManagerStateType.NO_PRESET }
        // once the load has failed, the preview still redraws every 500 ms
        var frames = 0
        reader.setOnImageAvailableListener({ frames++; it.acquireNextImage().close() }, android.os.Handler(Looper.getMainLooper()))
        repeat(60) {
            if (it == 30) frames = 0
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("$frames frames", frames >= 2)
        engine.onDestroy()
        service.onDestroy()
        reader.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rendererTakesARootUpdateBeforeItsFirstFrame() {
        val app = RuntimeEnvironment.getApplication()
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        manager.submitRequest(PresetManagerLoadRequest(PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 0),
            PresetManagerIOMode.JsonDataMode("""{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[{"internal_type":"ShapeModule"}]}}""")))
        waitFor { manager.stateFlow.value.type == PresetManagerStateType.PRESET_CHANGED }
        val root = manager.preset!!.getRootModule()
        // the preset is set, and the engine updates the root before the GL thread has drawn a frame
        val renderer = org.lansaza.glengine.SceneRenderer(root.getKContext())
        assertTrue(renderer.setRootLayer(root))
        renderer.updateRoot(org.lansaza.lib.ContentFlags.ALL)
    }

    /** Robolectric's Visualizer has no capture sizes (a native call): the sizes a device reports. */
    @org.robolectric.annotation.Implements(android.media.audiofx.Visualizer::class)
    class SizedVisualizer : org.robolectric.shadows.ShadowVisualizer() {
        companion object {
            @JvmStatic @org.robolectric.annotation.Implementation
            fun getCaptureSizeRange(): IntArray = intArrayOf(128, 1024)
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = [SizedVisualizer::class])
    fun audioCaptureFeedsTheVisualizer() {
        val app = RuntimeEnvironment.getApplication()
        WallpaperSettings[app].firstLaunchFlag.set(false)
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
        store(PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 0), """{"preset_info":{"version":17},
            "preset_root":{"viewgroup_items":[{"internal_type":"ShapeModule",
            "internal_animations":[{"type":"VISUALIZER","action":"SCROLL"}]}]}}""")
        val service = Robolectric.buildService(WpGLService::class.java).create().get()
        val engine = attach(service)
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        waitFor { (engine.getModule(null) as RootLayerModule).getModules().firstOrNull() is org.lansaza.lib.render.ShapeModule }
        // shown with a visualizer animation: the engine starts the capture of the output mix
        engine.onVisibilityChanged(true)
        val visualizer = org.lansaza.lib.visualizer.VisualizerCapture::class.java.getDeclaredField("visualizer")
            .apply { isAccessible = true }.get(null) as android.media.audiofx.Visualizer
        // a captured FFT frame (first band at 60% of full scale) reaches the state the animation reads
        shadowOf(visualizer).setSource(object : org.robolectric.shadows.ShadowVisualizer.VisualizerSource {
            override fun getFft(fft: ByteArray): Int { fft[0] = 10; return 0 }
        })
        shadowOf(visualizer).triggerDataCapture()
        val state = (engine.getModule(null) as RootLayerModule).getRenderState()
        waitFor { state.getVisualizer() != null }
        assertEquals(0.6, state.getVisualizer()!!.getMagnitude(0, 8), 0.01)
        service.onDestroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the system's engine wrapper gives an engine when it attaches it (a preview or not); the window's requests go nowhere. */
    /**
     * The picker's preview: no GL renderer, the engine draws the preset with a canvas on its window's surface
     * (here the reader's, laid out for drawing as the system's relayout leaves it).
     */
    private fun previewOn(service: WpGLService, reader: android.media.ImageReader): KustomWallpaperService.KustomEngine {
        val engine = attach(service, preview = true)
        engine.surfaceHolder.javaClass.superclass.getField("mSurface").set(engine.surfaceHolder, reader.surface)
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true)
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        engine.onVisibilityChanged(true)
        return engine
    }

    private fun attach(service: WpGLService, preview: Boolean = false): KustomWallpaperService.KustomEngine {
        val engine = service.onCreateEngine() as KustomWallpaperService.KustomEngine
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper"))
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview)
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
        ReflectionHelpers.setField(engine, "mCaller", HandlerCaller(service, Looper.getMainLooper(), { }, true))
        return engine
    }

    private fun store(space: PresetSpace, json: String) {
        val app = RuntimeEnvironment.getApplication()
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        manager.submitRequest(PresetManagerLoadRequest(space, PresetManagerIOMode.JsonDataMode(json)))
        waitFor { manager.stateFlow.value.type == PresetManagerStateType.PRESET_CHANGED }
        manager.submitRequest(PresetManagerSaveRequest(space, false))
        waitFor { manager.stateFlow.value.type == PresetManagerStateType.READY }
        PresetManager.clearInstances()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun homeEngineStillHearsCommandsOnceAPreviewEngineIsMade() {
        val app = RuntimeEnvironment.getApplication()
        WallpaperSettings[app].firstLaunchFlag.set(false)
        store(PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 0), """{"preset_info":{"version":17},
            "preset_root":{"globals_list":{"mode":{"type":"TEXT","value":"day"}}}}""")
        val service = Robolectric.buildService(WpGLService::class.java).create().get()
        val home = attach(service)
        home.onCreate(home.surfaceHolder)
        home.onSurfaceCreated(home.surfaceHolder)
        home.onSurfaceChanged(home.surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        home.onVisibilityChanged(true)
        waitFor { (home.getModule(null) as RootLayerModule).getStringValue("mode") == "day" }
        val root = home.getModule(null) as RootLayerModule
        // the picker opens its preview: the system makes a second engine and keeps the first
        attach(service, preview = true)
        app.sendBroadcast(Intent(UpdateReceiver.switchGlobalAction(BuildEnv.getBuildConfig().getVariant()))
            .putExtra(UpdateReceiver.EXTRA_GLOBAL_NAME, "mode").putExtra(UpdateReceiver.EXTRA_GLOBAL_VALUE, "night"))
        waitFor { root.getStringValue("mode") == "night" }
        assertEquals("night", root.getStringValue("mode"))
        service.onDestroy()
    }
}
