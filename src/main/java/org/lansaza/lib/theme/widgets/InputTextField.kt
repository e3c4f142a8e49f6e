package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import highlight.toHighlightedString
import org.lansaza.lib.parser.ParseError
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.parser.ParsedTokenType
import org.lansaza.lib.theme.KustomTheme

/**
 * A Text Field input
 *
 * @param value The input text.
 * @param onValueChange Callback when the text changes.
 * @param modifier [Modifier] to be applied to the layout of the Field(s).
 * @param monospace Whether the monospace text styles are used.
 * @param label A label for the field(s).
 * @param hint A hint shown while the field is blank.
 * @param error A text to show on error.
 * @param placeholder A preview text shown below the field.
 * @param enabled Controls the enabled state. When `false`, the widget will not accept user input.
 * @param maxLines The maximum number of line to show, a single line field when 1.
 * @param previewMaxLines The maximum number of line of the preview and error texts.
 * @param visualTransformation The [VisualTransformation] to apply in the field value.
 */
@Composable
fun InputTextField(
    value: String,
    modifier: Modifier = Modifier,
    monospace: Boolean = true,
    label: String? = null,
    hint: String? = null,
    error: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    maxLines: Int = 1,
    previewMaxLines: Int = 3,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValueChange: (String) -> Unit
) {
    // Remembered with no key, so it lives across recompositions and holds selection and IME
    // composition state. The plain String parameter cannot carry that state.
    val textState = remember {
        mutableStateOf(TextFieldValue(value))
    }
    // The caller's string always replaces the stored text, while the selection and composition
    // from the last edit are kept. Text changed from outside therefore shows at once, and the
    // cursor does not jump.
    val textFieldValue = textState.value.copy(text = value)
    // Last text seen, reset whenever the caller passes a new value. It lets cursor moves and
    // composition updates be told apart from real text edits.
    var textValue by remember(value) { mutableStateOf(value) }

    InputTextField(
        value = textFieldValue,
        modifier = modifier,
        monospace = monospace,
        label = label,
        hint = hint,
        error = error,
        placeholder = placeholder,
        enabled = enabled,
        maxLines = maxLines,
        previewMaxLines = previewMaxLines,
        visualTransformation = visualTransformation,
        onValueChange = { newTextFieldValueState ->
            textState.value = newTextFieldValueState
            val textChanged = textValue != newTextFieldValueState.text
            textValue = newTextFieldValueState.text
            // Selection or composition changes alone are not reported
            if (textChanged) {
                // Called only when the text differs. Moving the cursor or selecting text never
                // reaches the caller.
                onValueChange(newTextFieldValueState.text)
            }
        },
    )
}

/**
 * A Text Field input
 *
 * @param value The input text value.
 * @param onValueChange Callback when the value changes.
 * @param modifier [Modifier] to be applied to the layout of the Field(s).
 * @param monospace Whether the monospace text styles are used.
 * @param label A label for the field(s).
 * @param hint A hint shown while the field is blank.
 * @param error A text to show on error.
 * @param placeholder A preview text shown below the field.
 * @param enabled Controls the enabled state. When `false`, the widget will not accept user input.
 * @param maxLines The maximum number of line to show, a single line field when 1.
 * @param previewMaxLines The maximum number of line of the preview and error texts.
 * @param visualTransformation The [VisualTransformation] to apply in the field value.
 */
@Composable
fun InputTextField(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    monospace: Boolean = true,
    label: String? = null,
    hint: String? = null,
    error: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    maxLines: Int = 1,
    previewMaxLines: Int = 3,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValueChange: (TextFieldValue) -> Unit
) {
    // Padding is zero here because the field and the preview box each apply their own padding.
    // This lets the preview background reach the edges.
    BoxedBox(
        modifier = modifier.fillMaxWidth(),
        verticalPadding = 0.dp,
        horizontalPadding = 0.dp,
    ) {
        Column {
            // With maxLines of 1 the field switches to singleLine, so Enter does not insert a
            // newline.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp, horizontal = KustomTheme.dims.activityHorizontalPadding),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.None,
                ),
                cursorBrush = SolidColor(KustomTheme.colors.cursor),
                textStyle = (if (monospace) KustomTheme.typography.inputMonospace else KustomTheme.typography.input)
                    .copy(color = if (enabled) KustomTheme.colors.textPrimary else KustomTheme.colors.textSecondary),
                enabled = enabled,
                singleLine = maxLines == 1,
                maxLines = maxLines,
                visualTransformation = visualTransformation,
                decorationBox = { innerTextField ->
                    Column {
                        // A null or blank label is left out entirely, so the field sits directly
                        // under the top edge.
                        if (!label.isNullOrBlank()) {
                            Text(
                                text = label,
                                color = KustomTheme.colors.textSecondary,
                                style = if (monospace) KustomTheme.typography.labelMonospace else KustomTheme.typography.label
                            )
                        }
                        Box {
                            innerTextField()
                            // The hint is drawn over the inner field in the same Box. A
                            // whitespace-only value counts as blank, so the hint shows on top of
                            // those spaces. A null hint renders as an empty Text.
                            if (value.text.isBlank()) {
                                Text(
                                    text = hint ?: "",
                                    color = KustomTheme.colors.textHint,
                                    style = if (monospace) KustomTheme.typography.inputMonospace else KustomTheme.typography.input
                                )
                            }
                        }
                    }
                },
            )
            // The secondary area is composed only when there is a preview or an error to show.
            // With neither, the box sits flush with the field.
            if (!placeholder.isNullOrBlank() || !error.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(KustomTheme.colors.backgroundSecondary)
                        .padding(
                            vertical = KustomTheme.dims.itemPadding,
                            horizontal = KustomTheme.dims.activityHorizontalPadding
                        )
                ) {
                    // Preview and error can both appear, with the preview always above. Each is
                    // capped at previewMaxLines and ellipsized separately.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        if (!placeholder.isNullOrBlank()) {
                            Text(
                                text = placeholder,
                                color = KustomTheme.colors.textSecondary,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = previewMaxLines,
                                style = if (monospace) KustomTheme.typography.labelMonospace else KustomTheme.typography.label
                            )
                        }
                        if (!error.isNullOrBlank()) {
                            Text(
                                text = error,
                                color = KustomTheme.colors.error,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = previewMaxLines,
                                style = if (monospace) KustomTheme.typography.labelMonospace else KustomTheme.typography.label
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun InputTextFieldPreview() {
    Box(modifier = Modifier.padding(16.dp)) {
        // Shows the default case: monospace, single line, and a label but no preview or error.
        InputTextField(value = "A test text", label = "This is a label", onValueChange = {})
    }
}

@Preview
@Composable
fun InputTextFieldPreviewPreview() {
    Box(modifier = Modifier.padding(16.dp)) {
        InputTextField(
            value = "Test no monospace",
            monospace = false,
            label = "This is a label",
            placeholder = "This is a preview",
            onValueChange = {},
        )
    }
}

@Preview
@Composable
fun InputTextFieldHintPreview() {
    Box(modifier = Modifier.padding(16.dp)) {
        // The empty value makes the hint visible under the label.
        InputTextField(
            value = "",
            label = "This is a label",
            hint = "This is an hint",
            onValueChange = {}
        )
    }
}

@Preview
@Composable
fun InputTextFieldErrorPreview() {
    Box(modifier = Modifier.padding(16.dp)) {
        InputTextField(
            value = "Normal text",
            label = "This is a label",
            error = "This is an error",
            onValueChange = {}
        )
    }
}


@Preview
@Composable
fun InputTextFieldDisabledPreview() {
    Box(modifier = Modifier.padding(16.dp)) {
        // Disabled with no label, so the text is drawn in the secondary color and editing is
        // blocked.
        InputTextField(
            value = "Test no monospace disabled",
            monospace = false,
            enabled = false,
            onValueChange = {}
        )
    }
}


@Preview
@Composable
fun InputTextFieldAnnotatedPreview() {
    Box(modifier = Modifier.padding(16.dp)) {
        // Remembered so the same transformation instance is reused across recompositions.
        // OffsetMapping.Identity is valid only because the styled string has the same length as
        // the value. "H" + "ello " + "W" + "orld" is 11 chars, the same as "Hello World".
        val visualTransformation = remember {
            VisualTransformation {
                TransformedText(
                    buildAnnotatedString {
                        withStyle(SpanStyle(color = Color.Blue)) {
                            append("H")
                        }
                        append("ello ")
                        withStyle(SpanStyle(color = Color.Red, fontWeight = FontWeight.Bold)) {
                            append("W")
                        }
                        append("orld")
                    },
                    OffsetMapping.Identity
                )
            }
        }
        InputTextField(
            value = "Hello World",
            label = "This is a label",
            onValueChange = {},
            visualTransformation = visualTransformation
        )
    }
}

@Preview
@Composable
fun FormulaTextFieldPreview() {
    // The first argument is the source text and the second is the preview. The tokens added below
    // follow that source in order, and an error is attached to the df function.
    val formula = ParsedExpression.builder("date \$df(hh:mm, \"quoted\")\$", "date 01:03")
        .addError(ParseError("df", RuntimeException("Ciao")))
        .addToken(ParsedTokenType.PLAIN, "date")
        .addToken(ParsedTokenType.DELIMITER_OPEN, "$")
        .addToken(ParsedTokenType.FUNCTION, "df")
        .addToken(ParsedTokenType.BRACKET_OPEN, "(")
        .addToken(ParsedTokenType.LITERAL, "hh:mm")
        .addToken(ParsedTokenType.PUNCTUATION, ",")
        .addToken(ParsedTokenType.LITERAL, "\"quoted\"")
        .addToken(ParsedTokenType.BRACKET_CLOSE, ")")
        .addToken(ParsedTokenType.DELIMITER_CLOSE, "$")
        .build()
    // Read during composition so it can key the remember below. A theme change then rebuilds the
    // highlighting.
    val theme = KustomTheme.colors.formula
    Box(modifier = Modifier.padding(16.dp)) {
        // Keyed on formula and theme so the highlighted text is rebuilt when either changes. The
        // identity offset mapping assumes the highlighted string keeps the length of formula.expression.
        val visualTransformation = remember(formula, theme) {
            VisualTransformation {
                TransformedText(formula.toHighlightedString(theme), OffsetMapping.Identity)
            }
        }
        InputTextField(
            value = formula.expression,
            label = formula.result,
            hint = "The hint",
            error = "This is an error",
            placeholder = formula.expression,
            onValueChange = {},
            visualTransformation = visualTransformation
        )
    }
}
