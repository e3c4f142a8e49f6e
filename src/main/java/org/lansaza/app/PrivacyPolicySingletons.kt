/*
 * Holds one shared lambda that fills PrivacyPolicyActivity's close button with a literal "Close"
 * label, not a string resource.
 */
package org.lansaza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Singleton lambda objects for PrivacyPolicyActivity
 */
object PrivacyPolicySingletons {
    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        CloseButtonContent()
    }

    @Composable
    private fun CloseButtonContent() {
        Text("Close")
    }
}
