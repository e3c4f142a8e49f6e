package org.lansaza.lib.options

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lansaza.lib.KContext

/**
 * Scroll and gyro animations read the render state as AnimationModule hands it over: pages from
 * the launcher offset, gyro readings from the margins. Parked until the loop is in the build.
 */
class RenderStateAnimationTest {

    private fun fivePages(offsetX: Float) = KContext.RenderState().apply {
        setPageCounts(5, 1)
        setOffsetX(offsetX)
    }

    @Test
    fun centreRuleFadesOutBetweenPages() {
        // Five pages: step 0.25, the middle page (2) sits at offset 0.5.
        val onPage = fivePages(0.5f)
        assertEquals(2, onPage.pageX)
        assertEquals(100f, AnimationRule.CENTER.getAmount(2, onPage, 100f, false, false), 0.001f)
        // Half a step past page 2 the effect is at half strength, and negative before it.
        assertEquals(50f, AnimationRule.CENTER.getAmount(2, fivePages(0.625f), 100f, false, false), 0.001f)
        assertEquals(-50f, AnimationRule.CENTER.getAmount(2, fivePages(0.375f), 100f, false, false), 0.001f)
    }

    @Test
    fun fourPagesStartOnTheCentrePage() {
        // Four pages: setPageCounts starts on page 1, the page the CENTER option names.
        val state = KContext.RenderState().apply { setPageCounts(4, 1) }
        assertEquals(1, state.pageX)
        assertEquals(1, state.halfCountX)
        assertTrue(state.isSinglePage)
    }

    @Test
    fun sidedRulesHoldFullStrengthOnTheirSide() {
        val beforeCentre = fivePages(0.25f)
        assertEquals(100f, AnimationRule.UP_TO_CENTER.getAmount(2, beforeCentre, 100f, false, false), 0.001f)
        assertTrue(AnimationRule.UP_TO_CENTER.isActive(2, beforeCentre, false))
        assertFalse(AnimationRule.FROM_CENTER.isActive(2, beforeCentre, false))
    }

    @Test
    fun gyroAxesReadTheMargins() {
        val state = KContext.RenderState().apply { setMargins(10f, 30f, 5f, 90f) }
        assertEquals(20f, AnimationAxis.XY.getAverage(state), 0.001f)
        assertEquals(5f, AnimationAxis.Z.getAverage(state), 0.001f)
        assertEquals(90f, AnimationAxis.COMPASS.getAverage(state), 0.001f)
    }
}
