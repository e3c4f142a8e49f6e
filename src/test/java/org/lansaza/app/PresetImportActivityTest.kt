/*
 * Drives the preset import flow under Robolectric. In the first test, a zip archive in a temp
 * folder is opened with a view intent, and the import screen's view model waits for Ready. It then
 * copies the archive into a storage tree served by FolderDocumentsProvider. The test follows the
 * loader intent that results into the preset list and back through the list's import action. The
 * second test calls the view model directly: an existing file stays until overwrite is true, and
 * loading a missing file fails. Both tests poll with waitFor, and the After method resets static
 * hooks so they do not leak into later tests.
 */
package org.lansaza.app

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugLicenseProvider
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.loader.LoaderPresetSettings
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.loader.presetimport.ui.PresetImportResult
import org.lansaza.lib.loader.presetimport.ui.PresetImportStatus
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** A preset archive opened from a file manager is imported into the storage folder. */
@RunWith(RobolectricTestRunner::class)
class PresetImportActivityTest {

    /**
     * Robolectric's application for the running test, used as the context for the settings stores,
     * the content resolver and its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun removeProcessHandlers() {
        // Firebase Sessions holds its lifecycle client in a static, so nulling it keeps a later
        // test's screens from reaching this test's client.
        SessionsActivityLifecycleCallbacks.lifecycleClient = null
        // Undoes the printing handler that the first test installs.
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun importCopiesThePickedPresetIntoTheStorageFolder() {
        // Uncaught exceptions on background threads are printed instead of being passed to
        // whatever default handler was set.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        // The loading screen's spinner asks for frames forever: frames only come when a test asks.
        ShadowChoreographer.setPaused(true)
        // Binding to the Firebase Sessions service is refused, so the activity's start does not
        // bind it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
        // The temp directory becomes the tree the app writes into: the provider serves it, the
        // persisted read/write grant lets the resolver use it, and AppSettings stores it as the
        // storage location.
        val storage = Files.createTempDirectory("storage").toFile()
        val tree = FolderDocumentsProvider.install(storage)
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        AppSettings.get(app).setStorageUri(tree)
        // A minimal preset: a zip holding only preset.json with a title; the asserts below expect
        // its variant's key to give the .klwp name.
        val picked = File(Files.createTempDirectory("picked").toFile(), "Sunset.klwp")
        ZipOutputStream(picked.outputStream()).use {
            it.putNextEntry(ZipEntry("preset.json"))
            it.write("""{"preset_info":{"title":"Sunset"}}""".toByteArray())
        }
        // setPackage limits resolution to this app's own activities.
        val open = Intent(Intent.ACTION_VIEW, Uri.fromFile(picked)).setPackage(app.packageName)
        // The manifest picks the handler; asSubclass throws if that class is not a
        // PresetImportActivity.
        val type = Class.forName(app.packageManager.resolveActivity(open, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(type.asSubclass(PresetImportActivity::class.java), open).setup().get()
        // Returns the activity's own view model instance, the one its screen drives.
        val viewModel = ViewModelProvider(activity)[PresetImportViewModel::class.java]
        // The archive is read asynchronously; Ready carries the uri and the detected variant used
        // for the import.
        waitFor { viewModel.uiState.value.status is PresetImportStatus.Ready }
        val ready = viewModel.uiState.value.status as PresetImportStatus.Ready

        // The screen's import button: the file name and the variant's extension.
        viewModel.importPreset(ready.uri, "Sunset." + ready.variant.key(), ready.variant)
        // importResult stays null until the import ends; the assert message shows the actual
        // result if it is not Success.
        waitFor { viewModel.importResult.value != null }
        assertTrue("${viewModel.importResult.value}", viewModel.importResult.value is PresetImportResult.Success)
        // The stored file must equal the archive byte for byte, so the import copies it without
        // unpacking or rewriting.
        assertEquals(picked.readBytes().toList(), File(storage, "wallpapers/Sunset.klwp").readBytes().toList())
        val loader = shadowOf(activity).nextStartedActivity
        assertEquals("org.lansaza.APP_LOADER", loader.action)
        // The loader gets the preset as a kfile uri under the wallpapers folder, not as the tree's
        // document uri.
        assertEquals("kfile://org.lansaza.sdcard/wallpapers/Sunset.klwp", loader.getStringExtra("kustom.extra.PRESET_URI"))

        // The loader it hands over to lists the imported preset in the library.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Sets the loader's main filter to the library inside runBlocking, so it is stored before
        // the loader starts.
        runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, "library") }
        val loaderType = Class.forName(app.packageManager.resolveActivity(loader.setPackage(app.packageName), 0)!!.activityInfo.name)
        val loaderActivity = Robolectric.buildActivity(loaderType.asSubclass(LoaderPresetListActivity::class.java), loader).setup().get()
        val list = loaderActivity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        // Re-reads the adapter on every call, since the items arrive after setup.
        fun names() = (list.adapter as PresetListAdapter).items.filterIsInstance<BasePresetData>().map { it.getName(app) }
        waitFor { names().isNotEmpty() }
        // The file name until the card has read the preset's info, its title after.
        assertTrue(names().toString(), names() == listOf("Sunset.klwp") || names() == listOf("Sunset"))

        // The loader's import action: the picked file goes to the import screen.
        loaderActivity.onAction("import_preset")
        // The import action opens a document picker for a result; receiveResult plays back a pick
        // of the same archive.
        val pick = shadowOf(loaderActivity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(loaderActivity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The picked uri is passed on to PresetImportActivity.
        assertEquals(PresetImportActivity::class.java.name, shadowOf(loaderActivity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anExistingPresetIsKeptUntilOverwriteIsConfirmedAndAMissingFileFails() {
        // A file with the same name already sits in the wallpapers folder, holding "old".
        val storage = Files.createTempDirectory("storage").toFile()
        File(storage, "wallpapers").mkdirs()
        File(storage, "wallpapers/Sunset.klwp").writeText("old")
        val tree = FolderDocumentsProvider.install(storage)
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        AppSettings.get(app).setStorageUri(tree)
        // Built directly with no activity, so only the view model's import path runs.
        val viewModel = PresetImportViewModel(app, DebugLicenseProvider[app], AppSettings.get(app))
        // Each call writes a fresh "new" archive and clears importResult, so waitFor sees only
        // this call's result.
        fun import(overwrite: Boolean): PresetImportResult? {
            val picked = File(Files.createTempDirectory("picked").toFile(), "Sunset.klwp").apply { writeText("new") }
            viewModel.importResult.value = null
            viewModel.importPreset(Uri.fromFile(picked), "Sunset.klwp", PresetVariant.getWallpapers(), overwrite)
            waitFor { viewModel.importResult.value != null }
            return viewModel.importResult.value
        }

        // Without overwrite, the result asks for confirmation and the old content is left in
        // place.
        assertTrue(import(overwrite = false) is PresetImportResult.RequestOverwrite)
        assertEquals("old", File(storage, "wallpapers/Sunset.klwp").readText())
        assertTrue(import(overwrite = true) is PresetImportResult.Success)
        assertEquals("new", File(storage, "wallpapers/Sunset.klwp").readText())

        viewModel.importResult.value = null
        // Loading a path that does not exist must end in Failed rather than leave the result null.
        viewModel.loadPreset(Uri.fromFile(File(storage, "Missing.klwp")))
        waitFor { viewModel.importResult.value != null }
        assertTrue(viewModel.importResult.value is PresetImportResult.Failed)
    }
}
