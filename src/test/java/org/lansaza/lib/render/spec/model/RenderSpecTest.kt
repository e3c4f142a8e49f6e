/*
 * Exercises the settings spec model under Robolectric. It checks that the default spec holds 23
 * sections with distinct ids, and that each setting's validator and visibility rule reads the
 * other settings through a map-backed scope. It also checks that the section and setting builders
 * reject bad definitions with IllegalArgumentException. The private Values class feeds fixed
 * key-value maps to isValid and isVisible, so each test controls exactly what the rule under test
 * can see.
 */
package org.lansaza.lib.render.spec.model

import allavex.DefaultSpecModel
import android.app.Application
import editor.sections.getSection as fxSection
import editor.sections.positionSection
import editor.sections.progressStyleSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.options.ProgressMode
import org.lansaza.lib.options.ProgressStyle
import org.lansaza.lib.render.RenderModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenderSpecTest {

    /** Values of the module being edited, as the editor reads them */
    private class Values(private val values: Map<String, Any>) : ModuleSettingsScope {
        /**
         * Any check that reads module fails with this exception, so these tests only cover rules
         * that read values by key.
         */
        override val module: RenderModule
            get() = throw UnsupportedOperationException()

        @Suppress("UNCHECKED_CAST")
        override fun <T : Enum<T>> getValue(type: Class<T>, key: String): T = values[key] as T

        /**
         * Takes any Number, so Ints in the maps work, as 10 becomes 10f. A missing key makes the
         * cast to Number throw.
         */
        override fun getFloat(key: String): Float = (values[key] as Number).toFloat()

        /**
         * A missing key gives null rather than an exception.
         */
        override fun getString(key: String): String? = values[key] as String?
    }

    /**
     * Throws NoSuchElementException when the section has no setting with that key.
     */
    private fun setting(section: ModuleSection, key: String) = section.settings.first { it.key == key }

    @Test
    fun defaultSpecHoldsEverySectionOnce() {
        // Building the spec runs every section's checks: keys under their prefix, steps on numbers
        val sections = DefaultSpecModel.INSTANCE.sections
        assertEquals(23, sections.size)
        // Twenty-three sections and twenty-three distinct ids together mean no sectionId repeats.
        assertEquals(23, sections.map { it.sectionId }.toSet().size)
    }

    @Test
    fun validatorsAndVisibilityFollowTheOtherSettings() {
        val padding = setting(positionSection, "position_padding_left")
        // With no other settings given, 0 passes and -1 fails.
        assertTrue(padding.isValid(Values(emptyMap()), 0))
        assertFalse(padding.isValid(Values(emptyMap()), -1))

        // Align shows only once the progress grows
        val align = setting(progressStyleSection, "style_align")
        val growing = mapOf("progress_mode" to ProgressMode.FLAT, "style_style" to ProgressStyle.LINEAR)
        // The expected value comes from hasGrowth rather than a literal, so this line follows
        // whatever FLAT with LINEAR reports. The next check needs a grow of 0 to hide the setting
        // in every case.
        assertEquals(
            ProgressMode.FLAT.hasGrowth(ProgressStyle.LINEAR),
            align.isVisible(Values(growing + ("style_grow" to 10)))
        )
        assertFalse(align.isVisible(Values(growing + ("style_grow" to 0))))
    }

    @Test
    fun bitmapBlurAndDimShowForABitmapGradient() {
        // Mask NONE together with gradient BITMAP is the case under test.
        val bitmap = Values(mapOf("fx_mask" to MaskFilter.NONE, "fx_gradient" to Gradient.BITMAP))
        assertTrue(setting(fxSection(), "fx_bitmap_blur").isVisible(bitmap))
        assertTrue(setting(fxSection(), "fx_bitmap_dim").isVisible(bitmap))
    }

    @Test(expected = IllegalArgumentException::class)
    fun numberWithoutStepIsRejected() {
        // A NUMBER setting built with no step must throw, even though title, icon and default are
        // all set.
        ModuleSetting.Builder.create("text_size") {
            type = ModuleSettingType.NUMBER
            titleResId = 1
            iconResId = 1
            defaultValue = 20
        }
    }

    @Test(expected = IllegalArgumentException::class)
    fun keyOutsideTheSectionPrefixIsRejected() {
        ModuleSection.Builder.create("text") {
            prefix = "text"
            // The key "shape_type" lacks the section prefix "text", so building the section
            // throws.
            settings = listOf(ModuleSetting.Builder.create("shape_type") { defaultValue = "" })
        }
    }
}
