/*
 * Starts PrivacyPolicyActivity under Robolectric and checks that a WebView somewhere in its window
 * loaded the policy page.
 */
package org.lansaza.app

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The privacy page (ThemedActivity2's chain, Compose content around a WebView) opens from the
 * manifest and loads the policy in its page view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyPolicyActivityTest {

    /**
     * Depth-first search: each child's subtree is searched fully before the next child, and the
     * first WebView found wins; returns null if the tree has none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun opensAndLoadsThePolicy() {
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val page = findWebView(activity.window.decorView)
        assertNotNull(page)
        // The WebView's shadow records the last URL passed to loadUrl.
        assertEquals("https://policy.example/privacy", shadowOf(page).lastLoadedUrl)
    }
}
