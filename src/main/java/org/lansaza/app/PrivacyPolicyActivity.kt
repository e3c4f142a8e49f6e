/*
 * Shows the privacy policy as a Compose screen. onCreate sets content that wraps the layout in the
 * current theme. The layout stacks a WebView over a full-width close button that finishes the
 * activity.
 */
package org.lansaza.app

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.KustomTheme

/**
 * Activity to display the app's privacy policy using [AndroidView] to embed a WebView within
 * a Compose screen.
 */
class PrivacyPolicyActivity : ThemedBaseActivity() {

    override val analyticsName: String = "privacy_policy"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ScreenContent()
        }
    }

    @Composable
    private fun ScreenContent() {
        // With no current theme, the screen falls back to Theme.DARK_NEW.
        val theme = getCurrentTheme()
        KustomTheme(
            theme = theme ?: Theme.DARK_NEW
        ) {
            PolicyContent()
        }
    }

    @Composable
    private fun PolicyContent() {
        PrivacyPolicyScreen()
    }

    @Composable
    fun PrivacyPolicyScreen() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The factory runs when the view is first created, so the page loads once. weight(1f)
            // gives the WebView all height the button leaves, keeping the button at the bottom.
            AndroidView(
                factory = { context -> createWebView(context) },
                modifier = Modifier
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .weight(1f)
            )

            // The label comes from the shared lambda in PrivacyPolicySingletons. Navigation bar
            // padding keeps the button clear of the system bar.
            Button(
                onClick = { finish() },
                modifier = Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .fillMaxWidth()
                    .padding(16.dp)
                    .align(Alignment.CenterHorizontally),
                content = PrivacyPolicySingletons.closeButtonLambda
            )
        }
    }

    private fun createWebView(context: Context): WebView {
        return WebView(context).apply {
            // With a WebViewClient set, links followed in the page load inside this WebView
            // instead of being handed to another app.
            webViewClient = WebViewClient()
            loadUrl("https://policy.example/privacy")
        }
    }

    private fun finishActivity() {
        finish()
    }

}
