/*
 * Lays out a Compose UI made of one column that holds five AppButtons, two AppToggles, a row of
 * four AppIconButtons and a row of four AppIconTextButtons. ButtonComposableSingletons wraps each
 * private content function in a lambda built by a0_2.c with a numeric key, and
 * buttonPreviewContent passes the first five of those lambdas to the buttons as their content.
 * Each row-scope content function writes one fixed string with AppTheme's typography text style.
 * Every composable body runs only when composer.i accepts a bit test on changed; otherwise it
 * calls composer.v(). Click handlers are empty top-level functions, wrapped in lambdas that the
 * composer stores and hands back on later passes.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.b9_2
import androidx.compose.foundation.layout.e9_2
import androidx.compose.foundation.layout.g9_2
import androidx.compose.foundation.layout.p0_2
import androidx.compose.foundation.layout.t_2
import androidx.compose.foundation.layout.u0_2
import androidx.compose.material.gq
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.internal.a0_2
import androidx.compose.runtime.internal.k0_2
import androidx.compose.runtime.j0_2
import androidx.compose.runtime.m9_2
import androidx.compose.runtime.q_2
import androidx.compose.runtime.y_2
import androidx.compose.ui.e_2
import androidx.compose.ui.g0_2
import androidx.compose.ui.n_2
import androidx.compose.ui.node.g_2

import resources.R

import painting.PainterResources

import org.lansaza.lib.theme.AppTheme

// Composable lambda singletons used by the button previews
object ButtonComposableSingletons {

    /**
     * Wraps activeEnabledContent under key -1371105363, the same number as that function's k0_2
     * key and its Q call; every val here keeps those three numbers equal, and false is passed as
     * the second argument to each a0_2.c call.
     */
    val activeEnabledLambda: (e9_2, h0_2, Int) -> Unit = a0_2.c(-1371105363, false,
        { rowScope: e9_2, composer: h0_2, changed: Int -> activeEnabledContent(rowScope, composer, changed) }) as (e9_2, h0_2, Int) -> Unit

    /**
     * Content of the second AppButton, whose call differs from the first only in this lambda and
     * its two trailing integers.
     */
    val activeDisabledLambda: (e9_2, h0_2, Int) -> Unit = a0_2.c(-1589365802, false,
        { rowScope: e9_2, composer: h0_2, changed: Int -> activeDisabledContent(rowScope, composer, changed) }) as (e9_2, h0_2, Int) -> Unit

    /**
     * Content of the third AppButton, the first one that also receives a tintedButtonColors
     * result.
     */
    val tintedEnabledLambda: (e9_2, h0_2, Int) -> Unit = a0_2.c(1954052341, false,
        { rowScope: e9_2, composer: h0_2, changed: Int -> tintedEnabledContent(rowScope, composer, changed) }) as (e9_2, h0_2, Int) -> Unit

    /**
     * Content of the fourth AppButton, which gets the same tintedButtonColors call as the third,
     * computed before its handler lookup.
     */
    val tintedDisabledLambda: (e9_2, h0_2, Int) -> Unit = a0_2.c(1202503188, false,
        { rowScope: e9_2, composer: h0_2, changed: Int -> tintedDisabledContent(rowScope, composer, changed) }) as (e9_2, h0_2, Int) -> Unit

    /**
     * Content of the fifth AppButton; its label is a single letter rather than a state name like
     * the other four.
     */
    val letterALambda: (e9_2, h0_2, Int) -> Unit = a0_2.c(450954035, false,
        { rowScope: e9_2, composer: h0_2, changed: Int -> letterAContent(rowScope, composer, changed) }) as (e9_2, h0_2, Int) -> Unit

    /**
     * Takes no e9_2 parameter, matching buttonPreviewContent's two-parameter signature, so it
     * casts to (h0_2, Int) -> Unit instead of the three-parameter type.
     */
    val buttonPreviewLambda: (h0_2, Int) -> Unit = a0_2.c(-420896326, false,
        { composer: h0_2, changed: Int -> buttonPreviewContent(composer, changed) }) as (h0_2, Int) -> Unit
}

@k0_2(endOffset = 9103, key = 1202503188, startOffset = 8947)
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
private fun tintedDisabledContent(appButton: e9_2, composer: h0_2, changed: Int): Unit {
    // Masks bits 0 and 4 of changed with 0x11, so the first argument is false only when they read
    // exactly 16. For example, changed = 16 gives false and the else branch runs, while changed =
    // 0 or 17 gives true and the label is written. changed and 1 goes in as the second argument.
    if (composer.i((changed and 0x11) != 16, changed and 1)) {
        // Q runs only when G returns true, and the matching P at the end of the branch sits behind
        // the same check, so the two calls bracket the label in step.
        if (j0_2.G()) {
            j0_2.Q(1202503188, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda$1202503188.<anonymous> (Button.kt:273)")
        }
        // The label string is the only difference between this function and the other four
        // row-scope content functions; the style is read from AppTheme.typography with this
        // composer on every pass.
        gq.o("Tinted Disabled", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.typography(composer, 6).textStyle(), composer, 6, 0, 65534)
        if (j0_2.G()) {
            j0_2.P()
        }
    } else {
        // No gq.o call happens on this path, so the label is not written in this pass.
        composer.v()
    }
}

@k0_2(endOffset = 8800, key = 1954052341, startOffset = 8645)
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
private fun tintedEnabledContent(appButton: e9_2, composer: h0_2, changed: Int): Unit {
    // Same 0x11 test as the other row-scope content functions; changed = 16 skips to composer.v().
    if (composer.i((changed and 0x11) != 16, changed and 1)) {
        if (j0_2.G()) {
            j0_2.Q(1954052341, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda$1954052341.<anonymous> (Button.kt:263)")
        }
        // Differs from tintedDisabledContent only in this label.
        gq.o("Tinted Enabled", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.typography(composer, 6).textStyle(), composer, 6, 0, 65534)
        if (j0_2.G()) {
            j0_2.P()
        }
    } else {
        composer.v()
    }
}

@k0_2(endOffset = 9392, key = 450954035, startOffset = 9250)
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
private fun letterAContent(appButton: e9_2, composer: h0_2, changed: Int): Unit {
    if (composer.i((changed and 0x11) != 16, changed and 1)) {
        if (j0_2.G()) {
            j0_2.Q(450954035, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda$450954035.<anonymous> (Button.kt:283)")
        }
        // The one-letter label is passed with the same style and trailing integers as the longer
        // labels.
        gq.o("A", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.typography(composer, 6).textStyle(), composer, 6, 0, 65534)
        if (j0_2.G()) {
            j0_2.P()
        }
    } else {
        composer.v()
    }
}

@k0_2(endOffset = 8274, key = -1371105363, startOffset = 8119)
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
private fun activeEnabledContent(appButton: e9_2, composer: h0_2, changed: Int): Unit {
    if (composer.i((changed and 0x11) != 16, changed and 1)) {
        if (j0_2.G()) {
            j0_2.Q(-1371105363, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda$-1371105363.<anonymous> (Button.kt:245)")
        }
        // Label used as content by the first AppButton in buttonPreviewContent.
        gq.o("Active Enabled", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.typography(composer, 6).textStyle(), composer, 6, 0, 65534)
        if (j0_2.G()) {
            j0_2.P()
        }
    } else {
        composer.v()
    }
}

@k0_2(endOffset = 8530, key = -1589365802, startOffset = 8374)
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
private fun activeDisabledContent(appButton: e9_2, composer: h0_2, changed: Int): Unit {
    if (composer.i((changed and 0x11) != 16, changed and 1)) {
        if (j0_2.G()) {
            j0_2.Q(-1589365802, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda$-1589365802.<anonymous> (Button.kt:254)")
        }
        // Label used as content by the second AppButton.
        gq.o("Active Disabled", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.typography(composer, 6).textStyle(), composer, 6, 0, 65534)
        if (j0_2.G()) {
            j0_2.P()
        }
    } else {
        composer.v()
    }
}

@k0_2(endOffset = 11637, key = -420896326, startOffset = 7984)
@q_2
@y_2(applier = "androidx.compose.ui.UiComposable")
private fun buttonPreviewContent(composer: h0_2, changed: Int): Unit {
    // Tests bits 0 and 1 with mask 3 instead of 0x11, since this function has no scope parameter:
    // changed = 2 makes the test false and composer.v() runs, while 0, 1 or 3 run the body.
    if (composer.i((changed and 3) != 2, changed and 1)) {
        if (j0_2.G()) {
            j0_2.Q(-420896326, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda$-420896326.<anonymous> (Button.kt:241)")
        }
        val arrangement = t_2.a
        val spacing = 8f
        // The 8f gap goes through i_2.g before arrangement.G; both rows below build their
        // arrangement from the same spacing value the same way.
        val columnArrangement = arrangement.G(androidx.compose.ui.unit.i_2.g(spacing))
        val modifier = g0_2.k
        val alignment = e_2.a
        // The column policy uses alignment.u(), while both rows use b9_2.e with alignment.w().
        val columnPolicy = p0_2.b(columnArrangement, alignment.u(), composer, 6)
        val columnKeyHash = androidx.compose.runtime.a0_2.l(composer, 0).hashCode()
        val columnLocals = composer.l()
        val columnModifier = n_2.n(composer, modifier)
        val nodeFactory = g_2.n
        val columnFactory = nodeFactory.b()
        // Each of the three node setups starts with this guard, calling a0_2.r() when T() returns
        // null, before any r() call.
        if (composer.T() == null) {
            androidx.compose.runtime.a0_2.r()
        }
        // Each of the three r() calls is matched by a later p(): the p() after the icon buttons
        // closes that row, and the final two close the text row and then this column, so both rows
        // sit inside the column.
        composer.r()
        // r0 receives the factory only when Q() is true; otherwise m() is called and the factory
        // is not used.
        if (composer.Q()) {
            composer.r0(columnFactory)
        } else {
            composer.m()
        }
        // The updater receives policy, locals, key hash, the l call and modifier in this order;
        // both rows repeat the same sequence with their own values.
        val columnUpdater = m9_2.d(composer)
        m9_2.o(columnUpdater, columnPolicy, nodeFactory.f())
        m9_2.o(columnUpdater, columnLocals, nodeFactory.h())
        m9_2.o(columnUpdater, columnKeyHash, nodeFactory.c())
        m9_2.l(columnUpdater, nodeFactory.a())
        m9_2.o(columnUpdater, columnModifier, nodeFactory.g())
        val columnScope = u0_2.a

        // Click handlers are remembered once per composition slot
        var onFirstClick = composer.j0()
        val composerCompanion = h0_2.a
        // The j0() result is compared by identity with h0_2.a.a(); only on a match is a fresh
        // lambda built and handed to Z, otherwise the stored value is cast back and reused. Every
        // handler below follows this pattern.
        if (onFirstClick === composerCompanion.a()) {
            onFirstClick = { onFirstButtonClick() }
            composer.Z(onFirstClick)
        }
        // The content lambda is the tenth argument; the nulls and false between the handler and it
        // leave the other parameters at the values chosen by the two trailing integers.
        AppButton(onFirstClick as () -> Unit, null, false, null, null, null, null, null, null, ButtonComposableSingletons.activeEnabledLambda, composer, 805306374, 510)
        var onSecondClick = composer.j0()
        if (onSecondClick === composerCompanion.a()) {
            onSecondClick = { onSecondButtonClick() }
            composer.Z(onSecondClick)
        }
        AppButton(onSecondClick as () -> Unit, null, false, null, null, null, null, null, null, ButtonComposableSingletons.activeDisabledLambda, composer, 805306758, 506)
        var onThirdClick = composer.j0()
        if (onThirdClick === composerCompanion.a()) {
            onThirdClick = { onThirdButtonClick() }
            composer.Z(onThirdClick)
        }
        // Colors are computed inside the argument list here, after the handler lookup, whereas the
        // fourth and fifth buttons compute theirs before their lookups.
        AppButton(onThirdClick as () -> Unit, null, false, null, null, null, null, tintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15), null, ButtonComposableSingletons.tintedEnabledLambda, composer, 805306374, 382)
        val fourthColors = tintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        var onFourthClick = composer.j0()
        if (onFourthClick === composerCompanion.a()) {
            onFourthClick = { onFourthButtonClick() }
            composer.Z(onFourthClick)
        }
        AppButton(onFourthClick as () -> Unit, null, false, null, null, null, null, fourthColors, null, ButtonComposableSingletons.tintedDisabledLambda, composer, 805306758, 378)
        val fifthColors = tintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        var onFifthClick = composer.j0()
        if (onFifthClick === composerCompanion.a()) {
            onFifthClick = { onFifthButtonClick() }
            composer.Z(onFifthClick)
        }
        // Shares tintedButtonColors and the trailing integers with the fourth button; only the
        // handler and content lambda differ.
        AppButton(onFifthClick as () -> Unit, null, false, null, null, null, null, fifthColors, null, ButtonComposableSingletons.letterALambda, composer, 805306758, 378)
        var onSwitchOn = composer.j0()
        if (onSwitchOn === composerCompanion.a()) {
            onSwitchOn = { onSwitchOnClick() }
            composer.Z(onSwitchOn)
        }
        // The second argument is the literal true, and false for the next toggle; because both
        // handlers have empty bodies, nothing here changes those values between passes.
        AppToggle(onSwitchOn as () -> Unit, true, null, null, null, false, null, null, null, null, null, null, composer, 54, 0, 4092)
        var onSwitchOff = composer.j0()
        if (onSwitchOff === composerCompanion.a()) {
            onSwitchOff = { onSwitchOffClick() }
            composer.Z(onSwitchOff)
        }
        AppToggle(onSwitchOff as () -> Unit, false, null, null, null, false, null, null, null, null, null, null, composer, 54, 0, 4092)

        val iconRowPolicy = b9_2.e(arrangement.G(androidx.compose.ui.unit.i_2.g(spacing)), alignment.w(), composer, 6)
        val iconRowKeyHash = androidx.compose.runtime.a0_2.l(composer, 0).hashCode()
        val iconRowLocals = composer.l()
        val iconRowModifier = n_2.n(composer, modifier)
        val iconRowFactory = nodeFactory.b()
        if (composer.T() == null) {
            androidx.compose.runtime.a0_2.r()
        }
        composer.r()
        if (composer.Q()) {
            composer.r0(iconRowFactory)
        } else {
            composer.m()
        }
        val iconRowUpdater = m9_2.d(composer)
        m9_2.o(iconRowUpdater, iconRowPolicy, nodeFactory.f())
        m9_2.o(iconRowUpdater, iconRowLocals, nodeFactory.h())
        m9_2.o(iconRowUpdater, iconRowKeyHash, nodeFactory.c())
        m9_2.l(iconRowUpdater, nodeFactory.a())
        m9_2.o(iconRowUpdater, iconRowModifier, nodeFactory.g())
        val rowScope = g9_2.a
        // The same resource ids are reused by the text row, which makes its own painterResource
        // calls instead of sharing these painters.
        val icSave = R.drawable.ic_save
        val savePainter = PainterResources.painterResource(icSave, composer, 0)
        var onSaveIcon = composer.j0()
        if (onSaveIcon === composerCompanion.a()) {
            onSaveIcon = { onSaveIconClick() }
            composer.Z(onSaveIcon)
        }
        val onSaveIconAction = onSaveIcon as () -> Unit
        val painterStability = androidx.compose.ui.graphics.painter.e_2.g
        // The stability value from e_2.g is or-ed with 0x1b0 for every icon button. This first one
        // passes null colors and 248 as the last integer, while the other three pass a colors
        // object and 232.
        AppIconButton(savePainter, "", onSaveIconAction, null, null, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 248)
        // Edit uses accentButtonColors, check uses tintedButtonColors and delete uses
        // errorButtonColors, all with zero colors and 15 as the last integer; the text row repeats
        // the same mapping.
        val editColors = accentButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        val icActionEdit = R.drawable.ic_action_edit
        val editPainter = PainterResources.painterResource(icActionEdit, composer, 0)
        var onEditIcon = composer.j0()
        if (onEditIcon === composerCompanion.a()) {
            onEditIcon = { onEditIconClick() }
            composer.Z(onEditIcon)
        }
        AppIconButton(editPainter, "", onEditIcon as () -> Unit, null, editColors, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 232)
        val checkColors = tintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        val icCheck = R.drawable.ic_check
        val checkPainter = PainterResources.painterResource(icCheck, composer, 0)
        var onCheckIcon = composer.j0()
        if (onCheckIcon === composerCompanion.a()) {
            onCheckIcon = { onCheckIconClick() }
            composer.Z(onCheckIcon)
        }
        AppIconButton(checkPainter, "", onCheckIcon as () -> Unit, null, checkColors, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 232)
        val deleteColors = errorButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        val icActionDelete = R.drawable.ic_action_delete
        val deletePainter = PainterResources.painterResource(icActionDelete, composer, 0)
        var onDeleteIcon = composer.j0()
        if (onDeleteIcon === composerCompanion.a()) {
            onDeleteIcon = { onDeleteIconClick() }
            composer.Z(onDeleteIcon)
        }
        AppIconButton(deletePainter, "", onDeleteIcon as () -> Unit, null, deleteColors, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 232)
        // Closes the icon row before the text row opens, so the two rows are siblings in the
        // column.
        composer.p()

        // Same policy, arrangement and alignment as the icon row.
        val textIconRowPolicy = b9_2.e(arrangement.G(androidx.compose.ui.unit.i_2.g(spacing)), alignment.w(), composer, 6)
        val textIconRowKeyHash = androidx.compose.runtime.a0_2.l(composer, 0).hashCode()
        val textIconRowLocals = composer.l()
        val textIconRowModifier = n_2.n(composer, modifier)
        val textIconRowFactory = nodeFactory.b()
        if (composer.T() == null) {
            androidx.compose.runtime.a0_2.r()
        }
        composer.r()
        if (composer.Q()) {
            composer.r0(textIconRowFactory)
        } else {
            composer.m()
        }
        val textIconRowUpdater = m9_2.d(composer)
        m9_2.o(textIconRowUpdater, textIconRowPolicy, nodeFactory.f())
        m9_2.o(textIconRowUpdater, textIconRowLocals, nodeFactory.h())
        m9_2.o(textIconRowUpdater, textIconRowKeyHash, nodeFactory.c())
        m9_2.l(textIconRowUpdater, nodeFactory.a())
        m9_2.o(textIconRowUpdater, textIconRowModifier, nodeFactory.g())
        // A separate painterResource call per button; the icon row's savePainter is not reused.
        val saveTextPainter = PainterResources.painterResource(icSave, composer, 0)
        var onSaveTextIcon = composer.j0()
        if (onSaveTextIcon === composerCompanion.a()) {
            onSaveTextIcon = { onSaveTextIconClick() }
            composer.Z(onSaveTextIcon)
        }
        // Like the first icon button, null colors and 248 select the remaining values, while the
        // next three text buttons pass colors and 232.
        AppIconTextButton(saveTextPainter, "", onSaveTextIcon as () -> Unit, null, null, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 248)
        val editTextColors = accentButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        val editTextPainter = PainterResources.painterResource(icActionEdit, composer, 0)
        var onEditTextIcon = composer.j0()
        if (onEditTextIcon === composerCompanion.a()) {
            onEditTextIcon = { onEditTextIconClick() }
            composer.Z(onEditTextIcon)
        }
        AppIconTextButton(editTextPainter, "", onEditTextIcon as () -> Unit, null, editTextColors, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 232)
        val checkTextColors = tintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        val checkTextPainter = PainterResources.painterResource(icCheck, composer, 0)
        var onCheckTextIcon = composer.j0()
        if (onCheckTextIcon === composerCompanion.a()) {
            onCheckTextIcon = { onCheckTextIconClick() }
            composer.Z(onCheckTextIcon)
        }
        AppIconTextButton(checkTextPainter, "", onCheckTextIcon as () -> Unit, null, checkTextColors, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 232)
        val deleteTextColors = errorButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
        val deleteTextPainter = PainterResources.painterResource(icActionDelete, composer, 0)
        var onDeleteTextIcon = composer.j0()
        if (onDeleteTextIcon === composerCompanion.a()) {
            onDeleteTextIcon = { onDeleteTextIconClick() }
            composer.Z(onDeleteTextIcon)
        }
        AppIconTextButton(deleteTextPainter, "", onDeleteTextIcon as () -> Unit, null, deleteTextColors, false, 0.0f, 0.0f, composer, painterStability or 0x1b0, 232)
        // Closes the text row; the following p() closes the column opened at the top of the
        // branch.
        composer.p()
        composer.p()
        // P runs after both p() calls, under the same G check as the opening Q.
        if (j0_2.G()) {
            j0_2.P()
        }
    } else {
        composer.v()
    }
}

/**
 * Bound to the first AppButton through the remembered lambda; its empty body means a click changes
 * no state.
 */
private fun onFirstButtonClick() {
}

private fun onSecondButtonClick() {
}

private fun onThirdButtonClick() {
}

private fun onFourthButtonClick() {
}

private fun onFifthButtonClick() {
}

/**
 * Bound to the toggle built with true; the on and off handlers are both empty, so neither toggle's
 * value ever changes.
 */
private fun onSwitchOnClick() {
}

private fun onSwitchOffClick() {
}

/**
 * Bound to the save icon button; the edit, check and delete handlers below are empty in the same
 * way.
 */
private fun onSaveIconClick() {
}

private fun onEditIconClick() {
}

private fun onCheckIconClick() {
}

private fun onDeleteIconClick() {
}

/**
 * Bound to the save icon-text button, separate from onSaveIconClick even though both buttons load
 * the same drawable.
 */
private fun onSaveTextIconClick() {
}

private fun onEditTextIconClick() {
}

private fun onCheckTextIconClick() {
}

/**
 * Bound to the last icon-text button, which uses errorButtonColors; like every handler here, its
 * body is empty.
 */
private fun onDeleteTextIconClick() {
}
