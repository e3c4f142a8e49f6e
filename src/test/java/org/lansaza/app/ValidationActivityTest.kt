package org.lansaza.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.preset.validation.ValidationResult
import org.lansaza.lib.validation.data.ValidationSettings
import org.lansaza.lib.validation.model.ValidationActionState
import org.lansaza.lib.validation.ui.ValidationUiAction
import org.lansaza.lib.validation.ui.ValidationViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The validation screen (DIALOG_VALIDATION) returns the requirements the user fixed or ignored. */
@RunWith(RobolectricTestRunner::class)
class ValidationActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val calendar = PermissionRequirement(setOf(Manifest.permission.READ_CALENDAR), "permission_calendar")

    @After
    fun removeProcessHandlers() {
        // The DataStore outlives this app and runs each edit on its caller's dispatcher (here the
        // main looper): clear the ignored requirement and denied permission while the looper turns, so no edit of
        // this test is left queued on a looper the next test resets (later writes would wait forever).
        val cleared = CoroutineScope(Dispatchers.IO).async {
            ValidationSettings[app].clearIgnoredRequirements()
            ValidationSettings[app].removeDeniedPermission(Manifest.permission.READ_CALENDAR)
        }
        waitFor(20) { cleared.isCompleted }
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun open(): Activity {
        // The loading spinner asks for frames forever: frames only come when the test's clock moves.
        ShadowChoreographer.setPaused(true)
        val intent = Intent("org.lansaza.DIALOG_VALIDATION").setPackage(app.packageName)
            .putExtra("kustom.extra.VALIDATION_REQUIREMENTS", ValidationRequirementSet.ofRequirements(listOf(calendar)).toJson())
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(type.asSubclass(Activity::class.java), intent).setup().get()
    }

    private fun result(activity: Activity): ValidationResult {
        waitFor(20) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return ValidationResult.fromBundle(shadowOf(activity).resultIntent.getBundleExtra("kustom.extra.VALIDATION_RESULT")!!)
    }

    @Test
    fun anIgnoredRequirementIsReturnedIgnoredAndAGrantedOneFixed() {
        val activity = open()
        val viewModel = ViewModelProvider(activity as ValidationActivity)[ValidationViewModel::class.java]
        waitFor(20) { viewModel.state.value.isInitialized }
        assertEquals(ValidationActionState.PENDING, viewModel.state.value.requirements.single().state)
        viewModel.handleEvent(ValidationUiAction.OnIgnoreRequirement(calendar.id))
        viewModel.handleEvent(ValidationUiAction.OnComplete)
        assertEquals(setOf(calendar), result(activity).ignoredRequirements.requirements)

        // Granted: the requirement is fixed at once and the screen completes by itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        assertEquals(setOf(calendar), result(open()).fixedRequirements.requirements)
    }

    @Test
    fun aRefusedPermissionIsKeptDeniedAndItsRequirementStaysPending() {
        val activity = open()
        val viewModel = ViewModelProvider(activity as ValidationActivity)[ValidationViewModel::class.java]
        waitFor(20) { viewModel.state.value.isInitialized }
        viewModel.handleEvent(ValidationUiAction.OnFixRequirement(calendar.id))
        waitFor(20) { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CALENDAR), request.requestedPermissions.toList())

        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor(20) { viewModel.state.value.deniedPermissions.isNotEmpty() }
        assertEquals(setOf(Manifest.permission.READ_CALENDAR), viewModel.state.value.deniedPermissions)
        assertEquals(ValidationActionState.PENDING, viewModel.state.value.requirements.single().state)
        assertFalse(activity.isFinishing)
    }
}
