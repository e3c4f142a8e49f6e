package org.lansaza.app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import android.widget.TextView
import java.io.File
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugSettings
import org.lansaza.lib.extensions.DocumentFileCache
import org.lansaza.lib.loader.LoaderPresetSettings
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.FilePresetData
import org.lansaza.lib.loader.data.LoaderPlaceholderEntry
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.PackLicense
import org.lansaza.lib.loader.data.PackListItem
import org.lansaza.lib.loader.data.PresetVersion
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.loader.model.PresetListCallback
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.viewmodel.LoaderPreviewViewModel
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.lansaza.lib.widget.DebouncedEditText
import org.lansaza.lib.widget.IconListItem
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher (APP_LOADER) and search (APP_LOADER_SEARCH) list the presets of the storage folder. */
@RunWith(RobolectricTestRunner::class)
class LoaderMainActivityTest {

    @After
    fun removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The storage folder holds [names] (wallpaper presets, or paths); the activity for [action] opens on it with [filter]. */
    private fun open(action: String, vararg names: String, filter: String = "library", extras: Intent.() -> Unit = {}): LoaderPresetListActivity {
        // The start's crash handler ends the JVM: Firebase sessions fails in the background here
        // (no session service under Robolectric), so background errors are only printed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        val dir = Files.createTempDirectory("storage").toFile()
        dir.resolve("wallpapers").mkdirs()
        names.forEach { dir.resolve(if ('/' in it) it else "wallpapers/$it").apply { parentFile.mkdirs() }.writeText("{}") }
        val tree = FolderDocumentsProvider.install(dir)
        // Every test serves its folder under the same tree uri: listings cached by an earlier one go.
        DocumentFileCache.clear()
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        AppSettings.get(app).setStorageUri(tree)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The library filter lists the storage folder; the loader restores the last one used.
        runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, filter) }
        val launch = Intent(action).setPackage(app.packageName).apply(extras)
        val type = Class.forName(app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(type.asSubclass(LoaderPresetListActivity::class.java), launch).setup().get()
    }

    private fun presets(list: RecyclerView) = (list.adapter as PresetListAdapter).items.filterIsInstance<BasePresetData>()

    @Test
    fun listsTheStorageFolderPresetsAndPicksOne() {
        val activity = open("org.lansaza.APP_LOADER", "Sunset.klwp")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        fun preset() = presets(list).firstOrNull()
        waitFor { preset() != null }
        assertEquals("Sunset.klwp", preset()!!.getName(app))

        // Storage presets need pro: the unpaid user picking one is shown the paywall.
        val position = (list.adapter as PresetListAdapter).items.indexOf(preset()!!)
        // Lays the list out tall enough to hold every card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val holder = list.findViewHolderForAdapterPosition(position)!!
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("org.lansaza.APP_PAY_WALL", shadowOf(activity).nextStartedActivity.action)
        // Create opens the editor on a new preset.
        activity.onAction("create_preset")
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("org.lansaza.PRESET_EDITOR", editor.action)
        assertEquals("new://", editor.getStringExtra("kustom.extra.PRESET_URI"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aStyleChangeAfterSeveralResumesReachesTheScreenOnce() {
        val first = open("org.lansaza.APP_LOADER")
        // The loader paused and resumed a few times, as on switching apps and back
        val controller = Robolectric.buildActivity(first.javaClass, first.intent).setup()
        repeat(3) { controller.pause().resume() }
        val viewModel = ViewModelProvider(controller.get()).get(LoaderPreviewViewModel::class.java)
        waitFor { viewModel.viewStyle.value != null }
        // The values read on each resume are delivered before the change
        val settle = { repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) } }
        settle()
        val before = viewModel.viewStyle.value!!
        val styles = mutableListOf<LoaderListViewStyle?>()
        viewModel.viewStyle.observeForever { styles += it }
        styles.clear()
        val next = if (before == LoaderListViewStyle.COMPACT) LoaderListViewStyle.NORMAL else LoaderListViewStyle.COMPACT
        viewModel.saveViewStyle(next)
        waitFor { styles.isNotEmpty() }
        settle()
        runBlocking { viewModel.saveViewStyle(before).join() }
        assertEquals(listOf(next), styles)
    }

    @Test
    fun aPresetInASubfolderOfTheStorageFolderIsListed() {
        val activity = open("org.lansaza.APP_LOADER", "wallpapers/Nature/Forest.klwp")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        waitFor { presets(list).isNotEmpty() }
        assertEquals(listOf("Forest.klwp"), presets(list).map { it.getName(app) })
    }

    @Test
    fun theToolbarsSettingsItemOpensTheSettings() {
        val activity = open("org.lansaza.APP_LOADER")
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.findViewById<Toolbar>(org.lansaza.app.loader.R.id.toolbar)!!.menu
        assertTrue(menu.performIdentifierAction(org.lansaza.app.loader.R.id.action_settings, 0))
        assertEquals("org.lansaza.APP_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aPresetHandedOnAsPresetUriOpensAsATapWould() {
        val uri = "kfile://org.lansaza.sdcard/wallpapers/Sunset.klwp"
        val activity = open("org.lansaza.APP_LOADER", "Sunset.klwp") { putExtra("kustom.extra.PRESET_URI", uri) }
        // A storage preset needs pro: the unpaid user is shown the paywall, as on a tap.
        assertEquals("org.lansaza.APP_PAY_WALL", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun backupsListTheEditorsAutosaves() {
        val activity = open("org.lansaza.APP_LOADER", "Sunset.klwp", "autosave/Sunset_autosave.klwp", filter = "backups")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        waitFor { presets(list).isNotEmpty() }
        assertEquals(listOf("Sunset_autosave.klwp"), presets(list).map { it.getName(app) })
        runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, "library") }
    }

    @Test
    fun searchListsThePresetsMatchingTheTypedText() {
        val activity = open("org.lansaza.APP_LOADER_SEARCH", "Sunset.klwp", "Forest.klwp")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        activity.findViewById<DebouncedEditText>(org.lansaza.app.loader.R.id.loader_search)!!.setInputText("sun")
        waitFor { presets(list).isNotEmpty() }
        assertEquals(listOf("Sunset.klwp"), presets(list).map { it.getName(app) })
    }

    /** Lays [list] out tall enough to hold every card, so each has its holder bound. */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
    }

    @Test
    fun unpaidListShowsProTagsAndAnAdSlotAfterEverySecondPreset() {
        val activity = open("org.lansaza.APP_LOADER", "Apple.klwp", "Berry.klwp", "Cherry.klwp")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        waitFor { presets(list).size == 3 }
        val items = (list.adapter as PresetListAdapter).items
        val second = items.indexOf(presets(list)[1])
        assertTrue(items[second + 1].let { it is LoaderPlaceholderEntry || it is PresetVersion })
        assertEquals(1, items.count { it is LoaderPlaceholderEntry || it is PresetVersion })
        layOut(list)
        val card = list.findViewHolderForAdapterPosition(items.indexOf(presets(list)[0]))!!.itemView
        assertEquals(View.VISIBLE, card.findViewById<View>(org.lansaza.app.loader.R.id.card_pack_pro_tag)!!.visibility)
    }

    /** Installs a pack app: its preset in its assets, its provider answering the wallpaper packs' action. */
    private fun installPackApp(pkg: String) {
        val apk = File(Files.createTempDirectory("pack").toFile(), "pack.apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/wallpapers/Ocean.klwp"))
            val preset = java.io.ByteArrayOutputStream()
            ZipOutputStream(preset).use { it.putNextEntry(ZipEntry("preset.json")); it.write("{}".toByteArray()) }
            zip.write(preset.toByteArray())
            zip.closeEntry()
        }
        val appInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path; publicSourceDir = apk.path }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        val provider = ProviderInfo().apply { packageName = pkg; name = "$pkg.PackProvider"; authority = "$pkg.provider"; applicationInfo = appInfo }
        pm.addOrUpdateProvider(provider)
        pm.addIntentFilterForProvider(ComponentName(pkg, provider.name), IntentFilter("org.lansaza.provider.WALLPAPERS"))
    }

    @Test
    fun anInstalledPackAppsPresetsAreListedAndBackLeavesItsPack() {
        val pkg = "com.example.wallpack"
        installPackApp(pkg)

        val activity = open("org.lansaza.APP_LOADER", "Sunset.klwp", filter = "explore")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        val adapter = list.adapter as PresetListAdapter
        waitFor { presets(list).isNotEmpty() }
        assertEquals(listOf("wallpapers/Ocean.klwp"), presets(list).filterIsInstance<FilePresetData>().map { it.uri.getQueryParameter("archive") })
        val pack = adapter.items.filterIsInstance<PackList>().single().packs.single() as ProviderPack
        assertEquals(pkg, pack.packageName)

        // The pack's card says it needs pro (the pack is not free and the user is unpaid); opening it lists its presets.
        layOut(list)
        val packs = list.findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it is PackList })!!.itemView.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.card_list)!!
        layOut(packs)
        val packCard = packs.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("PRO", packCard.findViewById<TextView>(org.lansaza.app.loader.R.id.card_pack_pro_tag)!!.text.toString())
        packCard.performClick()
        waitFor { adapter.items.firstOrNull { it is PackListItem } != null }
        assertEquals(1, presets(list).size)

        // Back returns to the list the pack was opened from, then leaves the screen.
        activity.onBackPressed()
        waitFor { adapter.items.any { it is PackList } }
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, "library") }
    }

    @Test
    fun aPackCardTappedBeforeItsRebindOpensThePackItShows() {
        val names = listOf("com.example.packa", "com.example.packb")
        names.forEach { installPackApp(it) }
        val activity = open("org.lansaza.APP_LOADER")
        val (first, second) = names.map { ProviderPack(activity, it, "$it.provider", "wallpapers", null, PackLicense(false)) }
        val picked = mutableListOf<BaseItem>()
        val adapter = PresetListAdapter(object : PresetListCallback {
            override fun onPackSelected(pack: BaseItem) { picked += pack }
        })
        adapter.items = listOf(first)
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        // The list changes; the card is tapped before it is bound again.
        adapter.items = listOf(second)
        holder.itemView.performClick()
        assertEquals(listOf<BaseItem>(first), picked)
    }

    @Test
    fun aPresetCardRecycledFromAWallpaperToAKomponentGetsTheLayoutsMenuPaddingBack() {
        val activity = open("org.lansaza.APP_LOADER")
        val pack = ProviderPack(activity, "com.example.pack", "com.example.pack.provider", "wallpapers", null, PackLicense(false))
        val adapter = PresetListAdapter(object : PresetListCallback {})
        adapter.items = listOf(FilePresetData(pack, "wallpapers/Sunset.klwp"), FilePresetData(pack, "komponents/Clock.komp"))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        val menu = holder.itemView.findViewById<View>(org.lansaza.app.loader.R.id.card_entry_menu)!!
        // A wallpaper's card has its buttons on the preview; a komponent's card, bound next, the layout's.
        adapter.onBindViewHolder(holder, 0)
        assertTrue(menu.paddingTop > 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf(0, 0, 0, 0), listOf(menu.paddingLeft, menu.paddingTop, menu.paddingRight, menu.paddingBottom))
    }

    private fun View.descendants(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).descendants() } } ?: emptySequence())

    @Test
    fun presetsPinnedFromTheirMenuAreListedByAStoredFavouritesFilterInItsOrder() {
        val settings = LoaderPresetSettings.get(app)
        val libraryFilter = stringPreferencesKey("filter_library")
        runBlocking { settings.write(libraryFilter, """{"name":"library","custom_sorter":"ZA"}""") }
        try {
            val names = arrayOf("Apple.klwp", "Berry.klwp", "Cherry.klwp")
            val activity = open("org.lansaza.APP_LOADER", *names)
            val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
            waitFor { presets(list).size == 3 }
            // The stored filter's sorter orders the list.
            assertEquals(listOf("Cherry.klwp", "Berry.klwp", "Apple.klwp"), presets(list).map { it.getName(app) })

            for (name in listOf("Apple.klwp", "Cherry.klwp")) {
                val entry = presets(list).first { it.getName(app) == name }
                layOut(list)
                list.findViewHolderForAdapterPosition((list.adapter as PresetListAdapter).items.indexOf(entry))!!.itemView.performLongClick()
                val add = app.getString(org.lansaza.app.loader.R.string.action_add_to_faves)
                ShadowDialog.getLatestDialog().window!!.decorView.descendants().filterIsInstance<IconListItem>()
                    .first { item -> item.descendants().any { (it as? TextView)?.text?.toString() == add } }
                    .findViewById<View>(org.lansaza.app.loader.R.id.list_item_content)!!.performClick()
                waitFor { activity.isEntryPinned(entry) }
            }

            // A favourites filter restored from the store lists the pinned presets only, in its order.
            runBlocking { settings.write(libraryFilter, """{"name":"library","custom_sorter":"ZA","custom_matchers":["FAVES"]}""") }
            val faves = open("org.lansaza.APP_LOADER", *names).findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
            waitFor { presets(faves).size == 2 }
            assertEquals(listOf("Cherry.klwp", "Apple.klwp"), presets(faves).map { it.getName(app) })
        } finally {
            runBlocking {
                settings.write(libraryFilter, """{"name":"library"}""")
                settings.write(LoaderPresetSettings.faveListKey, emptySet())
            }
        }
    }

    /** The process keeps one remote config: [block] runs with a new one read from [json] on loopback. */
    private fun withRemoteConfig(json: String, block: () -> Unit) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/config.json") { ex ->
                val bytes = json.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        val debug = DebugSettings.get(app)
        val url = debug.getString(DebugSettings.keyRemoteConfigUrl, "")
        val holder = RemoteConfigHolder2::class.java.getDeclaredField("cachedConfig").apply { isAccessible = true }
        try {
            debug.setString(DebugSettings.keyRemoteConfigUrl, "http://127.0.0.1:${server.address.port}/config.json")
            holder.set(null, null)
            block()
        } finally {
            server.stop(0)
            holder.set(null, null)
            debug.setString(DebugSettings.keyRemoteConfigUrl, url)
        }
    }

    @Test
    fun aPresetOfAPackTheRemoteConfigListsFreeOpensInTheEditor() {
        val pkg = "com.example.freepack"
        installPackApp(pkg)
        withRemoteConfig("""{"version_code": 90, "featured": {"packs": {"env": "klwp", "entries": [{"pkg": "$pkg"}]}}}""") {
            val config = RemoteConfigHolder2.getInstance(app)
            waitFor { config.isPackageAllowed(pkg) }
            val activity = open("org.lansaza.APP_LOADER", filter = "explore")
            val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
            waitFor { presets(list).isNotEmpty() }
            val preset = presets(list).single()
            layOut(list)
            // Free for the unpaid user: no pro tag, and picking it opens the editor on it.
            val card = list.findViewHolderForAdapterPosition((list.adapter as PresetListAdapter).items.indexOf(preset))!!.itemView
            assertEquals(View.GONE, card.findViewById<View>(org.lansaza.app.loader.R.id.card_pack_pro_tag)!!.visibility)
            card.performClick()
            val editor = shadowOf(activity).nextStartedActivity
            assertEquals("org.lansaza.PRESET_EDITOR", editor.action)
            assertEquals(preset.uri.toString(), editor.getStringExtra("kustom.extra.PRESET_URI"))
            assertTrue(activity.isFinishing)
            runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, "library") }
        }
    }
}
