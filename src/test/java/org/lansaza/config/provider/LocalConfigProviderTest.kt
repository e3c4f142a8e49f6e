/*
 * Exercises the local config provider's static helpers through Robolectric. It covers string
 * values stored under keys, content observers told only of real changes, and defaults for absent
 * or removed keys. It also covers values kept across a new provider instance, and files in named
 * folders with their size, time stamp and deletion. The observer in the first test is bound to the
 * main looper, so its count is read only after idling it.
 */
package org.lansaza.config.provider

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalConfigProviderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun storedValueIsReadBackAndObserversHearTheChange() {
        // Counts onChange calls, and is read only after the main looper has been idled, because
        // the observer's handler runs there.
        var changes = 0
        // Registered on the provider's root URI with descendants included, so a change to any key
        // is counted.
        context.contentResolver.registerContentObserver(
            LocalConfigProvider.uri(context), true,
            object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    changes++
                }
            })

        LocalConfigProvider.putString(context, "settings_unit", "METRIC")
        // Runs the observer callback now, so changes is current before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("METRIC", LocalConfigProvider.getString(context, "settings_unit", "AUTO"))
        // One write of a new value gives exactly one notification.
        assertEquals(1, changes)

        // Writing the same value again is no change.
        LocalConfigProvider.putString(context, "settings_unit", "METRIC")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, changes)
    }

    @Test
    fun missingOrRemovedKeyGivesTheDefault() {
        assertEquals("AUTO", LocalConfigProvider.getString(context, "settings_clockmode", "AUTO"))
        // A null default comes back as null, so for an absent key getString hands back the
        // caller's default unchanged.
        assertNull(LocalConfigProvider.getString(context, "settings_clockmode", null))

        LocalConfigProvider.putString(context, "settings_clockmode", "H24")
        // Writing null removes the key: H24 must not survive, and the default comes back.
        LocalConfigProvider.putString(context, "settings_clockmode", null)
        assertEquals("AUTO", LocalConfigProvider.getString(context, "settings_clockmode", "AUTO"))
    }

    @Test
    fun valuesSurviveANewProviderInstance() {
        LocalConfigProvider.putString(context, "settings_guid", "abc")

        // A new process gets a new provider, which reads config/prefs.json again.
        Robolectric.buildContentProvider(LocalConfigProvider::class.java)
            .create(LocalConfigProvider.authority(context))

        assertEquals("abc", LocalConfigProvider.getString(context, "settings_guid", null))
        // The saved config is JSON text with the key and value side by side and no spaces between
        // them.
        assertTrue(LocalConfigProvider.readConfig(context).contains("\"settings_guid\":\"abc\""))
    }

    @Test
    fun configFilesAreWrittenReadAndDeleted() {
        // A file that does not exist reports 0 as its modification time; the test uses 0 as its
        // absence marker again after deletion.
        assertEquals(0L, LocalConfigProvider.lastModified(context, "config", "preset.json"))

        // openOutputStream may return null, hence the !!; use closes the stream, so the bytes are
        // written before being read back.
        LocalConfigProvider.openOutputStream(context, "config", "preset.json")!!.use {
            it.write("{\"a\":1}".toByteArray())
        }
        assertEquals("{\"a\":1}", LocalConfigProvider.readText(context, "config", "preset.json"))
        assertTrue(LocalConfigProvider.lastModified(context, "config", "preset.json") > 0)
        // {"a":1} is seven one-byte characters, hence a size of 7.
        assertEquals(7L, LocalConfigProvider.fileSize(context, "config", "preset.json"))

        assertTrue(LocalConfigProvider.delete(context, "config", "preset.json"))
        assertEquals(0L, LocalConfigProvider.lastModified(context, "config", "preset.json"))
        // A second delete of the same file must report false.
        assertFalse(LocalConfigProvider.delete(context, "config", "preset.json"))
    }

    @Test
    fun fileNamesCannotLeaveTheirFolder() {
        // A real file is placed in a sibling folder of filesDir, so a null below means the name
        // with .. was refused, not that the target was absent.
        java.io.File(context.filesDir, "shared_prefs").apply { mkdirs() }.resolve("x.xml").writeText("secret")
        assertNull(LocalConfigProvider.openInputStream(context, "config", "../shared_prefs/x.xml"))
    }
}
