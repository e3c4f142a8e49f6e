/*
 * Opens each picker screen by resolving its action to the manifest's class, then checks what the
 * screen hands back: the result code, the result extra or data, and any files or settings left
 * behind. Screens are created and resumed through open and advanced with waitFor, which steps the
 * paused main looper's clock until a condition holds. Many tests act through the screen's view
 * model rather than its views. Remote endpoints are replaced by servers built with loopback and
 * pointed at through DebugSettings or remote config. Process-wide caches are cleared before and
 * after each test because the JVM is shared.
 */
package org.lansaza.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppConfig.ActivityActions
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugSettings
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.lib.bitmapcrop.ui.ImageCropViewModel
import org.lansaza.lib.extensions.DocumentFileCache
import org.lansaza.lib.fontpicker.ui.FontPickerViewModel
import org.lansaza.lib.glide.ResourceModelLoader
import org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModel
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel
import org.lansaza.lib.storagepicker.ui.StoragePickerViewModel
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.lansaza.lib.widget.HorizontalChipGroup
import org.lansaza.storage.ResourceStorage
import org.lansaza.storage.SpaceStorage
import org.lansaza.storage.StorageUris
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController

/** Each picker host opens from the action the code starts it by and returns what callers read. */
@RunWith(RobolectricTestRunner::class)
class PickerHostsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * A widget space with index 3, whose folderName forms the authority of the kfile Uris the
     * pickers return.
     */
    private val space = PresetSpace(PresetVariant.widget(), 3)

    /** Firebase sessions binds its lifecycle service: Robolectric hands it a messenger to talk to. */
    @Before
    fun answerSessionsService() {
        // Hands Robolectric a binder for the sessions lifecycle service, so the bind connects to a
        // messenger on the main looper instead of failing.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"),
            Messenger(Handler(Looper.getMainLooper())).binder,
        )
    }

    /** Folder listings are cached per Uri for the process; other tests' folders have the same Uris. */
    @Before
    fun clearFolderListings() {
        // Runs before each test and again in teardown.
        DocumentFileCache.clear()
    }

    @After
    fun removeProcessHandlers() {
        // Start-up sets the default handler and the Rx hooks as process statics, and both are
        // cleared here.
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
        clearFolderListings()
        // FileProvider keeps each authority's roots for the process, and each test has its own data folder
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    private fun <T : Activity> open(intent: Intent, visible: Boolean = false): ActivityController<T> {
        // The package here and the class name set below make the intent explicit, so the
        // activity's intent names its own component.
        intent.setPackage(app.packageName)
        // The !! throws when the manifest maps no activity to the action.
        val info = app.packageManager.resolveActivity(intent, 0)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.activityInfo.name) as Class<T>
        // Made visible (its content composed) only where asked: other screens' progress spinners animate forever and the paused
        // looper would never idle.
        val controller = Robolectric.buildActivity<T>(cls, intent.setClassName(app, cls.name)).create().start().resume()
        // The controller is returned so a test can drive later lifecycle steps, as the crop-cancel
        // test does to destroy the picker.
        return if (visible) controller.visible() else controller
    }

    /**
     * Steps the main looper's clock 20 ms at a time for up to 10 seconds, so delayed posts run
     * too. Unlike the helpers in the other tests, it asserts the condition at the end. By default
     * it waits for the screen to finish.
     */
    private fun waitFor(activity: Activity, done: () -> Boolean = { activity.isFinishing }) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** A server on this machine answering each path with its body ("BASE" stands for its own url). */
    private fun loopback(vararg answers: Pair<String, String>): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Each request replaces BASE with the server's own url, trailing slash included, since
            // the port is known only after binding.
            answers.forEach { (path, body) ->
                createContext(path) { ex ->
                    val bytes = body.replace("BASE", "http://127.0.0.1:${address.port}/").toByteArray()
                    ex.sendResponseHeaders(200, bytes.size.toLong())
                    ex.responseBody.use { it.write(bytes) }
                }
            }
            // The server is started before it is returned, so callers can send requests at once
            // and must stop it themselves.
            start()
        }

    @Test
    fun bitmapPickerStoresThePickedImageAndReturnsItsKfile() {
        val picker = open<BitmapPickerActivity>(
            Intent(ActivityActions.BITMAP_PICKER_DIALOG)
                .putExtra(ActivityActions.ExtraKeys.SPACE_ID_EXTRA, space.toString())
                .putExtra(ActivityActions.ExtraKeys.BITMAP_PICKER_MODE_EXTRA, "pick_image"),
        ).get()
        val shadow = shadowOf(picker)
        // The picker first asks the system for content, so the test waits for that request instead
        // of clicking anything.
        waitFor(picker) { shadow.peekNextStartedActivityForResult() != null }
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)

        val image = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        // Answers with a file Uri to three known bytes, which the picker copies into the space's
        // bitmaps folder.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor(picker)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val kfile = Uri.parse(shadow.resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA))
        // The kfile authority is built from the space's folder name, and the Uri's last segment
        // names the stored copy.
        assertEquals("org.lansaza.space.${space.folderName}", kfile.authority)
        val stored = File(SpaceStorage.forSpace(space).getBitmapsDir(app), kfile.lastPathSegment!!)
        assertTrue(stored.readBytes().contentEquals(byteArrayOf(9, 8, 7)))
    }

    @Test
    fun bitmapCropWithoutAnImageReturnsCancel() {
        // With a type but no data there is nothing to crop, so the screen finishes cancelled.
        val crop = open<BitmapCropActivity>(Intent(ActivityActions.BITMAP_CROP_DIALOG).setType("image/*")).get()
        waitFor(crop)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).resultCode)
    }

    /** Native graphics: the legacy graphics cannot decode through ImageDecoder, which the screen loads with. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapCropReturnsTheCroppedImageInItsPlace() {
        val image = File(app.cacheDir, "crop.png")
        // Writes an 8 by 8 PNG at full quality to the cache folder as the source image.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val crop = open<BitmapCropActivity>(Intent(ActivityActions.BITMAP_CROP_DIALOG).setDataAndType(Uri.fromFile(image), "image/*")).get()
        val vm = ViewModelProvider(crop)[ImageCropViewModel::class.java]
        waitFor(crop) { vm.state.value.bitmap != null }
        // The screen's crop button hands the cropped bitmap to the view model.
        vm.saveBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888))
        waitFor(crop)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        assertEquals(Uri.fromFile(image), shadowOf(crop).resultIntent.data)
        assertEquals(4 to 2, BitmapFactory.decodeFile(image.path).let { it.width to it.height })
    }

    /** A new screen state (the image loaded again) reuses the one crop view instead of stacking another on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapCropKeepsOneCropViewAcrossNewStates() {
        val image = File(app.cacheDir, "crop.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // visible = true composes the content, which is where the crop view is added.
        val crop = open<BitmapCropActivity>(Intent(ActivityActions.BITMAP_CROP_DIALOG).setDataAndType(Uri.fromFile(image), "image/*"), visible = true).get()
        val vm = ViewModelProvider(crop)[ImageCropViewModel::class.java]
        // Counts CropImageView instances anywhere under a view by recursing through its groups.
        fun cropViews(view: View): Int =
            if (view is CropImageView) 1 else (0 until ((view as? ViewGroup)?.childCount ?: 0)).sumOf { cropViews((view as ViewGroup).getChildAt(it)) }
        waitFor(crop) { cropViews(crop.window.decorView) == 1 }
        val first = vm.state.value.bitmap
        vm.loadImage(Uri.fromFile(image))
        // Uses identity comparison, because a reload yields a new bitmap object even from the same
        // file.
        waitFor(crop) { vm.state.value.bitmap !== first }
        // A further second of looper time lets any recomposition caused by the new state run
        // before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, cropViews(crop.window.decorView))
    }

    @Test
    fun colorPickerReturnsTheChosenColor() {
        val picker = open<ColorPickerActivity>(
            Intent(ActivityActions.COLOR_PICKER_DIALOG)
                .putExtra(ActivityActions.ExtraKeys.COLOR_PICKER_COLOR_EXTRA, "#FF336699"),
        ).get()
        picker.findViewById<android.view.View>(org.lansaza.app.core.res.R.id.color_picker_apply)!!.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val color = shadowOf(picker).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA)
        // The comparison is lower-cased, so the case of the hex the picker writes does not matter;
        // the input color must come back unchanged.
        assertEquals("#ff336699", color?.lowercase())
    }

    @Test
    fun colorPickerWithoutAlphaReturnsATypedTranslucentColorOpaque() {
        val picker = open<ColorPickerActivity>(
            Intent(ActivityActions.COLOR_PICKER_DIALOG)
                .putExtra(ActivityActions.ExtraKeys.COLOR_PICKER_COLOR_EXTRA, "#FF336699")
                .putExtra(ActivityActions.ExtraKeys.COLOR_PICKER_ENABLE_ALPHA_EXTRA, false),
        ).get()
        // With alpha disabled, the typed alpha byte 80 is replaced by ff, so #80112233 comes back
        // as #ff112233.
        picker.findViewById<android.widget.EditText>(org.lansaza.app.core.res.R.id.color_picker_input)!!.setText("#80112233")
        picker.findViewById<android.view.View>(org.lansaza.app.core.res.R.id.color_picker_apply)!!.performClick()
        val color = shadowOf(picker).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA)
        assertEquals("#ff112233", color?.lowercase())
    }

    @Test
    fun bitmapPickerLeavesNoEditCopyWhenTheCropIsCancelled() {
        val image = File(app.cacheDir, "to-crop.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Takes a snapshot of cache files whose names start with edit; the set must be the same
        // before and after the crop is cancelled.
        val copies = { app.cacheDir.list()!!.filter { it.startsWith("edit") }.toSet() }
        val before = copies()
        val controller = open<BitmapPickerActivity>(
            Intent(ActivityActions.BITMAP_PICKER_DIALOG)
                .putExtra(ActivityActions.ExtraKeys.SPACE_ID_EXTRA, space.toString())
                .putExtra(ActivityActions.ExtraKeys.BITMAP_PICKER_MODE_EXTRA, "crop")
                .putExtra(ActivityActions.ExtraKeys.BITMAP_PICKER_FILE_PATH_EXTRA, image.path),
        )
        val picker = controller.get()
        val shadow = shadowOf(picker)
        waitFor(picker) { shadow.peekNextStartedActivityForResult() != null }
        val request = shadow.nextStartedActivityForResult
        // In crop mode the picker starts the crop screen for a result, which is then answered with
        // a cancel and no data.
        assertEquals("org.lansaza.DIALOG_BITMAP_CROP", request.intent.action)
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitFor(picker)
        // Driving the controller through destroy means anything removed on destroy is gone before
        // the cache is listed again.
        controller.pause().stop().destroy()
        assertEquals(before, copies())
    }

    @Test
    fun iconPickerReturnsThePickedIconifyIcon() {
        // One loopback server answers the remote config (pointing iconify at itself) and iconify.
        val server = loopback(
            "/config.json" to """{"version_code": 99, "constants": {"iconify_url": "BASE"}}""",
            "/collections" to """{"test":{"name":"Test Icons","total":2,"samples":["home"]}}""",
            "/collection" to """{"prefix":"test","total":2,"uncategorized":["home","star"]}""",
            "/test.json" to """{"prefix":"test","icons":{"home":{"body":"<path d=\"M2 2h20v20H2z\"/>"},"star":{"body":"<path d=\"M2 2h20v20H2z\"/>"}}}""",
        )
        // This is the url BASE becomes inside the config, and the constant poll below compares
        // against it.
        val base = "http://127.0.0.1:${server.address.port}/"
        // The start's config failed its offline fetch and waits out the retry interval; a new one,
        // as after a restart, fetches from the URL set here.
        val holder = RemoteConfigHolder2::class.java.getDeclaredField("cachedConfig").apply { isAccessible = true }
        // The cached instance from start-up is kept so the finally block can put it back for later
        // tests.
        val started = holder.get(null)
        try {
            DebugSettings.get(app).setString(DebugSettings.keyRemoteConfigUrl, "${base}config.json")
            // With the cache emptied, getInstance builds a new holder that fetches from the debug
            // url set above.
            holder.set(null, null)
            val config = RemoteConfigHolder2.getInstance(app)
            val end = System.currentTimeMillis() + 10_000
            // Polls for up to 10 seconds without idling the looper, because the fetch is expected
            // to complete off the main thread; it gives up silently on timeout.
            while (config.getConstant("iconify_url") != base && System.currentTimeMillis() < end) Thread.sleep(50)

            val picker = open<IconPickerActivity>(
                Intent(ActivityActions.ICON_PICKER_DIALOG).putExtra(ActivityActions.ExtraKeys.ICON_PICKER_PACK_ID_EXTRA, "iconify://test"),
                visible = true,
            ).get()
            val vm = ViewModelProvider(picker)[IconPickerViewModel::class.java]
            waitFor(picker) { vm.uiStateFlow.value.collectionIcons != null }
            // The icon names come from the collection's uncategorized list, in that list's order.
            assertEquals(listOf("home", "star"), vm.uiStateFlow.value.collectionIcons!!.icons)
            // Selecting an icon finishes the picker with the icon's name as the result.
            vm.selectItem("star", null)
            waitFor(picker)
            assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
            assertEquals("star", shadowOf(picker).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA))
        } finally {
            holder.set(null, started)
            server.stop(0)
        }
    }

    @Test
    fun fontPickerImportsAFontOfTheSpaceAndReturnsItsKfile() {
        // The web-font list is empty, so only fonts found in the space's own storage are offered.
        val server = loopback("/webfonts" to """{"items":[]}""")
        try {
            DebugSettings.get(app).setString(DebugSettings.keyWebFontsUrl, "http://127.0.0.1:${server.address.port}/webfonts")
            val storage = SpaceStorage.forSpace(space)
            // Places a three-byte Sample-Bold.ttf in the space's storage folder, which the picker
            // is expected to group under the family Sample.
            File(storage.getStorageDir(app).apply { mkdirs() }, "Sample-Bold.ttf").writeBytes(byteArrayOf(1, 2, 3))
            val picker = open<FontPickerActivity>(
                Intent(ActivityActions.FONT_PICKER_DIALOG).putExtra(ActivityActions.ExtraKeys.SPACE_ID_EXTRA, space.toString()),
            ).get()
            val vm = ViewModelProvider(picker)[FontPickerViewModel::class.java]
            waitFor(picker) { vm.state.value.fontGroups.any { it.family == "Sample" } }
            val group = vm.state.value.fontGroups.first { it.family == "Sample" }
            // Downloading a local variant copies it into the fonts folder and returns a kfile
            // whose path is /fonts/ plus the file name.
            vm.downloadFont(group, group.defaultVariant)
            waitFor(picker)
            assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
            val kfile = Uri.parse(shadowOf(picker).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA))
            assertEquals("/fonts/Sample-Bold.ttf", kfile.path)
            assertTrue(File(storage.getFontsDir(app), "Sample-Bold.ttf").readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun fontPickerReportsAFailedImportWithoutAResult() {
        // Points web fonts at port 1 on loopback, where nothing is expected to answer, so the
        // remote list cannot load.
        DebugSettings.get(app).setString(DebugSettings.keyWebFontsUrl, "http://127.0.0.1:1/webfonts")
        val picker = open<FontPickerActivity>(
            Intent(ActivityActions.FONT_PICKER_DIALOG).putExtra(ActivityActions.ExtraKeys.SPACE_ID_EXTRA, space.toString()),
        ).get()
        // Importing a file that does not exist must finish the picker with code 404 and no result
        // intent.
        ViewModelProvider(picker)[FontPickerViewModel::class.java].importLocalFont(Uri.fromFile(File(app.cacheDir, "Missing-Bold.ttf")))
        waitFor(picker)
        assertEquals(404, shadowOf(picker).resultCode)
        assertTrue(shadowOf(picker).resultIntent == null)
    }

    @Test
    fun storagePickerTakesAWritableFolderAsTheStorage() {
        val dir = File(app.cacheDir, "picked").apply { File(this, "Kustom").mkdirs() }
        // install returns a tree Uri for the folder. The picked folder already holds the subfolder
        // the storage lives in, so no dialog is needed.
        val tree = FolderDocumentsProvider.install(dir)
        val picker = open<StoragePickerActivity>(Intent(ActivityActions.STORAGE_PICKER_DIALOG)).get()
        // The folder the system picker hands back
        ViewModelProvider(picker)[StoragePickerViewModel::class.java].verifyWritable(tree)
        waitFor(picker)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The stored Uri must name that subfolder's document id, the fonts folder must exist
        // inside it, and the write-check file must be gone.
        assertEquals("root/Kustom", DocumentsContract.getDocumentId(AppSettings.get(app).getStorageUri()))
        assertTrue(File(dir, "Kustom/fonts").isDirectory)
        assertTrue(!File(dir, "Kustom/.write_check").exists())
    }

    @Test
    fun storagePickerMovesTheOldStorageIntoThePickedFolder() {
        val drive = File(app.cacheDir, "drive").apply { File(this, "old/fonts").mkdirs(); File(this, "new/Kustom").mkdirs() }
        File(drive, "old/fonts/Old-Regular.ttf").writeText("old font")
        val authority = FolderDocumentsProvider.install(drive).authority
        val old = DocumentsContract.buildTreeDocumentUri(authority, "root/old")
        // Gives the old storage a persisted read and write grant, as a folder picked earlier would
        // hold.
        app.contentResolver.takePersistableUriPermission(old, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        AppSettings.get(app).setStorageUri(old)
        val picker = open<StoragePickerActivity>(Intent(ActivityActions.STORAGE_PICKER_DIALOG)).get()
        val vm = ViewModelProvider(picker)[StoragePickerViewModel::class.java]
        vm.verifyWritable(DocumentsContract.buildTreeDocumentUri(authority, "root/new"))
        waitFor(picker)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("root/new/Kustom", DocumentsContract.getDocumentId(AppSettings.get(app).getStorageUri()))
        // The font from the old storage must appear at the same relative path under the new one.
        assertEquals("old font", File(drive, "new/Kustom/fonts/Old-Regular.ttf").readText())
        // Progress ends at the whole tree; the old storage stays where it was.
        assertEquals(1f, vm.stateFlow.value.movingProgress, 0.001f)
        assertTrue(File(drive, "old/fonts/Old-Regular.ttf").exists())
    }

    @Test
    fun storagePickerRefusesAFolderItCannotWriteTo() {
        val drive = File(app.cacheDir, "drive2").apply { mkdirs() }
        // A folder the provider cannot create files in (it is gone)
        val gone = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.install(drive).authority, "root/gone")
        val picker = open<StoragePickerActivity>(Intent(ActivityActions.STORAGE_PICKER_DIALOG)).get()
        val vm = ViewModelProvider(picker)[StoragePickerViewModel::class.java]
        vm.verifyWritable(gone)
        // Waits for the verification result rather than for finishing, since a refused folder
        // leaves the screen open.
        waitFor(picker) { vm.migrationResult.value != null }
        // An extra idle lets pending posts, such as the toast, run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.migrationResult.value!!.isFailure)
        assertTrue(ShadowToast.getTextOfLatestToast() != null)
        assertTrue(!picker.isFinishing && vm.selectedUri.value == null)
    }

    @Test
    fun storagePickerAsksBeforeCreatingAKustomFolder() {
        val dir = File(app.cacheDir, "bare").apply { mkdirs() }
        val tree = FolderDocumentsProvider.install(dir)
        val picker = open<StoragePickerActivity>(Intent(ActivityActions.STORAGE_PICKER_DIALOG)).get()
        val vm = ViewModelProvider(picker)[StoragePickerViewModel::class.java]
        vm.verifyWritable(tree)
        // A folder without the subfolder makes the view model ask first, by publishing that tree
        // as showFolderDialog.
        waitFor(picker) { vm.stateFlow.value.showFolderDialog == tree }
        assertTrue(!picker.isFinishing && !File(dir, "Kustom").exists())
        // The dialog's "create folder"
        vm.migrateStorage(tree, createKustomDir = true)
        // The migration then creates the subfolder with its fonts folder and finishes the screen.
        waitFor(picker)
        assertTrue(File(dir, "Kustom/fonts").isDirectory)
    }

    @Test
    fun iconPackPickerReturnsThePickedPack() {
        val picker = open<IconPackPickerActivity>(
            Intent(ActivityActions.ICON_PACK_PICKER_DIALOG).putExtra(ActivityActions.ExtraKeys.SPACE_ID_EXTRA, space.toString()),
            visible = true,
        ).get()
        // What the screen sends when a listed iconify collection is tapped
        ViewModelProvider(picker)[IconPackPickerViewModel::class.java]
            .loadIconCollection(IconCollectionSource.ICONIFY, IconCollection2("mdi", "mdi", "Material"))
        // The iconify result is a uri built from the collection's id, with its name as a query
        // parameter.
        waitFor(picker)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("iconify://mdi?name=Material", shadowOf(picker).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA))
    }

    @Test
    fun iconPackPickerCopiesALocalPackIntoTheSpace() {
        // Another widget space, index 2, holds the packs to copy: weather has its JSON beside its
        // font, and broken does not.
        val other = ResourceStorage.create(PresetSpace(PresetVariant.widget(), 2)).getIconsDir(app)
        File(other, "weather.ttf").writeText("font")
        File(other, "weather.json").writeText("{}")
        File(other, "broken.ttf").writeText("font")
        val target = ResourceStorage.create(space).getIconsDir(app)

        // Opens a fresh picker for each pack and loads the named font's storage Uri in the other
        // space as a PRESET collection.
        fun pick(name: String): Activity {
            val picker = open<IconPackPickerActivity>(
                Intent(ActivityActions.ICON_PACK_PICKER_DIALOG).putExtra(ActivityActions.ExtraKeys.SPACE_ID_EXTRA, space.toString()),
            ).get()
            // The collection id the icomoon source gives a scanned pack: its storage Uri
            val id = StorageUris.spaceUri(PresetSpace(PresetVariant.widget(), 2), "icons/$name.ttf").toString()
            ViewModelProvider(picker)[IconPackPickerViewModel::class.java]
                .loadIconCollection(IconCollectionSource.PRESET, IconCollection2(id, name))
            waitFor(picker)
            return picker
        }

        val picked = pick("weather")
        assertEquals(Activity.RESULT_OK, shadowOf(picked).resultCode)
        val kfile = Uri.parse(shadowOf(picked).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA))
        // The kfile points at the pack's font inside this space, and both the font and its JSON
        // must be copied there.
        assertEquals("kfile" to "/icons/weather.ttf", kfile.scheme to kfile.path)
        assertEquals("font", File(target, "weather.ttf").readText())
        assertEquals("{}", File(target, "weather.json").readText())

        // A font without its JSON fails the copy: no result for the caller.
        val failed = pick("broken")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).resultCode)
        assertTrue(shadowOf(failed).resultIntent == null)
    }

    @Test
    fun glideServesAResourceStream() {
        val id = app.resources.getIdentifier("ic_chevron", "drawable", app.packageName)
        val url = "res://${app.packageName}/$id"
        // single fails unless exactly one ResourceModelLoader is registered for a string model.
        val loader = Glide.get(app).registry.getModelLoaders(url).filterIsInstance<ResourceModelLoader>().single()
        var bytes: ByteArray? = null
        // The bytes are read inside the callback and checked right after, so delivery must happen
        // before loadData returns; a failure is rethrown into the test.
        loader.buildLoadData(url, 0, 0, Options())!!.fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<InputStream> {
            override fun onDataReady(data: InputStream?) { bytes = data?.readBytes() }
            override fun onLoadFailed(e: Exception) = throw e
        })
        // The served stream must equal the raw resource's bytes.
        assertTrue(bytes!!.contentEquals(app.resources.openRawResource(id).readBytes()))
    }

    @Test
    fun chipGroupKeepsItsLayoutPaddingWhenEntriesAreSet() {
        // The color picker serves here only as a themed context for the view.
        val picker = open<ColorPickerActivity>(Intent(ActivityActions.COLOR_PICKER_DIALOG)).get()
        // Sets start and end padding of 12 and 20 pixels, which a left-to-right layout turns into
        // left and right padding.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(org.lansaza.app.core.res.R.attr.chipGroupPaddingStart, "12px")
            .addAttribute(org.lansaza.app.core.res.R.attr.chipGroupPaddingEnd, "20px").build()
        val chips = HorizontalChipGroup(picker, attrs)
        // Setting entries must not reset the inner group's padding read from these attributes.
        chips.entries = listOf(HorizontalChipGroup.ChipEntry("a", "A"))
        val group = chips.findViewById<View>(org.lansaza.app.core.res.R.id.horizontal_chip_group_group)!!
        assertEquals(12 to 20, group.paddingLeft to group.paddingRight)
    }
}
