package org.lansaza.config

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.variants.PresetVariant
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PresetSpaceTest {

    @Test
    fun spaceGoesThroughUriIntentAndFolderName() {
        val space = PresetSpace(PresetVariant.widget(), 42)
        assertEquals("kspace://kwgt/42", space.toString())
        assertEquals(space, PresetSpace.fromUri(space.toString()))
        assertEquals(space, PresetSpace.fromFolderName(space.folderName))
        assertEquals("kwgt_000042.json", space.prefix)

        val intent = Intent().putExtra("org.lansaza.extra.widgetId", 42)
        assertEquals(space, PresetSpace.fromIntent(intent))
        // The space extra wins over the widget id.
        intent.putExtra("kustom.extra.SPACE_ID", PresetSpace.toUriString(PresetVariant.notification(), 3))
        assertEquals(PresetSpace(PresetVariant.notification(), 3), PresetSpace.fromIntent(intent))
    }

    @Test
    fun unknownOrMalformedSpacesAreRejected() {
        assertNull(PresetSpace.fromFolderName("nounderscore"))
        assertNull(PresetSpace.fromFolderName("xxxx_000001"))
        assertNull(PresetSpace.fromIntent(Intent()))
        assertThrows { PresetSpace.fromUri("kfile://kwgt/1") }
        assertThrows { PresetSpace.fromUri("kspace://xxxx/1") }
    }

    private fun assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: IllegalArgumentException) {
            return
        }
        throw AssertionError("IllegalArgumentException expected")
    }
}
