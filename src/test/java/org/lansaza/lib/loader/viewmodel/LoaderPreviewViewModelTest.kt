/*
 * Drives LoaderPreviewViewModel through each saved style and checks the preview drawable it
 * builds. waitFor advances the main looper until a condition holds, for up to 10 s, then asserts
 * it. Each style is saved, its value awaited in bgStyle, and the looper given time to rebuild the
 * drawable. Teardown clears the default uncaught-exception handler and RxJava plugins so later
 * tests start without them.
 */
package org.lansaza.lib.loader.viewmodel

import android.Manifest
import android.os.Looper
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BuildEnv
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.widget.CheckerboardDrawable
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The loader's preview background follows the saved style: a light or dark checker pattern, or the system wallpaper. */
@RunWith(RobolectricTestRunner::class)
class LoaderPreviewViewModelTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Advances the main looper by 20 ms and sleeps 20 ms of real time each round, for work
            // posted from other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // Checked once more after the deadline, so a timeout fails the test.
        assertTrue(done())
    }

    @Test
    fun previewBackgroundFollowsTheSavedStyle() {
        val viewModel = LoaderPreviewViewModel(app)
        // bgStyle stays null until the saved style has been loaded.
        viewModel.observeLoader()
        waitFor { viewModel.bgStyle.value != null }
        fun select(style: PreviewBGStyle) {
            viewModel.saveBgStyle(style)
            waitFor { viewModel.bgStyle.value == style }
            // The extra 200 ms lets the drawable rebuild after the style change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        select(PreviewBGStyle.DARK_ALPHA_PATTERN)
        // The dark pattern is a CheckerboardDrawable whose background color is k_dark_grey_900.
        waitFor { (viewModel.previewDrawable.value as? CheckerboardDrawable)?.backgroundColor == ContextCompat.getColor(app, bc.R.color.k_dark_grey_900) }
        select(PreviewBGStyle.LIGHT_ALPHA_PATTERN)
        waitFor { (viewModel.previewDrawable.value as? CheckerboardDrawable)?.backgroundColor == ContextCompat.getColor(app, bc.R.color.k_light_grey_900) }

        // The system wallpaper needs the storage permission (and is never read on store builds):
        // without it there is no preview background. Ends on the default style for later tests.
        select(PreviewBGStyle.SYSTEM_BACKGROUND)
        waitFor { viewModel.previewDrawable.value == null }
        if (!BuildEnv.isPlayBuild()) {
            // With the permission granted, the drawable is rebuilt directly for the system style.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            viewModel.buildPreviewDrawable(PreviewBGStyle.SYSTEM_BACKGROUND)
            waitFor { viewModel.previewDrawable.value != null }
            assertTrue(viewModel.previewDrawable.value !is CheckerboardDrawable)
        }
        // The saved style stays SYSTEM_BACKGROUND whether or not a drawable was built.
        assertEquals(PreviewBGStyle.SYSTEM_BACKGROUND, viewModel.bgStyle.value)
    }
}
