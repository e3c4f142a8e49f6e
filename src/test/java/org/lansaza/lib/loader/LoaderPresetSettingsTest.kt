/*
 * Writes the favourites set, a 150-entry recents set and the discover switch through
 * LoaderPresetSettings, then reads one emission of observeSettings. It checks that the favourites
 * come back as Uris, that recents are cut to 100 and that the switch reads false.
 */
package org.lansaza.lib.loader

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoaderPresetSettingsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pinsAndDiscoverSwitchWrittenAreObservedBackCappedAtAHundred() = runBlocking {
        val loader = LoaderPresetSettings[context]
        // Before any write, the discover section is shown.
        assertTrue(loader.observeSettings().first().shouldShowDiscoverSection)

        loader.write(LoaderPresetSettings.faveListKey, setOf("content://pack/a.zip"))
        // 150 entries go in, and 100 are expected back.
        loader.write(LoaderPresetSettings.recentListKey, (1..150).map { "content://pack/$it" }.toSet())
        loader.write(LoaderPresetSettings.showDiscoverKey, false)

        val state = loader.observeSettings().first()
        // The stored strings come back parsed into a set of Uris.
        assertEquals(hashSetOf(Uri.parse("content://pack/a.zip")), state.faveUriSet)
        assertEquals(100, state.recentUriList.size)
        assertFalse(state.shouldShowDiscoverSection)
    }
}
