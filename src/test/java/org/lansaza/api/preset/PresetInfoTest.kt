package org.lansaza.api.preset

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PresetInfoTest {

    @Test
    fun infoIsReadFromThePresetStreamWhereverItStands() {
        val json = """{"preset_root":{"items":[1,2]},"preset_info":{"title":"Clock","author":"Ann","version":11,"width":1080}}"""
        val info = PresetInfo.fromStream(json.byteInputStream())!!

        assertEquals("Clock", info.title)
        assertEquals("Ann", info.author)
        assertEquals(11, info.version)
        assertEquals(1080, info.width)
        assertEquals(1, info.xScreens)
        assertEquals(PresetInfo("Clock", author = "Ann", version = 11, width = 1080), info)
    }

    @Test
    fun streamsWithoutInfoOrNotJsonGiveNull() {
        assertNull(PresetInfo.fromStream("""{"preset_root":{}}""".byteInputStream()))
        assertNull(PresetInfo.fromStream("PK\u0003\u0004".byteInputStream()))
        assertNull(PresetInfo.fromJson(""))
        assertEquals(PresetInfo(), PresetInfo.Builder("[]".byteInputStream()).build())
    }

    @Test
    fun normalizeGivesAtLeastOneScreenAndTheRenderSizeAsScreenSize() {
        val read = PresetInfo.fromJson("""{"width":720,"height":1280,"xscreens":0,"scaled_width":1080}""")!!.normalize()

        assertEquals(1, read.xScreens)
        assertEquals(1080, read.scaledWidth)
        assertEquals(1280, read.scaledHeight)
    }
}
