package org.lansaza.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Health Connect's rationale screen opens from its action; its privacy link and "not now" answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthConnectRationaleActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun opensFromItsActionAndBothChoicesAnswer() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE").setPackage(context.packageName)
        assertEquals(HealthConnectRationaleActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val controller = Robolectric.buildActivity(HealthConnectRationaleActivity::class.java, intent).setup()
        val activity = controller.get()

        compose.onNodeWithText(context.getString(R.string.health_connect_rationale_headline)).assertIsDisplayed()
        compose.onNodeWithText(context.getString(R.string.health_connect_rationale_steps)).assertIsDisplayed()

        // The privacy link hands the policy to a viewer and the screen stays.
        compose.onNodeWithText(context.getString(R.string.settings_privacy_policy)).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.isFinishing)

        // "Not now" sits below the fold on a small screen.
        compose.onNodeWithText(context.getString(R.string.action_close)).performScrollTo().performClick()
        assertTrue(activity.isFinishing)
        controller.destroy()
    }
}
