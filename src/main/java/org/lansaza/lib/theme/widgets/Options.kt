/*
 * Renders an integer editor: a row of stepping buttons around a text field, all reporting the
 * proposed new value through one callback. The widget holds no state of its own, so the caller
 * must store what the callback reports and pass it back as value, as the preview does.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import res.R
import org.lansaza.lib.theme.AppTheme

/**
 * Each control computes its result from the current value and emits it without applying any
 * bounds. For example, with value 10, largeStep 10 and step 1, the four buttons emit 0, 9, 11 and
 * 20. Any clamping is up to the caller.
 */
@Composable
fun NumberOption(
    value: Int,
    onValueChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
    largeStep: Int = 10,
    step: Int = 1,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        // A largeStep of zero or less hides both large-step buttons, leaving only the single-step
        // controls.
        if (largeStep > 0) {
            // The forward icon is rotated half a turn so the same drawable points backward for the
            // large decrease.
            AppIconButton(
                colors = transparentButtonColors(),
                modifier = Modifier.rotate(180f),
                painter = painterResource(R.drawable.ic_forward),
                contentDescription = "--",
                width = 40.dp,
                height = 40.dp,
                onClick = { onValueChanged(value - largeStep) }
            )
        }

        AppIconButton(
            modifier = Modifier.rotate(180f),
            colors = transparentButtonColors(),
            painter = painterResource(R.drawable.ic_remove),
            contentDescription = "-",
            width = 40.dp,
            height = 40.dp,
            onClick = { onValueChanged(value - step) }
        )

        // Text that does not parse as an Int, such as an empty field, a lone minus sign or
        // letters, is reported as 0.
        InputTextField(
            value = value.toString(),
            modifier = Modifier.height(40.dp).fillMaxWidth().weight(1f),
            onValueChange = { newValue ->
                onValueChanged(newValue.toIntOrNull() ?: 0)
            }
        )

        AppIconButton(
            modifier = Modifier.rotate(180f),
            colors = transparentButtonColors(),
            painter = painterResource(R.drawable.ic_add),
            contentDescription = "+",
            width = 40.dp,
            height = 40.dp,
            onClick = { onValueChanged(value + step) }
        )

        // The large increase uses the forward icon unrotated, mirroring the large decrease.
        if (largeStep > 0) {
            AppIconButton(
                painter = painterResource(R.drawable.ic_forward),
                colors = transparentButtonColors(),
                contentDescription = "++",
                width = 40.dp,
                height = 40.dp,
                onClick = { onValueChanged(value + largeStep) }
            )
        }
    }
}

@Preview
@Composable
private fun NumberOptionPreview() {
    // This remembered state is the storage that NumberOption itself lacks. Writing the callback
    // result here makes each new value show on the next recomposition.
    var value by remember { mutableStateOf(10) }
    AppTheme {
        Surface(color = MaterialTheme.colors.background) {
            Box(
                modifier = Modifier.padding(8.dp)
            ) {
                NumberOption(
                    modifier = Modifier.fillMaxWidth(),
                    value = value,
                    onValueChanged = {
                        value = it
                    })
            }
        }
    }
}
