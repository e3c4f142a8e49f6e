/*
 * Holds Compose content for a close button: a Text reading "Close", drawn in a button row.
 */
package org.lansaza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

object PrivacyPolicyActivityComposables {

    val closeButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = "Close")
    }

}
