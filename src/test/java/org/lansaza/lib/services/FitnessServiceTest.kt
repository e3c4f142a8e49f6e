/*
 * Serves fitness data from a companion content provider running in the test, and checks it through
 * formula evaluation and a permission check. The first test installs the companion package, fills
 * the provider with step samples and one exercise, and evaluates fd formulas through the evaluate
 * helper. It then changes the provider's capabilities to see the permission requirement follow.
 * The second test runs with no companion and expects empty values.
 */
package org.lansaza.lib.services

import android.content.pm.PackageInfo
import android.os.Looper
import booster.BoosterChecker
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.booster.provider.BoosterProvider
import org.lansaza.feature.fitness.model.FitnessExercise
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerTestContext
import org.lansaza.lib.brokers.NoLiveWallpaper
import org.lansaza.lib.brokers.clearBrokersAndCrashHandler
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The fitness formula reads the companion app's device data through the fitness broker and service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class FitnessServiceTest {

    @After
    fun stop() {
        clearBrokersAndCrashHandler()
        PermissionRequirement.check = null
        BoosterChecker.clearCache()
    }

    /** The day the samples fall on; formulas render at its noon (a run across midnight keeps one "today"). */
    private val day = DateTime().withTimeAtStartOfDay()

    /** Evaluates once to bind the fitness service, lets the binding connect, then evaluates again. */
    private fun evaluate(text: String): String {
        val app = RuntimeEnvironment.getApplication()
        // Rendering at noon of the day keeps the 1 h and 3 h samples on the same date.
        val template = ExpressionTemplate(BrokerTestContext(app).apply { setDateTime(day.plusHours(12)) }).setText(text)
        template.evaluate()
        shadowOf(Looper.getMainLooper()).idle()
        return template.evaluate()
    }

    @Test
    fun companionDataReachesTheFitnessFormula() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        // A package with the companion's name makes the companion detectable as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = BoosterChecker.PACKAGE_BOOSTER })
        // Created under the checker's authority, so queries reach this instance and its lists.
        val companion = Robolectric.buildContentProvider(BoosterProvider::class.java).create(BoosterChecker.AUTHORITY).get()
        val instant = { t: DateTime -> java.time.Instant.ofEpochMilli(t.millis) }
        companion.samples += BoosterProvider.Sample(instant(day.plusHours(1)), steps = 1200)
        companion.samples += BoosterProvider.Sample(instant(day.plusHours(3)), steps = 800)
        // This sample falls two hours before the day starts, so it is left out: 1200 + 800 = 2000
        // steps.
        companion.samples += BoosterProvider.Sample(instant(day.minusHours(2)), steps = 5000)
        companion.exercises += FitnessExercise(instant(day.plusHours(2)), instant(day.plusHours(2).plusMinutes(30)), "running")

        // 1800 is the exercise's 30 minutes in seconds, and "running" is its activity.
        assertEquals("2000|running|1800", evaluate("\$fd(steps)$|\$fd(activity)$|\$fd(time)$"))

        // The health permissions the formula requires count as granted while the companion serves fitness
        val steps = PermissionRequirement(setOf(PermissionRequirement.HEALTH_READ_STEPS), PermissionRequirement.HEALTH_GROUP)
        assertTrue(steps.isSatisfied(app))
        companion.capabilities = setOf("unread")
        // The cache is cleared so the checker reads the new capabilities; without this, the
        // earlier answer would stay.
        BoosterChecker.clearCache()
        assertFalse(steps.isSatisfied(app))
    }

    @Test
    fun withoutTheCompanionTheFormulaHasNoData() {
        BrokerManager.clearInstance()

        // With no companion, the formulas give zero steps, an empty activity and zero time.
        assertEquals("0||0", evaluate("\$fd(steps)$|\$fd(activity)$|\$fd(time)$"))
    }
}
