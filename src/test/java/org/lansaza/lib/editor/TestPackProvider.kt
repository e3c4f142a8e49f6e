package org.lansaza.lib.editor

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** A preset pack of this app as the loader's URIs name them: serves the cache file the URI's last segment names. */
class TestPackProvider : ContentProvider() {
    override fun onCreate() = true
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** Test helper: a kfile URL of this provider (authority `<pkg>.<pack>pack`) for the archive [file] holding [presetJson]. */
fun testPackUrl(pack: String, file: String, presetJson: String): String {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val authority = "${app.packageName}.${pack}pack"
    val url = "kfile://$authority/$file"
    java.util.zip.ZipOutputStream(File(app.cacheDir, file).outputStream()).use {
        it.putNextEntry(java.util.zip.ZipEntry(org.lansaza.config.variants.PresetVariant.fromPath(url).getEntryName()))
        it.write(presetJson.toByteArray())
    }
    org.robolectric.Shadows.shadowOf(app.packageManager).addOrUpdateProvider(android.content.pm.ProviderInfo().apply {
        this.authority = authority; packageName = app.packageName; name = TestPackProvider::class.java.name
    })
    org.robolectric.Robolectric.setupContentProvider(TestPackProvider::class.java, authority)
    return url
}

/**
 * Test helper: opens the wallpaper editor on the preset [url] as the loader starts it (the action,
 * resolved in the manifest, with the preset URI) and waits until the editor has handled that load
 * ([moduleId] names a module of the preset).
 */
fun openEditorOnPack(url: String, moduleId: String): org.robolectric.android.controller.ActivityController<WpAdvancedEditorActivity> {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val intent = android.content.Intent(org.lansaza.config.AppConfig.ActivityActions.PRESET_EDITOR_ACTION)
        .setPackage(app.packageName).putExtra("kustom.extra.PRESET_URI", url)
    intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    // the editor process keeps its preset between tests: wait for the editor's own handling of
    // this load (a new root pane), so a pane opened next stays shown
    val editor = EditorContext.getInstance(app)
    val before = editor.getPreset()
    val controller = setupEditor(intent)
    awaitEditorHandledLoad(app) { editor.getPreset() !== before && editor.getModule(moduleId) != null }
    return controller
}
