/*
 * Provides themed Compose buttons, all built on Material's Button with zero elevation and colors
 * taken from KustomTheme. AppButton forwards every argument unchanged. AppBaseIconButton builds on
 * it by adding a 28.dp height and an icon tinted from the button's own colors. AppIconButton and
 * AppToolbarButton derive padding from KustomTheme.dims and hand it to AppBaseIconButton; they
 * differ in width handling, shape and horizontal padding. The *ButtonColors functions wrap
 * ButtonDefaults.buttonColors with theme defaults, and the preview renders each variant in dark
 * and light mode.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import resources.R as AppResources

/**
 * Primary button.
 *
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation = ButtonDefaults.elevation(0.dp, 0.dp),
    shape: Shape = MaterialTheme.shapes.medium,
    border: BorderStroke? = null,
    colors: ButtonColors = activeButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit
) {
    // Everything here is the defaults in the signature: zero default and pressed elevation, the
    // medium theme shape and activeButtonColors; nothing else alters the Material Button.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Icon button with a fixed width and height.
 *
 */
@Composable
fun AppIconButton(
    painter: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = transparentButtonColors(),
    enabled: Boolean = true,
    width: Dp = 28.dp,
    height: Dp = 28.dp
) {
    // PaddingValues takes start, top, end, bottom, so hs pads both sides horizontally and vs pads
    // top and bottom; both are read from the theme on every recomposition.
    val buttonPadding = kotlin.run {
        val hs = KustomTheme.dims.appButtonHorizontalPadding
        val vs = KustomTheme.dims.appButtonVerticalPadding
        PaddingValues(hs, vs, hs, vs)
    }
    // The arguments are positional: painter, description, padding, then click. Width and height
    // are applied before the base adds height(28.dp), and with chained size modifiers the outer
    // one fixes the constraints, so the height argument decides the final height.
    AppBaseIconButton(
        painter,
        contentDescription,
        buttonPadding,
        {
            onClick()
        },
        modifier = modifier.width(width).height(height),
        shape = KustomTheme.shapes.small,
        colors = colors,
        enabled = enabled
    )
}

/**
 * Icon button for toolbars, its width is bound between [minWidth] and [maxWidth].
 *
 */
@Composable
fun AppToolbarButton(
    painter: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = transparentButtonColors(),
    enabled: Boolean = true,
    minWidth: Dp = 28.dp,
    maxWidth: Dp = 44.dp
) {
    // Only the horizontal padding differs from AppIconButton; the vertical padding is the same
    // theme dimension.
    val buttonPadding = kotlin.run {
        val hs = KustomTheme.dims.appToolbarButtonHorizontalPadding
        val vs = KustomTheme.dims.appButtonVerticalPadding
        PaddingValues(hs, vs, hs, vs)
    }
    // No shape is passed, so the base's toolbarButton shape applies instead of shapes.small.
    // widthIn lets the width settle between the bounds (28.dp to 44.dp by default), and because no
    // height is set here, the base's 28.dp fixes it.
    AppBaseIconButton(
        painter,
        contentDescription,
        buttonPadding,
        {
            onClick()
        },
        modifier = modifier.widthIn(minWidth, maxWidth),
        colors = colors,
        enabled = enabled
    )
}

/**
 * Login button for the Settings UI.
 *
 */
@Composable
fun LoginButton(
    onClick: () -> Unit,
    isLoggedIn: Boolean,
    modifier: Modifier = Modifier,
    text: String = stringResource(
        if (isLoggedIn) AppResources.string.settings_logout else AppResources.string.settings_login
    ),
    icon: Painter = painterResource(AppResources.drawable.ic_login),
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation = ButtonDefaults.elevation(0.dp, 0.dp),
    shape: Shape = MaterialTheme.shapes.medium,
    border: BorderStroke? = null,
    colors: ButtonColors = activeButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding
) {
    // The default text is resolved in the parameter list from isLoggedIn: true gives
    // settings_logout and false gives settings_login. An explicit text replaces both, and the icon
    // is the same drawable in either state.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
        content = {
            Row(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                    8.dp
                ),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // The tint is pinned to onBackground, so the icon ignores the colors argument and
                // does not dim when enabled is false.
                Icon(
                    painter = icon,
                    contentDescription = null,
                    tint = KustomTheme.colors.onBackground
                )
                // weight(1f) gives the text whatever width is left after the icon and the 8.dp
                // gap.
                Text(
                    text,
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    style = KustomTheme.typography.label
                )
            }
        }
    )
}

/**
 * Both backgrounds are transparent. Because the disabled content color is derived from the
 * contentColor parameter, overriding contentColor also changes the disabled look, reduced to
 * ContentAlpha.disabled.
 */
@Composable
fun transparentButtonColors(
    backgroundColor: Color = Color.Transparent,
    contentColor: Color = KustomTheme.colors.onBackground,
    disabledBackgroundColor: Color = Color.Transparent,
    disabledContentColor: Color = contentColor.copy(alpha = ContentAlpha.disabled)
): ButtonColors =
    ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = disabledBackgroundColor,
        disabledContentColor = disabledContentColor
    )

/**
 * The disabled background is built from the theme accent rather than the backgroundColor
 * parameter, so overriding only backgroundColor still leaves a faded accent when disabled.
 */
@Composable
fun tintedButtonColors(
    backgroundColor: Color = KustomTheme.colors.accent,
    contentColor: Color = KustomTheme.colors.onBackground,
    disabledBackgroundColor: Color = KustomTheme.colors.accent.copy(alpha = ContentAlpha.disabled),
    disabledContentColor: Color = KustomTheme.colors.disabled
): ButtonColors =
    ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = disabledBackgroundColor,
        disabledContentColor = disabledContentColor
    )

/**
 * Differs from activeButtonColors only in the enabled content color, which is the theme's error
 * color on the normal background.
 */
@Composable
fun errorButtonColors(
    backgroundColor: Color = KustomTheme.colors.background,
    contentColor: Color = KustomTheme.colors.error,
    disabledBackgroundColor: Color = KustomTheme.colors.background.copy(alpha = ContentAlpha.disabled),
    disabledContentColor: Color = KustomTheme.colors.disabled
): ButtonColors =
    ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = disabledBackgroundColor,
        disabledContentColor = disabledContentColor
    )

/**
 * This is the default palette for AppButton, LoginButton and IconTextButton; when disabled, the
 * background fades by ContentAlpha.disabled and the content switches to the theme's disabled
 * color.
 */
@Composable
fun activeButtonColors(
    backgroundColor: Color = KustomTheme.colors.background,
    contentColor: Color = KustomTheme.colors.onBackground,
    disabledBackgroundColor: Color = KustomTheme.colors.background.copy(alpha = ContentAlpha.disabled),
    disabledContentColor: Color = KustomTheme.colors.disabled
): ButtonColors =
    ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = disabledBackgroundColor,
        disabledContentColor = disabledContentColor
    )

/**
 * The theme's secondary color as background, for the button beside a primary one.
 */
@Composable
fun secondaryButtonColors(): ButtonColors =
    ButtonDefaults.buttonColors(
        backgroundColor = KustomTheme.colors.secondary,
        contentColor = MaterialTheme.colors.onSecondary,
        disabledBackgroundColor = KustomTheme.colors.secondary.copy(alpha = ContentAlpha.disabled),
        disabledContentColor = KustomTheme.colors.disabled
    )

/**
 * A button showing an icon before its text.
 */
@Composable
fun IconTextButton(
    painter: Painter,
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    colors: ButtonColors = activeButtonColors()
) {
    // The content lambda runs in RowScope, so the icon and text sit side by side and take the
    // content color Button provides for the current enabled state.
    AppButton(onClick = onClick, enabled = enabled, colors = colors) {
        // The icon takes the button's content color; the text beside it labels the button.
        Icon(painter, contentDescription = null)
        // The start padding is the only gap between icon and text; without it the label would
        // touch the icon.
        Text(text, modifier = Modifier.padding(start = KustomTheme.dims.itemPadding), style = KustomTheme.typography.button)
    }
}

/**
 * This is the shared base for the fixed-size and toolbar icon buttons; callers pass the padding
 * explicitly, and by default the background is transparent.
 */
@Composable
fun AppBaseIconButton(
    painter: Painter,
    contentDescription: String?,
    contentPadding: PaddingValues,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = KustomTheme.shapes.toolbarButton,
    colors: ButtonColors = transparentButtonColors(),
    enabled: Boolean = true
) {
    // height(28.dp) is appended after the caller's modifier, so it only takes effect when the
    // caller set no height, as with AppToolbarButton; AppIconButton's own height comes first and
    // wins.
    AppButton(
        onClick = {
            onClick()
        },
        modifier = modifier.height(28.dp),
        enabled = enabled,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
        content = {
            // The icon follows the content color of the current enabled state
            Icon(
                painter, contentDescription, tint = colors.contentColor(
                    enabled = enabled
                ).value
            )
        }
    )
}

/**
 * The two annotations render the same composable under night and day UI modes; only the light one
 * draws a preview background.
 */
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Light", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun AppButtonPreview() {
    // AppTheme supplies the KustomTheme values that every default above reads, and Surface gives
    // the buttons a themed backdrop.
    AppTheme(
        content = {
            Surface {
                Box(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        AppButton(
                            onClick = {}
                        ) {
                            Text("Primary Button")
                        }

                        // This is the default button with tighter content padding, showing that
                        // contentPadding passes straight through to Material's Button.
                        AppButton(
                            onClick = {},
                            contentPadding = PaddingValues(4.dp, 2.dp)
                        ) {
                            Text("Small Button")
                        }
                        AppButton(
                            onClick = {},
                            colors = tintedButtonColors()
                        ) {
                            Text("Tinted Button")
                        }
                        AppButton(
                            onClick = {},
                            colors = errorButtonColors()
                        ) {
                            Text("Danger Button")
                        }
                        // With isLoggedIn false and no text, the button shows the settings_login
                        // string.
                        LoginButton(
                            onClick = {
                                println("Login!!")
                            },
                            isLoggedIn = false
                        )
                        // A Row sets the fixed 28.dp by 28.dp icon button beside the toolbar
                        // button, whose width varies within its bounds.
                        Row {
                            AppIconButton(
                                painter = painterResource(AppResources.drawable.ic_login),
                                contentDescription = null,
                                onClick = {
                                    println("Login!!")
                                }
                            )
                            AppToolbarButton(
                                painter = painterResource(AppResources.drawable.ic_login),
                                contentDescription = null,
                                onClick = {
                                    println("Login!!")
                                }
                            )
                        }
                    }
                }
            }
        }
    )
}
