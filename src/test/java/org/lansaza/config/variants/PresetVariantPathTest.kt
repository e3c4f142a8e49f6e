package org.lansaza.config.variants

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** How the kfile cache tells a preset archive, its main entry and the komponents nested in it. */
class PresetVariantPathTest {

    @Test
    fun archiveVariantAndItsMainEntry() {
        val preset = PresetVariant.fromPath("kfile://org.lansaza.sdcard.000/wallpapers/x.klwp")
        assertEquals(PresetVariant.getWallpapers(), preset)
        assertEquals("preset.json", preset.getEntryName())
        assertEquals("komponent.json", PresetVariant.getKomponents().getEntryName())
    }

    @Test
    fun lastArchiveInThePathDecidesNesting() {
        val nested = PresetVariant.fromPath("kfile://org.lansaza.provider/x.klwp.zip/komponents/y.komp.zip")
        assertEquals(PresetVariant.getNestedPresetVariant(), nested)
        // An ordinary entry inside the preset is not a nested komponent.
        val font = PresetVariant.fromPath("kfile://org.lansaza.provider/x.klwp.zip/fonts/a.ttf")
        assertNotEquals(PresetVariant.getNestedPresetVariant(), font)
    }

    @Test(expected = IllegalArgumentException::class)
    fun pathWithoutArchiveIsRejected() {
        PresetVariant.fromPath("kfile://org.lansaza.provider/fonts/a.ttf")
    }
}
