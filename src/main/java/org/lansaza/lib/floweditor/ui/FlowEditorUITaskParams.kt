/*
 * Compose rows for editing flow task parameters: a text or formula field, a folder picker and
 * option dropdowns. Each row reads the current state from a RenderFlowParamBinding, reads labels
 * and flags from its BaseParam spec, and reports edits only through its onValueChanged callback.
 * The rows keep no state of their own beyond the remembered picker launcher and text
 * transformation. optionParam turns its spec into localized entries and hands the actual row
 * layout to flowEditorOption.
 */
package org.lansaza.lib.floweditor.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import flow.params.BaseParam
import flow.params.RenderFlowParamBinding
import highlight.toHighlightedString
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.BoxedDropdownMenu
import org.lansaza.lib.theme.widgets.BoxedText
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.InputTextField
import resources.R

@Composable
fun textParam(
    modifier: Modifier = Modifier,
    data: RenderFlowParamBinding<*>,
    spec: BaseParam.Text,
    focusRequester: FocusRequester? = null,
    onValueChanged: (String) -> Unit,
) {
    // The header title comes from the binding's own spec, while the expandable flag and the field
    // settings come from the spec argument.
    val title = stringResource(data.spec.titleResId)
    val expandable = spec.expandable
    HeaderBox(
        title,
        modifier,
        remember { false },
        expandable,
    ) {
        val colors = KustomTheme.colors.formula
        // The focus requester is attached only when a caller supplies one; otherwise the field
        // gets a plain Modifier.
        val fieldModifier = focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier
        val value = data.value
        // A formula shows what it resolved to below the field
        val label = if (spec.allowFormula) data.output else null
        // Highlight the value only when it is the source of the resolved expression
        val formulaTransformation = (data.resolved as? ParsedExpression)?.let { expression ->
            if (expression.expression == data.value) {
                // Keyed on the expression and the colors, so the highlighted string is rebuilt
                // only when one of them changes, not on every recomposition.
                remember(expression, colors) {
                    VisualTransformation {
                        // Identity offset mapping assumes the highlighted string has the same
                        // characters as the typed value, so cursor positions map one to one.
                        TransformedText(
                            expression.toHighlightedString(colors),
                            OffsetMapping.Identity,
                        )
                    }
                }
            } else {
                // A resolved expression built from an older value, for example while the user is
                // still typing, is not highlighted, and the chain falls back to
                // VisualTransformation.None.
                null
            }
        } ?: VisualTransformation.None
        // The field grows to at most ten lines before it scrolls.
        InputTextField(
            value,
            fieldModifier,
            hint = spec.hint,
            error = data.error,
            placeholder = label,
            maxLines = 10,
            visualTransformation = formulaTransformation,
        ) { onValueChanged(it) }
    }
}

@Composable
fun documentFileParam(data: RenderFlowParamBinding<*>, spec: BaseParam.DocumentFile, onValueChanged: (Uri) -> Unit) {
    // A null result is ignored, so the stored value stays unchanged when no folder is returned.
    val startForResult = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocumentTree(),
        onResult = {
            if (it != null) {
                onValueChanged(it)
            }
        }
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(spec.titleResId),
            style = KustomTheme.typography.label,
        )
        // The weighted spacer pushes the picker to the right end of the row.
        Spacer(Modifier.fillMaxWidth().weight(1f))
        // On click, the current value is parsed as a Uri and passed to the folder picker as its
        // starting location.
        BoxedText(
            modifier = Modifier.widthIn(min = KustomTheme.dims.textOptionMinWidth),
            secondaryText = stringResource(R.string.action_not_selected),
            text = data.output,
            onClick = {
                startForResult.launch(Uri.parse(data.value))
            }
        )
    }
}

@Composable
fun optionParam(data: RenderFlowParamBinding<*>, spec: BaseParam.Option<*>, onValueChanged: (String) -> Unit) {
    val options = spec.getLocalizedEntries(LocalContext.current)
    // The binding's output is passed as the current entry, and flowEditorOption maps it to a
    // display label.
    val hint = data.output
    val title = stringResource(spec.titleResId)
    flowEditorOption(
        title = title,
        currentEntry = hint,
        entries = options,
        onValueChanged = { onValueChanged(it) },
    )
}

@Composable
fun flowEditorOption(
    title: String,
    currentEntry: String,
    entries: Map<String, String>,
    onValueChanged: (String) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = KustomTheme.typography.label,
        )
        Spacer(Modifier.fillMaxWidth().weight(1f))
        // With entries {"a" to "Alpha"}, a current entry of "a" shows "Alpha", while an unknown
        // entry such as "b" is shown as "b" unchanged.
        BoxedDropdownMenu(
            entries[currentEntry] ?: currentEntry,
            entries,
        ) { onValueChanged(it) }
    }
}
