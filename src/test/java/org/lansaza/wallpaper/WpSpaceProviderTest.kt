package org.lansaza.wallpaper

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.WallpaperInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.ScreenSpaceUris
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.config.variants.PresetVariant
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A space's info and image are served through the ContentResolver at the URIs ScreenSpaceUris builds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WpSpaceProviderTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val resolver = context.contentResolver

    private fun info(space: PresetSpace) = WallpaperInfo.fromCursor(
        resolver.query(Uri.parse(ScreenSpaceUris.buildUriString(context, space, "info")), null, null, null, null))

    @Test
    fun servesInfoAndImageOfASpace() {
        Robolectric.setupContentProvider(LocalConfigProvider::class.java, "org.lansaza.wallpaper.config")
        Robolectric.setupContentProvider(WpSpaceProvider::class.java, "org.lansaza.wallpaper.content")
        val space = PresetSpace(PresetVariant.fromKey("klwp"), 0)
        assertEquals(WallpaperInfo(false, "", 1, 1), info(space))
        assertNull(resolver.openFileDescriptor(ScreenSpaceUris.getUri(context, space), "r"))

        LocalConfigProvider.openOutputStream(context, "config", space.prefix)!!.use {
            it.write("""{"preset_info":{"title":"Clock","xscreens":3},"preset_root":{}}""".toByteArray())
        }
        WallpaperHelper.getThumbnailFile(context).writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(WallpaperInfo(true, "Clock", 3, 1), info(space))
        val png = ScreenSpaceUris.getUri(context, space)
        assertEquals("image/png", resolver.getType(png))
        assertArrayEquals(byteArrayOf(1, 2, 3), resolver.openInputStream(png)!!.use { it.readBytes() })

        // An unknown variant or an id that is no number matches no space
        assertNull(resolver.query(Uri.parse("content://org.lansaza.wallpaper.content/zz/0/info"), null, null, null, null))
        assertNull(resolver.query(Uri.parse("content://org.lansaza.wallpaper.content/klwp/x/info"), null, null, null, null))
    }
}
