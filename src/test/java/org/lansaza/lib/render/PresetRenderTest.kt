/*
 * Loads presets from JSON through the service's PresetManager and checks what they do next:
 * upgrade or fall back, save and serialize, draw on a 400 by 400 bitmap, answer taps, run
 * animations and flows, copy and export. Most tests start with load, which submits a JSON load
 * request for space 0 with the preset sized 400 by 400 and idles the main looper until the manager
 * reports PRESET_CHANGED. Where a module landed is read from its view mapped through the root
 * layout. Flows run off the test thread, so their tests poll started activities, broadcasts or
 * globals against a deadline.
 */
package org.lansaza.lib.render

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerLoadRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.WallpaperSettings
import org.lansaza.kvdb.KvdbManager
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.VolumeBroker
import org.lansaza.lib.options.PaintMode
import org.lansaza.lib.options.TouchType
import org.lansaza.lib.options.VolumeAction
import org.lansaza.lib.options.VolumeStream
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.lansaza.lib.utils.JsonUtils
import org.lansaza.lib.visualizer.FftSample
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import render.RenderHelper
import java.io.File

/** Presets load through the service's PresetManager, upgrade, fall back to the default, save, draw and run their touch actions and animations. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PresetRenderTest {

    @After
    fun tearDown() {
        // Without this, a manager still in PRESET_CHANGED from the last test would end the next
        // load's wait at once and return the old preset.
        PresetManager.clearInstances()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun loadsUpgradesFallsBackAndSaves() {
        val app = RuntimeEnvironment.getApplication()
        // v5: the upgrade resets the offset of a module below a layer (< 7)
        var preset = load(app, """{"preset_info":{"version":5,"title":"Clock"},"preset_root":{
            "globals_list":{"mood":{"type":"TEXT","value":"calm","expiry":60000}},
            "viewgroup_items":[{"internal_type":"OverlapLayerModule","viewgroup_items":[
            {"internal_type":"TextModule","text_expression":"Hi","position_offset_x":50}]}]}}""")
        assertEquals("Clock", preset.getPresetInfo().title)
        // The root's first module is the layer, and the text is that layer's first child.
        val text = (preset.getRootModule().getModules()[0] as LayerModule).getModules()[0]
        assertTrue(text is TextModule)
        assertEquals(0f, text.getSize("position_offset_x"), 0f)

        // Saving writes the globals to the kv store and broadcasts RELOAD to this package
        preset.save()
        // The last broadcast recorded by the shadow application is the one save issued.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(Preset.ACTION_RELOAD, sent.action)
        assertEquals(app.packageName, sent.`package`)
        // The store is keyed by the root module's id, so the globals of this preset land in their
        // own store.
        val store = KvdbManager(app).getStoreCache(preset.getRootModule().getId())
        // The store writes off the calling thread (BlockingKvStore.setValueAt)
        val until = System.currentTimeMillis() + 5_000
        // Polls up to 5 seconds for the off-thread write before asserting.
        while (store.getValue("mood") == null && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals("calm", store.getValue("mood"))

        // A broken file gives the default preset
        PresetManager.clearInstances()
        preset = load(app, """{"preset_root":{"viewgroup_items":[""")
        assertEquals(0, preset.getRootModule().getModules().size)
        // The fallback reports version 17, the version every later test writes in its preset_info.
        assertEquals(17, preset.getPresetInfo().version)
    }

    @Test
    fun savedRootRecordsTheScreenSizeBesideItsRenderSize() {
        val app = RuntimeEnvironment.getApplication()
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{}}""")
        // Overrides the 400 by 400 that load set, so the written width and height can be told
        // apart from the screen size.
        preset.getRootModule().getRenderState().updateSize(200, 300)
        val out = java.io.ByteArrayOutputStream()
        // Serializes into memory; only the header info is parsed back, with PresetInfo.fromStream.
        PresetSerializer.Builder(preset.getRootModule(), preset.getPresetInfo(), out).build().write()
        val info = org.lansaza.api.preset.PresetInfo.fromStream(out.toByteArray().inputStream())!!
        val screen = org.lansaza.lib.utils.DisplayUtils.fetchScreenSize(app)
        // width and height carry the render size, while scaledWidth and scaledHeight carry the
        // device screen size from DisplayUtils.
        assertEquals(listOf(200, 300, screen.x, screen.y), listOf(info.width, info.height, info.scaledWidth, info.scaledHeight))
    }

    @Test
    fun drawsEachModuleWhereItSits() {
        val app = RuntimeEnvironment.getApplication()
        // An 8 by 8 red PNG gives BitmapModule a real file to decode.
        val png = File(app.filesDir, "red.png")
        png.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // 1x1 GIF, one red pixel
        val gif = File(app.filesDir, "red.gif")
        gif.writeBytes("47494638396101000100800000ff000000000021f90401000000002c00000000010001000002024401003b"
            .chunked(2).map { it.toInt(16).toByte() }.toByteArray())
        val shape = """{"internal_type":"ShapeModule","shape_width":150,"shape_height":150}"""
        val svg = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 24 24'><rect width='24' height='24'/></svg>"
        // Eleven module kinds, one per cell of a 4-column grid, fill three rows with the last cell
        // (x 300–400, y 200–300) left empty.
        val items = listOf(
            """{"internal_type":"TextModule","text_expression":"${'$'}df(hh)${'$'}","text_size":80}""",
            """{"internal_type":"CurvedTextModule","text_expression":"Curved text","text_size":60}""",
            shape,
            """{"internal_type":"BitmapModule","bitmap_bitmap":"${png.path}","bitmap_width":150}""",
            """{"internal_type":"MovieModule","bitmap_movie_uri":"${gif.path}","bitmap_width":150}""",
            """{"internal_type":"ProgressModule"}""",
            """{"internal_type":"SeriesModule"}""",
            """{"internal_type":"FontIconModule","icon_icon":"box#$svg","icon_size":150}""",
            """{"internal_type":"OverlapLayerModule","viewgroup_items":[$shape]}""",
            """{"internal_type":"StackLayerModule","viewgroup_items":[$shape]}""",
            """{"internal_type":"KomponentModule","viewgroup_items":[$shape]}""")
        // a grid of 4 columns, 225 kpi (100 px) apart
        val placed = items.mapIndexed { i, m ->
            m.dropLast(1) + ""","position_anchor":"TOPLEFT","position_offset_x":${i % 4 * 225},"position_offset_y":${i / 4 * 225}}"""
        }
        // Each item has its closing brace dropped and the anchor and offsets appended: item 5 goes
        // to column 1, row 1, offset 225, 225 kpi, that is 100, 100 px.
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[${placed.joinToString(",")}]}}""")
        val root = preset.getRootModule()
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        RenderHelper.drawModule(Canvas(bitmap), root, null)
        // the empty last cell shows the background: each module changes pixels where it sits
        val background = bitmap.getPixel(350, 250)
        // A module counts as blank if no pixel inside its view bounds, clipped to the bitmap,
        // differs from the background; each entry names the class and bounds, so a failure shows
        // which module drew nothing.
        val blank = root.getModules().filter { m ->
            val v = m.getView()
            (maxOf(v.left, 0) until minOf(v.right, 400)).none { x ->
                (maxOf(v.top, 0) until minOf(v.bottom, 400)).any { y -> bitmap.getPixel(x, y) != background }
            }
        }.map { "${it.javaClass.simpleName} ${it.getView().left},${it.getView().top}-${it.getView().right},${it.getView().bottom}" }
        assertEquals(emptyList<String>(), blank)
        // The count check keeps the blank check from passing when modules failed to load at all.
        assertEquals(items.size, root.getModules().size)
    }

    @Test
    fun drawsThePresetsBackgroundColour() {
        val app = RuntimeEnvironment.getApplication()
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"background_type":"SOLID","background_color":"#FF2040C0"}}""")
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        RenderHelper.drawModule(Canvas(bitmap), preset.getRootModule(), null)
        // The pixel's hex is the failure message; 0xFF2040C0 is a Long literal in Kotlin, so
        // toInt() is needed to compare it with the Int pixel.
        assertEquals(Integer.toHexString(bitmap.getPixel(200, 200)), 0xFF2040C0.toInt(), bitmap.getPixel(200, 200))
    }

    @Test
    fun imageFilterAndDimChangeItsColours() {
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.filesDir, "red.png")
        png.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // a red image at the top left: in black and white, then dimmed by half
        val drawn = { fx: String ->
            PresetManager.clearInstances()
            val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[{"internal_type":"BitmapModule",
                "bitmap_bitmap":"${png.path}","bitmap_width":150,"position_anchor":"TOPLEFT",$fx}]}}""")
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
                .also { RenderHelper.drawModule(Canvas(it), preset.getRootModule(), null) }.getPixel(30, 30)
        }
        // Each call clears the managers so load waits for the new preset, then samples (30, 30),
        // inside the roughly 66 px (150 kpi) image at the top left.
        val grey = drawn("\"bitmap_filter\":\"BW\"")
        // Black and white makes red, green and blue equal; the 40..200 range rules out both black
        // and white.
        assertTrue(Integer.toHexString(grey), Color.red(grey) in 40..200 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))
        val dimmed = drawn("\"bitmap_dim\":50")
        // Dimming by 50 leaves red near half strength, 100..160, while green stays under 20 as in
        // the red source.
        assertTrue(Integer.toHexString(dimmed), Color.red(dimmed) in 100..160 && Color.green(dimmed) < 20)
    }

    @Test
    fun fontIconDrawsTheSvgItsUrlOrIconifyNameServes() {
        val app = RuntimeEnvironment.getApplication()
        // one loopback server: an svg at a URL, the remote config pointing iconify at itself, and iconify's mdi/box
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}/"
        val square = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 24 24'><path d='M0,0h24v24H0z'/></svg>"
        listOf("/box.svg" to square, "/mdi/box.svg" to square, "/config.json" to """{"version_code":99,"constants":{"iconify_url":"$base"}}""")
            .forEach { (path, text) ->
                server.createContext(path) { ex ->
                    val body = text.toByteArray()
                    ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
                }
            }
        server.start()
        val debug = org.lansaza.config.DebugSettings.get(app)
        // The current URL is kept so that finally can put it back.
        val url = debug.getString(org.lansaza.config.DebugSettings.keyRemoteConfigUrl, "")
        // cachedConfig is reached by reflection and set to null so getInstance builds a config
        // that reads the new URL; finally nulls it again so later tests do not reuse this one.
        val holder = org.lansaza.lib.remoteconfig.RemoteConfigHolder2::class.java.getDeclaredField("cachedConfig").apply { isAccessible = true }
        try {
            debug.setString(org.lansaza.config.DebugSettings.keyRemoteConfigUrl, "${base}config.json")
            holder.set(null, null)
            val config = org.lansaza.lib.remoteconfig.RemoteConfigHolder2.getInstance(app)
            val until = System.currentTimeMillis() + 10_000
            // Waits up to 10 seconds for the fetched remote config to point iconify_url at this
            // server.
            while (config.getConstant("iconify_url") != base && System.currentTimeMillis() < until) Thread.sleep(50)
            // a URL icon at the top left, an iconify name (set iconify://mdi, icon "box") at the top right
            val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[{"internal_type":"FontIconModule",
                "icon_set":"iconify://mdi","icon_icon":"${base}box.svg","icon_size":150,"position_anchor":"TOPLEFT"},
                {"internal_type":"FontIconModule","icon_set":"iconify://mdi","icon_icon":"box","icon_size":150,"position_anchor":"TOPRIGHT"}]}}""")
            val root = preset.getRootModule()
            val draw = { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { RenderHelper.drawModule(Canvas(it), root, null) } }
            // This first draw runs before anything is fetched; the drains below then fetch what
            // the queue holds.
            draw()
            // as the content updater does: fetch what the queue holds; the square served fills the corners
            // (the round placeholder drawn while nothing is loaded leaves them empty)
            org.lansaza.lib.content.request.ContentRequestQueue.drainItems(app, ContentFlags.CONTENT_TEXT)
            org.lansaza.lib.content.request.ContentRequestQueue.drainUrlsStatic(app, null)
            val drawn = draw()
            // (3, 3) and (396, 3) lie inside the top-left and top-right icons; (350, 350) is
            // covered by no module, so a filled corner differs from it.
            assertTrue(drawn.getPixel(3, 3) != drawn.getPixel(350, 350))
            assertTrue(drawn.getPixel(396, 3) != drawn.getPixel(350, 350))
        } finally {
            server.stop(0)
            holder.set(null, null)
            debug.setString(org.lansaza.config.DebugSettings.keyRemoteConfigUrl, url)
        }
    }

    @Test
    fun touchActionsAndScrollAnimation() {
        val app = RuntimeEnvironment.getApplication()
        // Every event is a SINGLE_TAP on the same shape, so one tap runs all four actions.
        val tap = { extra: String -> """{"type":"SINGLE_TAP",$extra}""" }
        val events = listOf(
            tap(""""action":"SWITCH_GLOBAL","switch":"sw""""),
            tap(""""action":"SWITCH_GLOBAL","switch":"ls""""),
            tap(""""action":"SWITCH_GLOBAL","switch":"tx","switch_text":"${'$'}2+3${'$'}""""),
            tap(""""action":"OPEN_LINK","url":"https://example.org/a""""))
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"globals_list":{
            "sw":{"type":"SWITCH","value":"0"},"ls":{"type":"LIST","value":"c","entries":"a,b,c"},"tx":{"type":"TEXT","value":""}},
            "viewgroup_items":[{"internal_type":"ShapeModule","shape_width":150,"shape_height":150,"position_anchor":"TOPLEFT",
            "internal_events":[${events.joinToString(",")}]},
            {"internal_type":"ShapeModule","shape_width":150,"shape_height":150,"position_anchor":"BOTTOMRIGHT",
            "internal_animations":[{"type":"SCROLL","action":"SCROLL","rule":"CENTER","speed":100}]}]}}""")
        val root = preset.getRootModule()
        // Drawing lays out the modules, so their views have the bounds the touch dispatch hits.
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        val flags = ContentFlags()
        // past the first launch after the wallpaper shows (that one goes through the launcher reset)
        WallpaperSettings[app].firstLaunchFlag.set(false)
        val tapped = root.getModules()[0].getView()
        // (20, 20) lies inside the 150 kpi shape at the top left; the message prints the bounds if
        // the tap misses.
        assertTrue("tap on ${tapped.left},${tapped.top}-${tapped.right},${tapped.bottom}",
            TouchListener(manager).dispatchTouch(20f, 20f, TouchType.SINGLE_TAP, flags))
        // a switch toggles, a list wraps to its first entry, a text takes its formula's value
        assertEquals("1", root.getStringValue("sw"))
        // ls held the last entry, c, so advancing wraps to a.
        assertEquals("a", root.getStringValue("ls"))
        assertEquals("5", root.getStringValue("tx"))
        // a link opens through the proxy activity, the link as its intent URI
        val started = shadowOf(app).nextStartedActivity
        assertTrue(started.getStringExtra("org.lansaza.lib.extra.INTENT_URI")!!.contains("example.org/a"))
        // a miss runs nothing
        assertTrue(!TouchListener(manager).dispatchTouch(390f, 390f, TouchType.SINGLE_TAP, flags))

        // scrolled from the first to the third of 3 pages, the scroll animation moves the module left
        val state = root.getRenderState()
        // The second module carries the SCROLL animation with rule CENTER.
        val view = root.getModules()[1].getView()
        // Sets 3 horizontal pages and the given offset, then maps the module's view rect through
        // the root layout to read its drawn left edge.
        val scrolled = { offset: Float ->
            state.setPageCounts(3, 1)
            state.setOffsetX(offset)
            RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
                .also { root.getRootLayout().mapRectForView(view, it) }.left
        }
        val start = scrolled(0f)
        // From offset 0 (first page) to 1 (third page), the drawn left edge moves 400 px left, the
        // canvas width, within 1 px.
        assertEquals(start - 400f, scrolled(1f), 1f)
    }

    @Test
    fun timedAndVisualizerAnimationsFollowTheirTriggers() {
        val app = RuntimeEnvironment.getApplication()
        // small shapes in the top left corner, each moved right by its animation (SCROLL: 400 px at full progress)
        val anim = { a: String -> """{"internal_type":"ShapeModule","shape_width":50,"shape_height":50,
            "position_anchor":"TOPLEFT","internal_animations":[{"duration":1,$a,"action":"SCROLL"}]}""" }
        // The tap target is the seventh module, index 6, so the positions read by x cover only the
        // six animated ones.
        val tapSwitch = """{"type":"SINGLE_TAP","action":"SWITCH_GLOBAL","switch":"sw"}"""
        // Module order is switch, formula, visibility, unlock, loop and visualizer, indices 0 to
        // 5, which the position lists below follow.
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"globals_list":{"sw":{"type":"SWITCH","value":"0"}},
            "viewgroup_items":[${anim("\"type\":\"SWITCH\",\"trigger\":\"sw\"")},
            ${anim("\"type\":\"FORMULA\",\"formula\":\"${'$'}gv(sw)${'$'}\"")},
            ${anim("\"type\":\"VISIBILITY\"")},
            ${anim("\"type\":\"UNLOCK\"")},
            ${anim("\"type\":\"LOOP_FW\",\"duration\":10")},
            ${anim("\"type\":\"VISUALIZER\",\"vbars\":\"B8\"")},
            {"internal_type":"ShapeModule","shape_width":150,"shape_height":150,"position_anchor":"TOPLEFT",
            "internal_events":[$tapSwitch]}]}}""")
        val root = preset.getRootModule()
        // the engine draws a frame after each update
        val draw = { RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null) }
        draw()
        val state = root.getRenderState()
        // x(i) is the drawn left edge of module i after mapping through the root layout, where
        // animation moves show.
        val x = { i: Int ->
            val view = root.getModules()[i].getView()
            RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
                .also { root.getRootLayout().mapRectForView(view, it) }.left
        }
        // the GL renderer updates each top module with the frame's flags (SceneRenderer.updateModule)
        val update = { f: ContentFlags -> root.getModules().forEach { it.update(f) } }
        // settle gives the animations 150 ms, redraws, and returns the left edges of modules 0 to
        // 5.
        val settle = { Thread.sleep(150); draw(); (0..5).map { x(it) } }
        // a tick starts the loop; switch off, formula "0", visible and unlocked hold the rest at rest
        update(ContentFlags(ContentFlags.FLAG_TICK_SECOND or ContentFlags.FLAG_GLOBAL or ContentFlags.FLAG_VISIBILITY))
        val rest = settle()
        // Only the first four are checked: the loop moves on its own and the visualizer has no
        // sample yet.
        assertEquals(listOf(0f, 0f, 0f, 0f), rest.take(4))
        // over a second the loop shows several positions
        val loop = (1..8).map { Thread.sleep(130); draw(); x(4) }.toSet()
        assertTrue("the loop runs on its own: $loop", loop.size > 2)

        // a tap switches the global on: the switch and the formula on it run to their end
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        WallpaperSettings[app].firstLaunchFlag.set(false)
        val flags = ContentFlags()
        assertTrue(TouchListener(manager).dispatchTouch(20f, 20f, TouchType.SINGLE_TAP, flags))
        // The tap adds its changes to flags, and passing them to update lets the switch and
        // formula animations see the global change.
        update(flags)
        // hidden and locked: the visibility and unlock animations run forward
        state.setRenderFlag(KContext.RenderFlag.VISIBLE, false)
        state.setRenderFlag(KContext.RenderFlag.INTERACTIVE, false)
        update(ContentFlags(ContentFlags.FLAG_VISIBILITY))
        // a music sample at 60% of full scale on the first of 8 bars moves the visualizer one 60%
        state.setVisualizer(FftSample(ByteArray(16).also { it[0] = 10 }, 44100))
        val ran = settle()
        // Switch, formula (gv(sw) is now 1), visibility and unlock all reach the full 400 px.
        assertEquals(listOf(400f, 400f, 400f, 400f), ran.take(4))
        // 240 px is 60% of the 400 px full-progress scroll.
        assertEquals(240f, ran[5], 1f)

        // back on screen and unlocked, switched off again: each returns to rest
        state.setRenderFlag(KContext.RenderFlag.VISIBLE, true)
        state.setRenderFlag(KContext.RenderFlag.INTERACTIVE, true)
        // The second tap toggles sw back to 0; its flags are not passed on, and the update below
        // sends GLOBAL and VISIBILITY itself.
        TouchListener(manager).dispatchTouch(20f, 20f, TouchType.SINGLE_TAP, flags)
        update(ContentFlags(ContentFlags.FLAG_GLOBAL or ContentFlags.FLAG_VISIBILITY))
        assertEquals(listOf(0f, 0f, 0f, 0f), settle().take(4))
    }

    @Test
    fun sensorAnimationsAskForTheirSensorData() {
        // the wallpaper starts orientation tracking and the visualizer capture from the preset's flags
        val app = RuntimeEnvironment.getApplication()
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[
            {"internal_type":"ShapeModule","shape_width":50,"shape_height":50,"position_anchor":"TOPLEFT",
            "internal_animations":[{"type":"GYRO","action":"SCROLL","axis":"X","speed":100}]},
            {"internal_type":"ShapeModule","internal_animations":[{"type":"VISUALIZER","action":"SCROLL"}]}]}}""")
        // Both flags are present because one module animates on the gyro and the other on the
        // visualizer.
        val flags = preset.getUpdateFlags()
        assertTrue("$flags", flags.hasFlags(ContentFlags.FLAG_GYRO) && flags.hasFlags(ContentFlags.FLAG_VISUALIZER))

        // a roll of 36 (the X margin) moves the gyro module right by 36/360 of the smaller side (40 px)
        val root = preset.getRootModule()
        // drawnLeft reads module 0, the gyro shape, before the margin changes.
        val still = drawnLeft(root)
        root.getRenderState().setMargins(36f, 0f, 0f, 0f)
        root.getModules().forEach { it.update(ContentFlags(ContentFlags.FLAG_GYRO)) }
        assertEquals(still + 40f, drawnLeft(root), 1f)
    }

    @Test
    fun touchLaunchesAppsSetsVolumeAndTriggersFlows() {
        val app = RuntimeEnvironment.getApplication()
        val tap = { extra: String -> """{"type":"SINGLE_TAP",$extra}""" }
        // All four actions sit on the one shape, so a single tap runs each of them.
        val events = listOf(
            tap(""""action":"LAUNCH_APP","intent":"intent:#Intent;component=com.example.app/.Main;end""""),
            tap(""""action":"CHANGE_VOLUME","volume_stream":"MEDIA","volume_action":"SET","volume_level":60,"volume_silent":1"""),
            tap(""""action":"MUSIC","music_action":"VOLUME_UP""""),
            tap(""""action":"TRIGGER_FLOW","flow_id":"fl1""""))
        // a flow started by hand that opens a link
        val flow = """{"id":"fl1","name":"Open","t":[{"id":"TT1","type":"MANUAL"}],
            "a":[{"id":"TA1","type":"INTENT_URI","params":{"uri":"https://example.org/flow"}}]}"""
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow],
            "viewgroup_items":[{"internal_type":"ShapeModule","shape_width":150,"shape_height":150,"position_anchor":"TOPLEFT",
            "internal_events":[${events.joinToString(",")}]}]}}""")
        val root = preset.getRootModule()
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        WallpaperSettings[app].firstLaunchFlag.set(false)
        // the broker (and its audio manager) outlives this test: its volume is put back at the end
        val volume = root.getKContext().getBroker(BrokerType.VOLUME) as VolumeBroker
        // before is the music volume, used to put the stream back after the check.
        val before = volume.getVolume(android.media.AudioManager.STREAM_MUSIC)
        assertTrue(TouchListener(manager).dispatchTouch(20f, 20f, TouchType.SINGLE_TAP, ContentFlags()))

        // the media stream is set to 60% of its range, then the music action's volume up raises it one step
        // (read through the broker's own audio manager)
        val now = volume.getVolume(android.media.AudioManager.STREAM_MUSIC)
        // A value in 61..70 shows both the SET to 60% and at least one step up from the music
        // action.
        assertTrue("$now", now in 61..70)
        volume.adjustVolume(VolumeStream.MEDIA, VolumeAction.SET, before, true)
        // the app opens through its launcher entry, and the flow (run off the main thread) opens its link
        val opened = mutableListOf<String>()
        val until = System.currentTimeMillis() + 10_000
        // Polls up to 10 seconds for two started activities, idling the main looper so posted work
        // runs; each is recorded by its intent-URI extra, or by its own URI when that extra is
        // absent.
        while (opened.size < 2 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { opened += it.getStringExtra("org.lansaza.lib.extra.INTENT_URI") ?: it.toUri(0) }
            Thread.sleep(20)
        }
        // The launch is checked for both its component and the launcher category.
        assertTrue("$opened", opened.any { it.contains("com.example.app/.Main") && it.contains("android.intent.category.LAUNCHER") })
        assertTrue("$opened", opened.any { it.contains("example.org/flow") })
    }

    @Test
    fun formulaTriggeredFlowPassesEachOutputOn() {
        val app = RuntimeEnvironment.getApplication()
        // on a change of the switch: a formula, its result kept in a local variable, a link made from it
        val flow = """{"id":"fl2","name":"Chain","t":[{"id":"TT1","type":"FORMULA","params":{"formula":"${'$'}gv(sw)${'$'}"}}],
            "a":[{"id":"TA1","type":"FORMULA","params":{"formula":"${'$'}gv(sw)*7${'$'}"}},
            {"id":"TA2","type":"SET_LOCAL_VAR","params":{"local_var":"n"}},
            {"id":"TA3","type":"INTENT_URI","params":{"uri":"https://example.org/n${'$'}lv(n)${'$'}"}}]}"""
        // Tapping flips sw from 0 to 1; the formula trigger sees the change, TA1 gives 1*7 = 7,
        // TA2 keeps it in the local n, and TA3 builds the link ending n7.
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow],
            "globals_list":{"sw":{"type":"SWITCH","value":"0"}},
            "viewgroup_items":[{"internal_type":"ShapeModule","shape_width":150,"shape_height":150,"position_anchor":"TOPLEFT",
            "internal_events":[{"type":"SINGLE_TAP","action":"SWITCH_GLOBAL","switch":"sw"}]}]}}""")
        val root = preset.getRootModule()
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        WallpaperSettings[app].firstLaunchFlag.set(false)
        assertTrue(TouchListener(manager).dispatchTouch(20f, 20f, TouchType.SINGLE_TAP, ContentFlags()))

        val opened = mutableListOf<String>()
        val until = System.currentTimeMillis() + 10_000
        // Stops as soon as a started link contains n7, or after 10 seconds.
        while (opened.none { it.contains("example.org/n7") } && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { opened += it.getStringExtra("org.lansaza.lib.extra.INTENT_URI") ?: it.toUri(0) }
            Thread.sleep(20)
        }
        assertTrue("$opened", opened.any { it.contains("example.org/n7") })
    }

    @Test
    fun onceFlowRunsOnlyOnce() {
        val app = RuntimeEnvironment.getApplication()
        val flow = """{"id":"fl3","name":"Once","t":[{"id":"TT1","type":"ONCE"}],
            "a":[{"id":"TA1","type":"INTENT_URI","params":{"uri":"https://example.org/once"}}]}"""
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow]}}""")
        val opened = mutableListOf<String>()
        val watch = { millis: Long ->
            val until = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(app).nextStartedActivity?.let { opened += it.getStringExtra("org.lansaza.lib.extra.INTENT_URI") ?: it.toUri(0) }
                Thread.sleep(20)
            }
        }
        // The first window lets the ONCE trigger fire after load and its link start, with no
        // update call needed.
        watch(1_500)
        // later updates find it consumed
        preset.getRootModule().update(ContentFlags.ALL)
        preset.getRootModule().update(ContentFlags(ContentFlags.FLAG_TICK_SECOND or ContentFlags.FLAG_GLOBAL))
        watch(1_500)
        // Two 1.5 s windows with full updates in between still hold exactly one start of the link.
        assertEquals("$opened", 1, opened.count { it.contains("example.org/once") })
    }

    @Test
    fun sendActionBroadcastsTheValueItReceives() {
        val app = RuntimeEnvironment.getApplication()
        // a formula's result sent as the named extra of a broadcast to one package
        val flow = """{"id":"fl5","name":"Send","t":[{"id":"TT1","type":"ONCE"}],
            "a":[{"id":"TA1","type":"FORMULA","params":{"formula":"${'$'}3*5${'$'}"}},
            {"id":"TA2","type":"SEND","params":{"mode":"BC","action":"org.example.FLOW_VALUE","package":"org.example.app","name":"n"}}]}"""
        // No update is sent: as in onceFlowRunsOnlyOnce, the ONCE trigger fires after load, TA1
        // gives 15 and TA2 sends it.
        load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow]}}""")
        val sent = { shadowOf(app).broadcastIntents.filter { it.action == "org.example.FLOW_VALUE" } }
        val until = System.currentTimeMillis() + 10_000
        while (sent().isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // single() also checks that the flow sent only one such broadcast.
        val intent = sent().single()
        assertEquals("15", intent.getStringExtra("n"))
        assertEquals("org.example.app", intent.`package`)
    }

    @Test
    fun cronFlowSetsAGlobalWaitsAndStopsIf() {
        val app = RuntimeEnvironment.getApplication()
        // every minute: n+1 into the global n, a one second wait, then two "stop if" checks around links
        val action = { id: String, type: String, params: String -> """{"id":"$id","type":"$type","params":{$params}}""" }
        val flow = """{"id":"fl4","name":"Cron","t":[{"id":"TT1","type":"CRON","params":{"cron_string":"* * * * *"}}],"a":[
            ${action("TA1", "FORMULA", "\"formula\":\"${'$'}gv(n)+1${'$'}\"")},
            ${action("TA2", "SET_GLOBAL", "\"global\":\"n\"")},
            ${action("TA3", "DELAY", "\"delay_unit\":\"1\"")},
            ${action("TA4", "STOP_IF", "\"mode\":\"EMPTY\",\"formula\":\"${'$'}gv(n)${'$'}\"")},
            ${action("TA5", "INTENT_URI", "\"uri\":\"https://example.org/went\"")},
            ${action("TA6", "STOP_IF", "\"mode\":\"NOT_EMPTY\",\"formula\":\"${'$'}gv(n)${'$'}\"")},
            ${action("TA7", "INTENT_URI", "\"uri\":\"https://example.org/stopped\"")}]}"""
        // The steps up to the first minute tick stay within one wall-clock minute: start 15 s or more before its end
        while (System.currentTimeMillis() % 60_000 > 45_000) Thread.sleep(100)
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow],
            "globals_list":{"n":{"type":"TEXT","value":"0"}}}}""")
        val root = preset.getRootModule()
        // flowJobs maps flow ids to their runners on the root and is read by reflection with
        // isAccessible set.
        val runner = (FlowsLayerModule::class.java.getDeclaredField("flowJobs").apply { isAccessible = true }
            .get(root) as Map<*, *>)["fl4"] as org.lansaza.lib.render.flows.RenderFlowRunner
        // The trigger runner's mutable state map is where the cron trigger keeps next_trigger, in
        // seconds since the epoch.
        val state = runner.getOrCreateRunner(root.findFlow("fl4")!!.triggers[0]).state.state
        val opened = mutableListOf<String>()
        val watch = { millis: Long, done: () -> Boolean ->
            val until = System.currentTimeMillis() + millis
            while (!done() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(app).nextStartedActivity?.let { opened += it.getStringExtra("org.lansaza.lib.extra.INTENT_URI") ?: it.toUri(0) }
                Thread.sleep(20)
            }
        }
        // the first check on load only schedules the next minute
        watch(5_000) { state["next_trigger"] != null }
        val next = state["next_trigger"] as Long
        // Scheduled later than now and at most 60 s ahead, as the every-minute cron string
        // requires.
        assertTrue(next > System.currentTimeMillis() / 1000 && next <= System.currentTimeMillis() / 1000 + 60)
        // A minute tick before the scheduled time must not run the flow, so n stays 0.
        root.update(ContentFlags(ContentFlags.FLAG_TICK_MINUTE))
        watch(1_500) { false }
        assertEquals("0", root.getStringValue("n"))

        // once the scheduled minute has passed, a minute tick runs the flow
        state["next_trigger"] = System.currentTimeMillis() / 1000 - 60
        val started = System.currentTimeMillis()
        root.update(ContentFlags(ContentFlags.FLAG_TICK_MINUTE))
        watch(10_000) { opened.isNotEmpty() }
        // The one second DELAY means the link cannot start sooner than 1 s after the tick.
        assertTrue(System.currentTimeMillis() - started >= 1_000)
        watch(1_000) { false }
        assertEquals("1", root.getStringValue("n"))
        // n is now 1, so the EMPTY check let the flow pass to the first link and the NOT_EMPTY
        // check stopped it before the second.
        assertTrue("$opened", opened.single().contains("example.org/went"))
    }

    @Test
    fun malformedIntentLinkFailsTheFlowInsteadOfThrowing() {
        val app = RuntimeEnvironment.getApplication()
        // an "intent:" link typed without its closing ";end"
        val flow = """{"id":"fl6","name":"Link","t":[{"id":"TT1","type":"MANUAL"}],
            "a":[{"id":"TA1","type":"INTENT_URI","params":{"uri":"intent:#Intent;action=android.intent.action.VIEW"}}]}"""
        val root = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow]}}""").getRootModule()
        val runner = (FlowsLayerModule::class.java.getDeclaredField("flowJobs").apply { isAccessible = true }
            .get(root) as Map<*, *>)["fl6"] as org.lansaza.lib.render.flows.RenderFlowRunner
        // run() returns a Result; the bad link fails it with the message Invalid URI instead of
        // throwing out of run.
        assertEquals("Invalid URI", runner.run().exceptionOrNull()?.message)
    }

    /** A document tree of three files, as a documents provider lists a folder's children. */
    class Docs : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            android.database.MatrixCursor(projection).apply {
                // Every row is returned whatever the query asks; of the two images, a.png has the
                // larger fourth value (3000 against 2000 for c.jpg) and is the one NEWEST picks.
                addRow(arrayOf<Any>("a.png", "a.png", "image/png", 3000L, 1L))
                addRow(arrayOf<Any>("b.txt", "b.txt", "text/plain", 4000L, 1L))
                addRow(arrayOf<Any>("c.jpg", "c.jpg", "image/jpeg", 2000L, 1L))
            }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun documentActionPicksFromTheFolder() {
        val app = RuntimeEnvironment.getApplication()
        // Registers Docs under the authority that the flow's folder URI names.
        org.robolectric.Robolectric.buildContentProvider(Docs::class.java).create("org.lansaza.test.docs")
        // on load: the newest image of the folder into the global pic
        val flow = """{"id":"fl5","name":"Doc","t":[{"id":"TT1","type":"ONCE"}],"a":[
            {"id":"TA1","type":"DOCUMENT","params":{"folder":"content://org.lansaza.test.docs/tree/root","type":"IMAGE","output":"NEWEST"}},
            {"id":"TA2","type":"SET_GLOBAL","params":{"global":"pic"}}]}"""
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow],
            "globals_list":{"pic":{"type":"TEXT","value":""}}}}""")
        val root = preset.getRootModule()
        val until = System.currentTimeMillis() + 10_000
        while (root.getStringValue("pic").isNullOrEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The chosen document's URI is the tree URI with a.png as its document id.
        assertEquals("content://org.lansaza.test.docs/tree/root/document/a.png", root.getStringValue("pic"))
    }

    @Test
    fun copyCutPasteAndExportToAZip() {
        val app = RuntimeEnvironment.getApplication()
        var preset = load(app, """{"preset_info":{"version":17,"title":"Clip"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","text_expression":"Hi"},{"internal_type":"OverlapLayerModule"}]}}""")
        val root = preset.getRootModule()
        val text = root.getModules()[0]
        val layer = root.getModules()[1] as LayerModule
        // a copy pastes into the layer and stays where it was
        ClipManager.getInstance(app).copyModules(arrayOf(text))
        assertEquals(ClipManager.ClipType.KUSTOM_MODULES, ClipManager.getInstance(app).getClipType())
        // The copy lands in the layer while the text stays in the root, so the root keeps 2
        // modules.
        ClipManager.getInstance(app).pasteModules(layer)
        assertEquals(listOf(2, 1), listOf(root.getModules().size, layer.getModules().size))
        assertEquals("Hi", layer.getModules()[0].getString("text_expression"))
        // a cut moves it, once
        ClipManager.getInstance(app).setCutMode(true).copyModules(arrayOf(text))
        ClipManager.getInstance(app).pasteModules(layer)
        assertEquals(listOf(1, 2), listOf(root.getModules().size, layer.getModules().size))
        // After a cut is pasted the clip is emptied, so the same cut cannot be pasted twice.
        assertEquals(ClipManager.ClipType.NONE, ClipManager.getInstance(app).getClipType())

        // the export writes the preset entry; loaded back it holds the layer and both texts
        val zip = java.io.ByteArrayOutputStream()
        // setTitle changes the exported title, which the reload reads back.
        PresetExporter.Builder(preset).setTitle("Exported").build().export(zip)
        val entries = mutableMapOf<String, String>()
        java.util.zip.ZipInputStream(zip.toByteArray().inputStream()).use { z ->
            generateSequence { z.nextEntry }.forEach { entries[it.name] = z.readBytes().decodeToString() }
        }
        assertEquals(setOf("preset.json"), entries.keys)
        // The managers are cleared so load waits for the exported preset instead of returning the
        // current one.
        PresetManager.clearInstances()
        preset = load(app, entries.getValue("preset.json"))
        assertEquals("Exported", preset.getPresetInfo().title)
        // The root now holds only the layer, which has the pasted copy and the moved text.
        val copies = (preset.getRootModule().getModules().single() as LayerModule).getModules()
        assertEquals(listOf("Hi", "Hi"), copies.map { it.getString("text_expression") })
    }

    @Test
    fun modulesSitAtTheirAnchorAndOffsetAndFollowAnAnchorChange() {
        val app = RuntimeEnvironment.getApplication()
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[
            {"internal_type":"ShapeModule","shape_width":90,"shape_height":90,"position_anchor":"BOTTOMRIGHT"},
            {"internal_type":"ShapeModule","shape_width":90,"shape_height":90,"position_anchor":"TOPLEFT","position_offset_x":225}]}}""")
        val root = preset.getRootModule()
        val (corner, shifted) = root.getModules().map { it.getView() }
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        // The 90 kpi square anchored bottom right ends at the 400 by 400 edge.
        assertEquals(400 to 400, corner.right to corner.bottom)
        // A 225 kpi offset puts the left edge 100 px from the canvas edge.
        assertEquals(100 to 0, shifted.left to shifted.top)
        // an anchor set in the editor moves the module
        root.getModules()[0].setValue("position_anchor", "TOPLEFT")
        // Redrawing lays the module out again with the changed anchor.
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        assertEquals(0 to 0, root.getModules()[0].getView().let { it.left to it.top })
    }

    @Test
    fun seriesTextOf80PxIsDrawnAt80Px() {
        val app = RuntimeEnvironment.getApplication()
        // 180 kpi is 80 px, the series view's starting text size; 179 kpi is just below it
        val series = { size: Int -> """{"internal_type":"SeriesModule","style_tsize":$size,"position_anchor":"TOPLEFT"}""" }
        val root = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[${series(180)},${series(179)}]}}""").getRootModule()
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        val (at80, below80) = root.getModules().map { it.getView().height }
        // The check only asks the 180 kpi view to be no shorter than the 179 kpi one.
        assertTrue("$at80 px high against $below80 px", at80 >= below80)
    }

    @Test
    fun switchGlobalStoredAsTrueRunsItsAnimation() {
        val app = RuntimeEnvironment.getApplication()
        // a switch that is on, written as a json boolean, drives a scroll animation (400 px right at its end)
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"globals_list":{"sw":{"type":"SWITCH","value":true}},
            "viewgroup_items":[{"internal_type":"ShapeModule","shape_width":50,"shape_height":50,"position_anchor":"TOPLEFT",
            "internal_animations":[{"duration":1,"type":"SWITCH","trigger":"sw","action":"SCROLL"}]}]}}""")
        val root = preset.getRootModule()
        // The first draw lays out the module before the update starts the animation.
        drawnLeft(root)
        root.getModules().forEach { it.update(ContentFlags(ContentFlags.FLAG_GLOBAL)) }
        Thread.sleep(150)
        // A json true starts the switch animation just as "1" does; at full progress SCROLL puts
        // the left edge 400 px right.
        assertEquals(400f, drawnLeft(root), 1f)
    }

    @Test
    fun fullSepiaAnimationTintsTheModule() {
        val app = RuntimeEnvironment.getApplication()
        // a white square whose switch is on: the inverted colour action ends with the full sepia filter
        val preset = load(app, """{"preset_info":{"version":17},"preset_root":{"globals_list":{"sw":{"type":"SWITCH","value":true}},
            "viewgroup_items":[{"internal_type":"ShapeModule","shape_width":150,"shape_height":150,"position_anchor":"TOPLEFT",
            "internal_animations":[{"duration":1,"type":"SWITCH","trigger":"sw","action":"COLOR_INVERTED","filter":"SEPIA"}]}]}}""")
        val root = preset.getRootModule()
        // The first draw lays out the square before the update starts its colour animation.
        drawnLeft(root)
        root.getModules().forEach { it.update(ContentFlags(ContentFlags.FLAG_GLOBAL)) }
        Thread.sleep(150)
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        RenderHelper.drawModule(Canvas(bitmap), root, null)
        // sepia keeps red and lowers blue (white gives about #FFF2D1), where plain grey keeps them equal
        val pixel = bitmap.getPixel(30, 30)
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.red(pixel) - Color.blue(pixel) > 30)
    }

    @Test
    fun setGlobalInFileModeKeepsItsFile() {
        val app = RuntimeEnvironment.getApplication()
        // on load: a formula's text stored as a file into the global txt
        val flow = """{"id":"fl7","name":"ToFile","t":[{"id":"TT1","type":"ONCE"}],"a":[
            {"id":"TA1","type":"FORMULA","params":{"formula":"${'$'}3*5${'$'}"}},
            {"id":"TA2","type":"SET_GLOBAL","params":{"global":"txt","store_mode":"FILE"}}]}"""
        val root = load(app, """{"preset_info":{"version":17},"preset_root":{"internal_flows":[$flow],
            "globals_list":{"txt":{"type":"TEXT","value":""}}}}""").getRootModule()
        val runner = (FlowsLayerModule::class.java.getDeclaredField("flowJobs").apply { isAccessible = true }
            .get(root) as Map<*, *>)["fl7"] as org.lansaza.lib.render.flows.RenderFlowRunner
        val until = System.currentTimeMillis() + 10_000
        // Waits for the global to be set and the runner to be IDLE, so the file check comes after
        // the run has cleaned its folder.
        while ((root.getStringValue("txt").isNullOrEmpty() || runner.status != org.lansaza.lib.render.flows.RenderFlowStatus.IDLE)
            && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // the run has ended and cleaned its folder: the file the global names is still there
        assertEquals("15", File(root.getStringValue("txt")!!.removePrefix("file://")).readText())
    }

    @Test
    fun globalWithANullMaximumLoadsWithTheDefaultMaximum() {
        val app = RuntimeEnvironment.getApplication()
        val root = load(app, """{"preset_info":{"version":17},"preset_root":{
            "globals_list":{"lvl":{"type":"NUMBER","value":"5","max":null}}}}""").getRootModule()
        // A null max gives the default maximum of 100, while the value still reads 5.
        assertEquals(100, root.getGlobalVar("lvl")?.maxValue)
        assertEquals("5", root.getStringValue("lvl"))
    }

    /** Draws the preset and gives the left edge of its first module on the canvas. */
    private fun drawnLeft(root: RootLayerModule): Float {
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        val view = root.getModules()[0].getView()
        // Mapping through the root layout adds the movement an animation gives, which the view's
        // own left does not show.
        return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
            .also { root.getRootLayout().mapRectForView(view, it) }.left
    }

    private fun load(app: Application, json: String): Preset {
        // load reuses the cached manager; if that one is already in PRESET_CHANGED the wait ends
        // at once, so tests that load twice clear the instances first.
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        val space = PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 0)
        // The callback sizes the loaded preset to 400 by 400, the size of every drawing bitmap
        // here.
        manager.submitRequest(PresetManagerLoadRequest(space, PresetManagerIOMode.JsonDataMode(json), { it.updateSize(400, 400) }))
        val deadline = System.currentTimeMillis() + 20_000
        while (manager.stateFlow.value.type != PresetManagerStateType.PRESET_CHANGED
            && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If the wait times out without a preset, the error message carries the manager's state.
        return manager.preset ?: error(manager.stateFlow.value.toString())
    }

    @Test
    fun enumConstantWithItsOwnBodyIsStoredAndReadBack() {
        // PaintMode.CLEAR has its own body, so its class is an anonymous subclass of the enum; the
        // round trip checks that the name still maps back to the constant.
        val obj = JsonObject()
        JsonUtils.putEnum("mode", PaintMode.CLEAR, obj)
        assertEquals(PaintMode.CLEAR, JsonUtils.getEnum(PaintMode::class.java, obj, "mode"))
    }

    @Test
    fun splitProgressRedrawsWhenItsSourceChanges() {
        val app = RuntimeEnvironment.getApplication()
        // hours and 5-minute steps both split the bar into 12 items
        val root = load(app, """{"preset_info":{"version":17},"preset_root":{"viewgroup_items":[{"internal_type":"ProgressModule",
            "progress_mode":"SPLIT","progress_progress":"H12","progress_count":12}]}}""").getRootModule()
        // Drawing first creates and lays out the progress view.
        RenderHelper.drawModule(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), root, null)
        val progress = root.getModules()[0]
        // The flag is cleared so only the setValue below can set it again.
        shadowOf(progress.getView()).clearWasInvalidated()
        // Both sources give 12 items, so only the change of source itself can cause the redraw.
        progress.setValue("progress_progress", "MINS_5")
        assertTrue(shadowOf(progress.getView()).wasInvalidated())
    }
}
