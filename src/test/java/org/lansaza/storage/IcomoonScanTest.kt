package org.lansaza.storage

import android.app.Application
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.icomoon.IcomoonIconSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Icon fonts a space holds, found by the storage scanner as the icon picker's icomoon source asks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IcomoonScanTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun spaceIconFontsAreListedWithTheirJson() = runBlocking {
        val space = PresetSpace(PresetVariant.widget(), 2)
        val icons = ResourceStorage.create(space).getIconsDir(app)
        File(icons, "weather.ttf").writeText("font")
        File(icons, "weather.json").writeText("""{"icons":[{"properties":{"name":"sun"}},{"properties":{"name":"moon"}}]}""")
        // A font without its JSON is no collection; other files are not scanned.
        File(icons, "broken.otf").writeText("font")
        File(icons, "notes.txt").writeText("x")

        val collections = IcomoonIconSource(app, StorageScanner()).loadCollections().values.toList()
        assertEquals(1, collections.size)
        val weather = collections[0]
        assertEquals(StorageUris.spaceUri(space, "icons/weather.ttf").toString(), weather.id)
        assertEquals("Weather 2 [sun, moon]", "${weather.name} ${weather.count} ${weather.previews}")
        assertEquals(IconCollectionSource.PRESET, weather.source)
        // A Uri no provider serves is no file.
        assertTrue(SpaceFileStorage.getInstance(app)
            .getFile(app, DataSourceRequest.builder(StorageUris.extUri("x")).build()).isFailure)
    }
}
