package org.lansaza.lib.content.model

import android.app.Application
import android.graphics.Color
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SvgIconTest {

    @Test
    fun pathsCarryTheirFillOpacityAndStroke() {
        val icon = SvgIcon(
            "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 48 24\">" +
                "<path d=\"M0,0L48,24Z\" fill=\"#f00\" fill-opacity=\"0.5\"/>" +
                "<g><path d=\"M1,1L2,2\" fill=\"none\" stroke-width=\"2px\" stroke-linecap=\"round\"/></g>" +
                "</svg>"
        )

        // Read on first use, without load()
        val paths = icon.paths
        assertEquals(48f, icon.viewBox.width())
        assertEquals(24f, icon.viewBox.height())
        assertEquals(2, paths.size)
        assertEquals(Color.RED, paths[0].color)
        assertEquals(0.5f, paths[0].alpha!!, 0f)
        assertNull(paths[1].color)
        assertEquals(2f, paths[1].strokeWidth)
        assertEquals(Paint.Cap.ROUND, paths[1].strokeCap)
    }

    @Test
    fun sizeFallsBackToWidthAndHeightAndBrokenTextKeepsEarlierPaths() {
        val icon = SvgIcon("<svg width=\"32\" height=\"16\"><path d=\"M0,0L1,1\"/><path d=")
        icon.load()

        assertEquals(32f, icon.viewBox.width())
        assertEquals(16f, icon.viewBox.height())
        assertEquals(1, icon.paths.size)
        assertTrue(SvgIcon.placeholder().paths.isNotEmpty())
    }
}
