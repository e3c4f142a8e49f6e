package org.lansaza.lib.preset.validation

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidationRequirementSetTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun locationRequirementsMergeAndTheResultCrossesABundle() {
        val reason = RequirementReason.Generic()
        val set = ValidationRequirementSet()
            .withCoarseLocation(reason, backgroundAccess = true)
            .withFineLocation(reason)

        // Fine and coarse share one entry; background location stays its own, at MEDIUM.
        val group = set.permissionRequirements.single { it.id == "location_group" }
        assertEquals(
            setOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            group.permissions,
        )
        assertEquals(ValidationPriority.HIGH, group.priority)
        val background = set.requirements.single { it.id == "permission_background_location" }
        assertEquals(ValidationPriority.MEDIUM, background.priority)
        assertEquals(2, set.requirements.size)

        // The screen's answer goes back as a Bundle; what the user ignored no longer counts.
        val result = ValidationResult.fromBundle(
            ValidationResult(true, ignoredRequirements = ValidationRequirementSet.ofRequirement(background)).toBundle()
        )
        assertTrue(result.checkRequirements(context, set))

        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
        assertFalse(result.checkRequirements(context, set))
    }
}
