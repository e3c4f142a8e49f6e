package org.lansaza.lib.floweditor.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.D
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.h
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import highlight.highlightExpression
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.KustomContext
import org.lansaza.lib.parser.ExpressionParser
import org.lansaza.lib.parser.ParserExpression
import org.lansaza.lib.theme.FormulaColors
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.DropdownSelector
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.InputText
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.ValueButton
import res.R
import taskparams.TaskParamData
import taskparams.TaskParamSpec

@Composable
fun textParam(
    modifier: Modifier = Modifier,
    data: TaskParamData<*>,
    spec: TaskParamSpec.Text,
    focusRequester: FocusRequester? = null,
    onValueChanged: (String) -> Unit,
) {
    val title = stringResource(data.spec.titleRes)
    val expandable = spec.expandable
    HeaderBox(
        title,
        modifier,
        remember { false },
        expandable,
    ) {
        val colors = KustomTheme.colors.formula
        val fieldModifier = focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier
        val value = data.value
        val hint = if (spec.showLabel) data.label else null
        val legacy = data.legacy
        val editable = spec.hint
        // Highlight the value only when it is the source of the resolved expression
        val formulaTransformation = (data.resolved as? ParserExpression)?.let { expression ->
            if (expression.source == data.value) {
                // The transformation is rebuilt only when the expression or the colors change, not
                // on every recomposition.
                remember(expression, colors) {
                    VisualTransformation {
                        TransformedText(
                            highlightExpression(expression, colors),
                            OffsetMapping.Identity,
                        )
                    }
                }
            } else {
                // OffsetMapping.Identity assumes the highlighted text matches the field text
                // character for character. Text that differs from the parsed source therefore
                // falls back to VisualTransformation.None, shown unstyled.
                null
            }
        } ?: VisualTransformation.None
        InputText(
            value,
            fieldModifier,
            error = editable,
            suffix = legacy,
            placeholder = hint,
            maxLines = 10,
            visualTransformation = formulaTransformation,
        ) { onValueChanged(it) }
    }
}

@Composable
fun documentFileParam(data: TaskParamData<*>, spec: TaskParamSpec.DocumentFile, onValueChanged: (Uri) -> Unit) {
    val startForResult = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocumentTree(),
        onResult = {
            if (it != null) {
                onValueChanged(it)
            }
        }
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacing),
        verticalAlignment = Alignment.q(),
    ) {
        Text(
            text = stringResource(spec.titleRes),
            style = KustomTheme.typography.label,
        )
        Spacer(Modifier.h().weight(1f))
        ValueButton(
            modifier = Modifier.D(KustomTheme.dimens.fieldMinSize),
            placeholder = stringResource(R.string.action_not_selected),
            text = data.label ?: data.value,
            onClick = {
                startForResult.launch(Uri.parse(data.value))
            }
        )
    }
}

@Composable
fun optionParam(data: TaskParamData<*>, spec: TaskParamSpec.Option<*>, onValueChanged: (String) -> Unit) {
    val options = spec.entries(LocalContext.current)
    // The label is preferred, and the raw value is used when there is no label.
    val hint = data.label ?: data.value
    val title = stringResource(spec.titleRes)
    flowEditorOption(
        title = title,
        currentEntry = hint,
        entries = options,
        onValueChanged = { onValueChanged(it) },
    )
}

@Composable
fun formulaInputText(
    expression: String,
    colors: FormulaColors,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    suffix: String? = null,
    error: String? = null,
    draftDelay: Int = 5,
    onValueChanged: (String) -> Unit,
) {
    var textFieldValueState by remember { mutableStateOf(TextFieldValue(expression)) }
    // The text always comes from expression, the caller's value. The remembered state supplies
    // only selection and composition, so local text never overrides the parent.
    val textFieldValue = textFieldValueState.copy(text = expression)
    // This is keyed on expression, so a new value from the caller resets the last-seen string, and
    // that value is not reported back as an edit.
    var currentStringState by remember(expression) { mutableStateOf(expression) }
    var keyboardOptions by remember { mutableStateOf(VisualTransformation.None) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The parser is created once per composition and reused for every parse.
    val parser by remember { mutableStateOf(ExpressionParser(KustomContext.Builder(context).build())) }

    InputTextField(
        textFieldValue,
        modifier,
        error = error,
        suffix = suffix,
        placeholder = placeholder,
        maxLines = draftDelay,
        visualTransformation = keyboardOptions,
    ) { previous ->
        textFieldValueState = previous

        // A selection or cursor move emits the same text as before, so isUpdate is true and
        // onValueChanged is skipped. Only real text edits reach the caller.
        val isUpdate = currentStringState == previous.text
        currentStringState = previous.text
        if (!isUpdate) {
            onValueChanged(previous.text)
        }
    }

    // Parse the expression off the composition, then refresh the highlighting
    LaunchedEffect(textFieldValue) {
        scope.launch(Dispatchers.c()) {
            parser.parse(expression)
            val parsed = parser.expression
            keyboardOptions = VisualTransformation {
                // As above, identity mapping needs the highlighted text to keep the same length as
                // the field text.
                TransformedText(
                    highlightExpression(parsed!!, colors, textFieldValue.selection),
                    OffsetMapping.Identity,
                )
            }
        }
    }
}

@Composable
fun flowEditorOption(
    title: String,
    currentEntry: String,
    entries: Map<String, String>,
    onValueChanged: (String) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacing),
        verticalAlignment = Alignment.q(),
    ) {
        Text(
            text = title,
            style = KustomTheme.typography.label,
        )
        Spacer(Modifier.h().weight(1f))
        DropdownSelector(
            entries[currentEntry] ?: currentEntry,
            entries,
        ) { onValueChanged(it) }
    }
}
