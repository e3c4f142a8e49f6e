/*
 * Holds shared composable lambdas that fill the health connect rationale buttons. One shows the
 * localized privacy policy label in the theme's primary color. The other shows the localized close
 * label.
 */
package org.lansaza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Singleton composable lambdas for HealthConnectRationaleActivity buttons
object HealthConnectRationaleSingletons {
    
    /**
     * Defined once on the object, so every use gets the same lambda instance.
     */
    val privacyPolicyButtonLambda: @Composable RowScope.() -> Unit = {
        PrivacyPolicyButtonContent()
    }
    
    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        CloseButtonContent()
    }
    
    @Composable
    private fun PrivacyPolicyButtonContent() {
        Text(
            text = stringResource(R.string.settings_privacy_policy),
            color = MaterialTheme.colors.primary
        )
    }
    
    @Composable
    private fun CloseButtonContent() {
        Text(stringResource(R.string.action_close))
    }
}
