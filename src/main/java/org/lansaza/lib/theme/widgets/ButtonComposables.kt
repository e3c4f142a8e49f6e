/*
 * Builds a fixed preview of the app's button styles: text buttons, toggles, and plain and filled
 * icon buttons. The four labelled RowScope lambdas, plus plainLambda, supply button labels in the
 * theme's button typography, and contentLambda passes them as the content of AppButton calls
 * stacked in a Column. Every click handler is empty, so the preview never changes state. All the
 * lambdas are @Composable, so they may only be invoked from inside a composition.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import res.AppResources

/**
 * As an object, each lambda below is created once and the same instance is reused wherever it is
 * passed.
 */
internal object ButtonComposables {

    /**
     * The RowScope receiver is the content shape that AppButton accepts here.
     */
    val activeEnabledLambda: @Composable RowScope.() -> Unit = {
        Text("Active Enabled", style = AppTheme.typography.button)
    }

    val activeDisabledLambda: @Composable RowScope.() -> Unit = {
        Text("Active Disabled", style = AppTheme.typography.button)
    }

    val tintedEnabledLambda: @Composable RowScope.() -> Unit = {
        Text("Tinted Enabled", style = AppTheme.typography.button)
    }

    val tintedDisabledLambda: @Composable RowScope.() -> Unit = {
        Text("Tinted Disabled", style = AppTheme.typography.button)
    }

    /**
     * This one-letter label is paired with the same disabled tinted configuration used for
     * tintedDisabledLambda, so the two differ only in label length.
     */
    val plainLambda: @Composable RowScope.() -> Unit = {
        Text("A", style = AppTheme.typography.button)
    }

    // Shows every button variant: text buttons, toggles and two rows of icon buttons
    val contentLambda: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The button leaves colors and enabled unset, so it shows AppButton's own defaults.
            AppButton(onClick = {}, content = activeEnabledLambda)
            AppButton(onClick = {}, enabled = false, content = activeDisabledLambda)
            AppButton(onClick = {}, colors = tintedButtonColors(), content = tintedEnabledLambda)
            AppButton(
                colors = tintedButtonColors(),
                onClick = {},
                enabled = false,
                content = tintedDisabledLambda
            )
            // The arguments match the previous call except for the content.
            AppButton(
                colors = tintedButtonColors(),
                onClick = {},
                enabled = false,
                content = plainLambda
            )
            // Because onClick does nothing, the checked values stay fixed: one toggle always shows
            // checked and the other unchecked.
            AppToggleButton(onClick = {}, checked = true)
            AppToggleButton(onClick = {}, checked = false)
            // The icon buttons use default, secondary, tinted and destructive colors in that
            // order, each with its own icon.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppIconButton(
                    painter = painterResource(AppResources.AppIcons.ic_save),
                    contentDescription = "",
                    onClick = {}
                )
                AppIconButton(
                    colors = secondaryButtonColors(),
                    painter = painterResource(AppResources.AppIcons.ic_action_edit),
                    contentDescription = "",
                    onClick = {}
                )
                AppIconButton(
                    colors = tintedButtonColors(),
                    painter = painterResource(AppResources.AppIcons.ic_check),
                    contentDescription = "",
                    onClick = {}
                )
                AppIconButton(
                    colors = destructiveButtonColors(),
                    painter = painterResource(AppResources.AppIcons.ic_action_delete),
                    contentDescription = "",
                    onClick = {}
                )
            }
            // This row repeats the icon and color order of the row above with the filled variant,
            // so buttons in the same position share an icon and color set.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppFilledIconButton(
                    painter = painterResource(AppResources.AppIcons.ic_save),
                    contentDescription = "",
                    onClick = {}
                )
                AppFilledIconButton(
                    colors = secondaryButtonColors(),
                    painter = painterResource(AppResources.AppIcons.ic_action_edit),
                    contentDescription = "",
                    onClick = {}
                )
                AppFilledIconButton(
                    colors = tintedButtonColors(),
                    painter = painterResource(AppResources.AppIcons.ic_check),
                    contentDescription = "",
                    onClick = {}
                )
                AppFilledIconButton(
                    colors = destructiveButtonColors(),
                    painter = painterResource(AppResources.AppIcons.ic_action_delete),
                    contentDescription = "",
                    onClick = {}
                )
            }
        }
    }
}
