package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object ListItemComposables {

    // Content for an IconListItem: a boxed text button that does nothing when clicked
    val boxedTextButtonLambda: @Composable BoxScope.() -> Unit = {
        BoxedText(
            "Boxed Text Button",
            onClick = ::onBoxedTextButtonClick
        )
    }

    /**
     * Empty body: clicking the boxed text button changes no state and triggers nothing.
     */
    private fun onBoxedTextButtonClick() {}
}
