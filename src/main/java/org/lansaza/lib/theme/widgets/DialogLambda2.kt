/*
 * Shows a MapDialog sample inside a box. The box has the same SizeKt.l, MaterialTheme background
 * and 20 padding chain as DialogLambda1. The dialog gets a title and a map built by MapsKt.W from
 * three string-to-number pairs. The number of the chosen entry goes to
 * DialogLambda2OnMapItemSelected, and dismissal goes to DialogLambda2OnMapDialogDismiss; both are
 * empty.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Dp
import kotlin.collections.MapsKt

internal object DialogLambda2 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun MapDialogSampleContent(composer: Composer, changed: Int) {
        // The dialog is built unless the masked changed bits equal 0b10 and composer.n() returns
        // true. In that case composer.Q() runs instead.
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(836914978, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$DialogKt.lambda-2.<anonymous> (Dialog.kt:181)")
            }
            val modifier = Modifier.l
            // Background comes before padding in the chain, so the padded area gets the theme
            // color as well.
            val composerModifier =
                BackgroundKt.d(
                    SizeKt.l(modifier, 0.0f, 1, null),
                    MaterialTheme.a.a(composer, 8).c(),
                    null,
                    2,
                    null
                )
            val contentPadding =
                Dp.g(20f)
            val composerModifier2 = PaddingKt.k(composerModifier, contentPadding)
            // startPadding is the Alignment.a.i() value given to rememberBoxMeasurePolicy, with
            // false as its second argument.
            val startPadding =
                Alignment.a.i()
            composer.F(733328855)
            val boxPolicy = androidx.compose.foundation.layout.BoxKt.rememberBoxMeasurePolicy(startPadding, false, composer, 6)
            composer.F(-1323940314)
            val density = composer.consume(CompositionLocalsKt.i())
            val layoutDirection =
                composer.consume(CompositionLocalsKt.p())
            val viewConfiguration = composer.consume(CompositionLocalsKt.u())
            val composeUiNode = ComposeUiNode.q
            val factory = composeUiNode.a()
            // The padded modifier chain, not the bare Modifier.l, is what the box node
            // materializes.
            val materializer = LayoutKt.materializerOf(composerModifier2)
            if (!(composer.p() is Applier<*>)) {
                ComposablesKt.n()
            }
            composer.K()
            // composer.j() selects between passing the factory to N and calling w(). The updates
            // that follow run in either case.
            if (composer.j()) {
                composer.N(factory)
            } else {
                composer.w()
            }
            composer.L()
            val updater = Updater.b(composer)
            // The updates run in the order policy, density, layout direction, view configuration,
            // as in every layout in this package.
            Updater.j(updater, boxPolicy, composeUiNode.d())
            Updater.j(updater, density, composeUiNode.b())
            Updater.j(updater, layoutDirection, composeUiNode.c())
            Updater.j(
                updater,
                viewConfiguration,
                composeUiNode.f()
            )
            composer.d()
            materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0)
            composer.F(2058660585)
            composer.F(-2137368960)
            val boxScope = BoxScopeInstance.a
            // The selection lambda receives an Int, which is the value side of the map: 1, 2 or 3
            // here. The keys are the strings the dialog shows, and "three a long one" is the
            // longest of them.
            MapDialog(
                "Title",
                MapsKt.W("one" to 1, "two" to 2, "three a long one" to 3),
                null,
                2,
                null,
                { DialogLambda2OnMapDialogDismiss.onMapDialogDismiss() },
                { DialogLambda2OnMapItemSelected.onMapItemSelected(it) },
                composer,
                1772550,
                20,
            )
            // These five calls close the box opened with F(733328855), so MapDialog is the box's
            // only child.
            composer.a0()
            composer.a0()
            composer.y()
            composer.a0()
            composer.a0()
            // The v0() call is guarded by the same g0() check as the trace start.
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
