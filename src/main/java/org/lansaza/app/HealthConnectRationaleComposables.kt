/*
 * Holds two reusable composable lambdas, each run in a RowScope, that render a single Text: the
 * privacy policy label in a color from the Material theme, and the close action label.
 */
package org.lansaza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import common.R

internal object HealthConnectRationaleComposables {
    val settingsPrivacyPolicyContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_privacy_policy),
            color = MaterialTheme.colors.j()
        )
    }

    val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_close)
        )
    }
}
