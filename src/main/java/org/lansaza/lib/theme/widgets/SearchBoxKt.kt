package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.b9_2
import androidx.compose.foundation.layout.c8_2
import androidx.compose.foundation.layout.e9_2
import androidx.compose.foundation.layout.g9_2
import androidx.compose.foundation.layout.i0_2
import androidx.compose.foundation.layout.r9_2
import androidx.compose.foundation.layout.t_2
import androidx.compose.foundation.text.c1_2
import androidx.compose.foundation.x_2
import androidx.compose.foundation.y0_2
import androidx.compose.material.gq
import androidx.compose.material.ub_2
import androidx.compose.material.xb_2
import androidx.compose.runtime.b5_2
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.internal.a0_2
import androidx.compose.runtime.internal.k0_2
import androidx.compose.runtime.j0_2
import androidx.compose.runtime.j6_2
import androidx.compose.runtime.m9_2
import androidx.compose.runtime.p8_2
import androidx.compose.runtime.q_2
import androidx.compose.runtime.r_2
import androidx.compose.runtime.y_2
import androidx.compose.ui.draw.l_2
import androidx.compose.ui.g0_2
import androidx.compose.ui.graphics.a5_2
import androidx.compose.ui.n_2
import androidx.compose.ui.node.g_2
import androidx.compose.ui.platform.t3_2
import androidx.compose.ui.text.input.w0_2
import org.lansaza.lib.theme.AppTheme
import resources.R

/**
 * Modifier and placeholder are optional: bit 2 of defaults replaces the modifier with g0_2.k, and
 * bit 4 replaces the placeholder with null.
 */
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
@k0_2(key = -2037978083, startOffset = 1008, endOffset = 4217)
fun SearchBox(value: w0_2, modifier: g0_2?, placeholder: String?, onValueChange: (String) -> Unit, composer: h0_2?, changed: Int, defaults: Int) {
    var dirty = changed
    var currentModifier = modifier
    var currentPlaceholder = placeholder
    val restartComposer = composer!!.S(-2037978083)
    // Each parameter owns a pair of bits in dirty. Value uses 2/4, modifier 16/32, placeholder
    // 128/256 and onValueChange 1024/2048. A pair that is already set in changed is not checked
    // again.
    if ((changed and 6) == 0) dirty = dirty or if (restartComposer.E(value)) 4 else 2
    val modifierDefault = defaults and 2
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or if (restartComposer.E(modifier)) 32 else 16
    }
    val placeholderDefault = defaults and 4
    if (placeholderDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or if (restartComposer.E(placeholder)) 256 else 128
    }
    if ((changed and 0xc00) == 0) dirty = dirty or if (restartComposer.l0(onValueChange)) 2048 else 1024
    // When every parameter reports the low bit of its pair, dirty is 2+16+128+1024 = 1170. Masking
    // with 0x493 then gives 1170, so the body is skipped unless bit 0 is set.
    if (restartComposer.i((dirty and 0x493) != 1170, dirty and 1)) {
        // Defaults are resolved again on every pass, because the restart lambda passes the
        // original defaults back in.
        if (modifierDefault != 0) currentModifier = g0_2.k
        if (placeholderDefault != 0) currentPlaceholder = null
        if (j0_2.G()) j0_2.Q(-2037978083, dirty, -1, "org.lansaza.lib.theme.widgets.SearchBox (SearchBox.kt:32)")
        val text = value.m()
        val theme = AppTheme
        val cursorBrush = a5_2(theme.colors(restartComposer, 6).cursorColor(), null)
        // The 40 here equals the icon's 8 + 24 + 8.
        val clippedModifier = l_2.a(r9_2.i(t3_2.a(r9_2.h(currentModifier, 0.0f, 1, null), "search_box"), androidx.compose.ui.unit.i_2.g(40)), theme.shapes(restartComposer, 6).fieldShape())
        val shape = theme.shapes(restartComposer, 6).fieldShape()
        val fieldModifier = y0_2.i(x_2.c(clippedModifier, theme.colors(restartComposer, 6).fieldBackgroundColor(), shape), androidx.compose.ui.unit.i_2.g(1), theme.colors(restartComposer, 6).fieldBorderColor(), theme.shapes(restartComposer, 6).fieldShape())
        val textStyle = theme.typography(restartComposer, 6).fieldTextStyle()
        val placeholderText = currentPlaceholder
        // Shifting dirty right by 6 moves onValueChange's bits into 0x70. For example, 2048 shr 6
        // = 32.
        c1_2.G(text, onValueChange, fieldModifier, false, false, textStyle, null, null, true, 1, 0, null, null, null, cursorBrush, a0_2.e(-1127204160, true, { innerTextField: (h0_2, Int) -> Unit, fieldComposer: h0_2, fieldChanged: Int -> SearchBoxContent(value, onValueChange, placeholderText, innerTextField, fieldComposer, fieldChanged) }, restartComposer, 54), restartComposer, dirty shr 6 and 0x70 or 0x36000000, 0x30000, 0x3cd8)
        if (j0_2.G()) j0_2.P()
    } else {
        restartComposer.v()
    }
    // The restart lambda passes the original changed and defaults, not dirty, so the change checks
    // run again on re-entry.
    val scope = restartComposer.U()
    if (scope != null) {
        val finalModifier = currentModifier
        val finalPlaceholder = currentPlaceholder
        scope.b { nextComposer: h0_2, force: Int -> SearchBoxUpdate(value, finalModifier, finalPlaceholder, onValueChange, changed, defaults, nextComposer, force) }
    }
}

/**
 * Lays out a row of search icon, box, and optional clear button. The box holds the hint and
 * innerTextField.
 */
@q_2
@r_2(scheme = "[androidx.compose.ui.UiComposable[androidx.compose.ui.UiComposable]]")
@k0_2(key = -1127204160, startOffset = 1881, endOffset = 4208)
private fun SearchBoxContent(value: w0_2, onValueChange: (String) -> Unit, placeholder: String?, innerTextField: (h0_2, Int) -> Unit, composer: h0_2, changed: Int) {
    var dirty = changed
    if ((changed and 6) == 0) dirty = dirty or if (composer.l0(innerTextField)) 4 else 2
    // 18 is 0x12. Mask 0x13 skips the body only when innerTextField is reported unchanged and bit
    // 0 is clear.
    if (composer.i((dirty and 0x13) != 18, dirty and 1)) {
        if (j0_2.G()) j0_2.Q(-1127204160, dirty, -1, "org.lansaza.lib.theme.widgets.SearchBox.<anonymous> (SearchBox.kt:55)")
        val baseModifier = g0_2.k
        val rowModifier = r9_2.h(baseModifier, 0.0f, 1, null)
        val alignment = androidx.compose.ui.e_2.a
        val verticalAlignment = alignment.q()
        val rowPolicy = b9_2.e(t_2.a.w(), verticalAlignment, composer, 48)
        val rowHash = androidx.compose.runtime.a0_2.l(composer, 0).hashCode()
        val rowLocals = composer.l()
        val rowMaterialized = n_2.n(composer, rowModifier)
        val node = g_2.n
        val rowFactory = node.b()
        if (composer.T() == null) androidx.compose.runtime.a0_2.r()
        composer.r()
        if (composer.Q()) composer.r0(rowFactory) else composer.m()
        val rowUpdater = m9_2.d(composer)
        m9_2.o(rowUpdater, rowPolicy, node.f())
        m9_2.o(rowUpdater, rowLocals, node.h())
        m9_2.o(rowUpdater, rowHash, node.c())
        m9_2.l(rowUpdater, node.a())
        m9_2.o(rowUpdater, rowMaterialized, node.g())
        val rowScope = g9_2.a
        // The action_search string is both the icon's label and the hint used when no placeholder
        // is given.
        val searchPainter = c1.e_2.c(R.drawable.ic_action_search, composer, 0)
        val action_search = R.string.action_search
        val searchLabel = c1.i_2.d(action_search, composer, 0)
        val theme = AppTheme
        val iconTint = theme.colors(composer, 6).iconColor()
        val horizontalPadding = 12
        val startPadding = androidx.compose.ui.unit.i_2.g(horizontalPadding.toFloat())
        val endPadding = androidx.compose.ui.unit.i_2.g(horizontalPadding.toFloat())
        val verticalPadding = 8
        // The icon is 24 with 12 on each side and 8 above and below. That gives a 48 by 40
        // footprint.
        xb_2.d(searchPainter, searchLabel, r9_2.w(c8_2.v(baseModifier, startPadding, androidx.compose.ui.unit.i_2.g(verticalPadding.toFloat()), endPadding, androidx.compose.ui.unit.i_2.g(verticalPadding.toFloat())), androidx.compose.ui.unit.i_2.g(24)), iconTint, composer, androidx.compose.ui.graphics.painter.e_2.g, 0)
        val boxModifier = e9_2.x(rowScope, baseModifier, 1.0f, false, 2, null)
        val boxPolicy = androidx.compose.foundation.layout.c0_2.k(alignment.C(), false)
        val boxHash = androidx.compose.runtime.a0_2.l(composer, 0).hashCode()
        val boxLocals = composer.l()
        val boxMaterialized = n_2.n(composer, boxModifier)
        val boxFactory = node.b()
        if (composer.T() == null) androidx.compose.runtime.a0_2.r()
        composer.r()
        if (composer.Q()) composer.r0(boxFactory) else composer.m()
        val boxUpdater = m9_2.d(composer)
        m9_2.o(boxUpdater, boxPolicy, node.f())
        m9_2.o(boxUpdater, boxLocals, node.h())
        m9_2.o(boxUpdater, boxHash, node.c())
        m9_2.l(boxUpdater, node.a())
        m9_2.o(boxUpdater, boxMaterialized, node.g())
        val boxScope = i0_2.a
        // The hint is only drawn while the field is empty
        if (value == w0_2("", 0L, null, 6, null)) {
            composer.F(-2118608635)
            // A null placeholder falls back to the action_search string, so the hint is never
            // blank.
            val hint = if (placeholder == null) {
                composer.F(-1038172287)
                val label = c1.i_2.d(action_search, composer, 0)
                composer.B()
                label
            } else {
                composer.F(-1038172535)
                composer.B()
                placeholder
            }
            val hintStyle = theme.typography(composer, 6).fieldTextStyle()
            gq.o(hint, null, theme.colors(composer, 6).hintColor(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle, composer, 0, 0, 0xfffa)
            composer.B()
        } else {
            composer.F(-2118386644)
            composer.B()
        }
        innerTextField.invoke(composer, dirty and 14)
        // This p() matches the box's r(), so the clear button that follows is placed in the row
        // after the box, not inside it.
        composer.p()
        // The clear button is only shown once there is input
        if (value != w0_2("", 0L, null, 6, null)) {
            composer.F(36040950)
            // clearAction captures onValueChange, so it is rebuilt whenever that callback differs
            // as well as when nothing is stored yet.
            val callbackChanged = composer.E(onValueChange)
            var clearAction: Any? = composer.j0()
            if (callbackChanged || clearAction == h0_2.a.a()) {
                clearAction = { clearText(onValueChange) }
                composer.Z(clearAction)
            }
            ub_2.c(clearAction as () -> Unit, null, false, null, SearchBoxSingletons.clearButtonContent, composer, 0x6000, 14)
            composer.B()
        } else {
            composer.F(36917382)
            composer.B()
        }
        composer.p()
        if (j0_2.G()) j0_2.P()
    } else {
        composer.v()
    }
}

private fun clearText(onValueChange: (String) -> Unit) {
    // The field becomes empty only if the caller stores "" as the new value, as updateInputText
    // does. Only then do the hint and clear button swap back.
    onValueChange("")
}

private fun SearchBoxUpdate(value: w0_2, modifier: g0_2?, placeholder: String?, onValueChange: (String) -> Unit, changed: Int, defaults: Int, composer: h0_2, force: Int) {
    // Setting bit 0 means i() receives 1 as its second argument on re-entry.
    SearchBox(value, modifier, placeholder, onValueChange, composer, j6_2.a(changed or 1), defaults)
}

@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
@k0_2(key = -1403271084, startOffset = 4264, endOffset = 4452)
@j1.e_2(showBackground = false)
fun SearchBoxPreview(composer: h0_2?, changed: Int) {
    val restartComposer = composer!!.S(-1403271084)
    if (restartComposer.i(changed != 0, changed and 1)) {
        if (j0_2.G()) j0_2.Q(-1403271084, changed, -1, "org.lansaza.lib.theme.widgets.SearchBoxPreview (SearchBox.kt:116)")
        // The state is created only on the first pass and starts at "Input Text", so typing
        // replaces it instead of resetting.
        var remembered = restartComposer.j0()
        val composerCompanion = h0_2.a
        if (remembered == composerCompanion.a()) {
            remembered = p8_2.l(w0_2("Input Text", 0L, null, 6, null), null, 2, null)
            restartComposer.Z(remembered)
        }
        val inputState = remembered as b5_2<w0_2>
        val value = inputState.getValue() as w0_2
        var onChange = restartComposer.j0()
        if (onChange == composerCompanion.a()) {
            onChange = { it: String -> updateInputText(inputState, it) }
            restartComposer.Z(onChange)
        }
        // 0xc00 marks onValueChange's bits as already known, and defaults 6 applies both the
        // modifier and placeholder defaults.
        SearchBox(value, null, null, onChange as (String) -> Unit, restartComposer, 0xc00, 6)
        if (j0_2.G()) j0_2.P()
    } else {
        restartComposer.v()
    }
    val scope = restartComposer.U()
    if (scope != null) {
        scope.b { nextComposer: h0_2, force: Int -> SearchBoxPreviewUpdate(changed, nextComposer, force) }
    }
}

private fun updateInputText(state: b5_2<w0_2>, text: String) {
    state.setValue(w0_2(text, 0L, null, 6, null))
}

private fun SearchBoxPreviewUpdate(changed: Int, composer: h0_2, force: Int) {
    SearchBoxPreview(composer, j6_2.a(changed or 1))
}

@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
@k0_2(key = -2008870255, startOffset = 4499, endOffset = 4581)
@j1.e_2(showBackground = false)
fun SearchBoxPreviewNoInput(composer: h0_2?, changed: Int) {
    val restartComposer = composer!!.S(-2008870255)
    if (restartComposer.i(changed != 0, changed and 1)) {
        if (j0_2.G()) j0_2.Q(-2008870255, changed, -1, "org.lansaza.lib.theme.widgets.SearchBoxPreviewNoInput (SearchBox.kt:125)")
        val emptyValue = w0_2("", 0L, null, 6, null)
        var onChange = restartComposer.j0()
        if (onChange == h0_2.a.a()) {
            onChange = { it: String -> ignoreInput(it) }
            restartComposer.Z(onChange)
        }
        // 0xc06 also marks the value bits, since emptyValue and onChange are handled the same way
        // on every pass.
        SearchBox(emptyValue, null, null, onChange as (String) -> Unit, restartComposer, 0xc06, 6)
        if (j0_2.G()) j0_2.P()
    } else {
        restartComposer.v()
    }
    val scope = restartComposer.U()
    if (scope != null) {
        scope.b { nextComposer: h0_2, force: Int -> SearchBoxPreviewNoInputUpdate(changed, nextComposer, force) }
    }
}

/**
 * Input is discarded, so this preview always keeps the empty value and shows the hint.
 */
private fun ignoreInput(it: String) {}

private fun SearchBoxPreviewNoInputUpdate(changed: Int, composer: h0_2, force: Int) {
    SearchBoxPreviewNoInput(composer, j6_2.a(changed or 1))
}
