/*
 * Holds four composable lambdas with an h0_2 receiver as fields of one object, so each lambda is
 * built once and the same instance is returned on every read. Two show a BoxedText and two show an
 * InputTextField, all with fixed sample strings; they share no state.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.h0_2
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object BoxComposableSingletons {
    val alwaysVisibleContent: @Composable h0_2.() -> Unit = {
        BoxedText("This is always visible as we are expanded always")
    }

    val expandedInputContentOther: @Composable h0_2.() -> Unit = {
        InputTextField(modifier = Modifier.fillMaxWidth(1f), defaultText = "Some text", label = "A test that you see once expanded", onValueChange = { it: String -> })
    }

    /**
     * Differs from alwaysVisibleContent only by 16 dp of padding around the BoxedText.
     */
    val checkerPatternContent: @Composable h0_2.() -> Unit = {
        BoxedText("A test text", Modifier.padding(16.dp))
    }

    /**
     * Typed text goes to a handler that does nothing with it.
     */
    val expandedInputContent: @Composable h0_2.() -> Unit = {
        InputTextField(modifier = Modifier.fillMaxWidth(1f), defaultText = "Some text", label = "A test that you see once expanded", onValueChange = { it: String -> })
    }
}
