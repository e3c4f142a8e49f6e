/*
 * Lays out a showcase of buttons. One column holds five AppButtons, then a row of four
 * AppIconButtons, then a row of four AppTintedIconButtons. Each layout is built the same way:
 * compute a measure policy, read three composition locals, open a node, set four values through
 * Updater.j, run the modifier's materializer, emit the children, then make a run of closing calls.
 * Every click lambda forwards to its own empty ButtonLambda6On… object. The color objects are
 * chosen per button.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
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
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.unit.Dp
import v8.R

internal object ButtonLambda6 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun ButtonShowcase(composer: Composer, changed: Int) {
        // This entry uses the mask 0b1011 and the value 0b10. Example: changed = 0b10 masks to
        // 0b10, so the showcase is skipped only when composer.n() is true. With changed = 0b11, it
        // is always built.
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-420896326, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda-6.<anonymous> (Button.kt:189)")
            }
            // The value 8 is passed through Dp.g to Arrangement.a.z. The result becomes the
            // column's arrangement in columnMeasurePolicy.
            val verticalArrangement =
                Arrangement.a.z(Dp.g(8f))
            // F(-483455358) and F(-1323940314) open the column. Their matching closing calls are
            // the last five before the trace end.
            composer.F(-483455358)
            val modifier = Modifier.l
            val arrangement = verticalArrangement
            val alignment = Alignment.a.u()
            val columnPolicy = ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, 6)
            composer.F(-1323940314)
            // Density, layout direction and view configuration are read through composer.consume
            // before the node is opened, so the values are ready for the Updater.j calls.
            val density = composer.consume(CompositionLocalsKt.i())
            val layoutDirection =
                composer.consume(CompositionLocalsKt.p())
            val viewConfiguration = composer.consume(CompositionLocalsKt.u())
            // ComposeUiNode.q is kept in composeUiNode and reused for both rows below. Its a()
            // supplies the node factory, and d(), b(), c() and f() are the targets of the four
            // updates.
            val composeUiNode = ComposeUiNode.q
            val factory = composeUiNode.a()
            val materializer = LayoutKt.materializerOf(modifier)
            // When composer.p() is not an Applier, ComposablesKt.n() is called before any node
            // work starts.
            if (!(composer.p() is Applier<*>)) {
                ComposablesKt.n()
            }
            composer.K()
            // composer.j() decides the path. When it is true, N receives the factory. Otherwise
            // w() is called and no factory is passed.
            if (composer.j()) {
                composer.N(factory)
            } else {
                composer.w()
            }
            composer.L()
            val updater = Updater.b(composer)
            // The order is fixed as measure policy, density, layout direction, then view
            // configuration. The same order is used for both rows.
            Updater.j(updater, columnPolicy, composeUiNode.d())
            Updater.j(updater, density, composeUiNode.b())
            Updater.j(updater, layoutDirection, composeUiNode.c())
            Updater.j(
                updater,
                viewConfiguration,
                composeUiNode.f()
            )
            composer.d()
            // The materializer built from the column's modifier runs after the node updates and
            // before any child is emitted.
            materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0)
            // Children are emitted only after these two F calls. The closing sequence near the end
            // undoes them first.
            composer.F(2058660585)
            composer.F(-1163856341)
            val columnScope = ColumnScopeInstance.a
            // ButtonLambdas supplies the label content for the five AppButtons: lambda1 and
            // lambda2 for the first two, lambda3 to lambda5 for the last three.
            val buttonLambdas = ButtonLambdas
            // The first two buttons leave the colors argument null. The last three pass
            // TintedButtonColors built with four zero colors and 15. The integer flags differ per
            // button and are passed through unchanged.
            AppButton(
                { ButtonLambda6OnEmptyClick.onEmptyClick() },
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                buttonLambdas.lambda1,
                composer,
                805306374,
                510,
            )
            AppButton(
                { ButtonLambda6OnEmptyClickTwo.onEmptyClickTwo() },
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                buttonLambdas.lambda2,
                composer,
                805306758,
                506,
            )
            // Each tinted button builds its own TintedButtonColors in place instead of sharing one
            // object.
            AppButton(
                { ButtonLambda6OnEmptyClickThree.onEmptyClickThree() },
                null,
                false,
                null,
                null,
                null,
                null,
                TintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15),
                null,
                buttonLambdas.lambda3,
                composer,
                805306374,
                382,
            )
            AppButton(
                { ButtonLambda6OnEmptyClickFour.onEmptyClickFour() },
                null,
                false,
                null,
                null,
                null,
                null,
                TintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15),
                null,
                buttonLambdas.lambda4,
                composer,
                805306758,
                378,
            )
            AppButton(
                { ButtonLambda6OnEmptyClickFive.onEmptyClickFive() },
                null,
                false,
                null,
                null,
                null,
                null,
                TintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15),
                null,
                buttonLambdas.lambda5,
                composer,
                805306758,
                378,
            )
            // Despite its name, this arrangement also uses 8 through Dp.g and Arrangement.a.z, but
            // it feeds rowMeasurePolicy for the first icon row.
            val verticalArrangement2 =
                Arrangement.a.z(Dp.g(8f))
            // F(693286680) opens the row inside the still open column, so the row is a child of
            // the column.
            composer.F(693286680)
            val modifier2 = Modifier.l
            val arrangement2 = verticalArrangement2
            // The row's alignment comes from Alignment.a.w(), not the Alignment.a.u() used for the
            // column.
            val alignment2 = Alignment.a.w()
            val rowPolicy = RowKt.rowMeasurePolicy(arrangement2, alignment2, composer, 6)
            composer.F(-1323940314)
            val density2 = composer.consume(CompositionLocalsKt.i())
            val layoutDirection2 =
                composer.consume(CompositionLocalsKt.p())
            val viewConfiguration2 = composer.consume(CompositionLocalsKt.u())
            // The factory and the materializer are fetched again for this row, while composeUiNode
            // is the same object as the column's.
            val factory2 = composeUiNode.a()
            val materializer2 = LayoutKt.materializerOf(modifier2)
            if (!(composer.p() is Applier<*>)) {
                ComposablesKt.n()
            }
            composer.K()
            if (composer.j()) {
                composer.N(factory2)
            } else {
                composer.w()
            }
            composer.L()
            val updater2 = Updater.b(composer)
            Updater.j(updater2, rowPolicy, composeUiNode.d())
            Updater.j(updater2, density2, composeUiNode.b())
            Updater.j(updater2, layoutDirection2, composeUiNode.c())
            Updater.j(
                updater2,
                viewConfiguration2,
                composeUiNode.f()
            )
            composer.d()
            materializer2.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0)
            composer.F(2058660585)
            composer.F(-678309503)
            val rowScope = RowScopeInstance.a
            // The first icon button passes null for its colors and ends with 56. The other three
            // pass a colors object and end with 40.
            AppIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_save, composer, 0),
                "",
                { ButtonLambda6OnIconEmptyClick.onIconEmptyClick() },
                null,
                null,
                false,
                composer,
                440,
                56,
            )
            // Colors are resolved before the icon painter
            val editColors = AppButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
            // Edit uses AppButtonColors, check uses TintedButtonColors and delete uses
            // DisabledButtonColors. All three are built with four zero colors and 15.
            AppIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_action_edit, composer, 0),
                "",
                { ButtonLambda6OnIconEditClick.onIconEditClick() },
                null,
                editColors,
                false,
                composer,
                440,
                40,
            )
            val checkColors = TintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
            AppIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_check, composer, 0),
                "",
                { ButtonLambda6OnIconCheckClick.onIconCheckClick() },
                null,
                checkColors,
                false,
                composer,
                440,
                40,
            )
            val deleteColors = DisabledButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
            AppIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_action_delete, composer, 0),
                "",
                { ButtonLambda6OnIconDeleteClick.onIconDeleteClick() },
                null,
                deleteColors,
                false,
                composer,
                440,
                40,
            )
            // These five closing calls finish the first row, mirroring in count its F, F, K, F, F
            // opening calls. Dropping or reordering one would leave the second row nested inside
            // the first.
            composer.a0()
            composer.a0()
            composer.y()
            composer.a0()
            composer.a0()
            // The second row is built exactly like the first, with the same policy, alignment and
            // update order, but holds AppTintedIconButtons.
            val verticalArrangement3 =
                Arrangement.a.z(Dp.g(8f))
            composer.F(693286680)
            val modifier3 = Modifier.l
            val arrangement3 = verticalArrangement3
            val alignment3 = Alignment.a.w()
            val rowPolicy2 = RowKt.rowMeasurePolicy(arrangement3, alignment3, composer, 6)
            composer.F(-1323940314)
            val density3 = composer.consume(CompositionLocalsKt.i())
            val layoutDirection3 =
                composer.consume(CompositionLocalsKt.p())
            val viewConfiguration3 = composer.consume(CompositionLocalsKt.u())
            val factory3 = composeUiNode.a()
            val materializer3 = LayoutKt.materializerOf(modifier3)
            if (!(composer.p() is Applier<*>)) {
                ComposablesKt.n()
            }
            composer.K()
            if (composer.j()) {
                composer.N(factory3)
            } else {
                composer.w()
            }
            composer.L()
            val updater3 = Updater.b(composer)
            Updater.j(updater3, rowPolicy2, composeUiNode.d())
            Updater.j(updater3, density3, composeUiNode.b())
            Updater.j(updater3, layoutDirection3, composeUiNode.c())
            Updater.j(
                updater3,
                viewConfiguration3,
                composeUiNode.f()
            )
            composer.d()
            materializer3.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0)
            composer.F(2058660585)
            composer.F(-678309503)
            // As in the first row, the save button alone has null colors. Edit, check and delete
            // get AppButtonColors, TintedButtonColors and DisabledButtonColors.
            AppTintedIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_save, composer, 0),
                "",
                { ButtonLambda6OnTintedIconEmptyClick.onTintedIconEmptyClick() },
                null,
                null,
                false,
                composer,
                440,
                56,
            )
            val tintedEditColors = AppButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
            AppTintedIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_action_edit, composer, 0),
                "",
                { ButtonLambda6OnTintedIconEditClick.onTintedIconEditClick() },
                null,
                tintedEditColors,
                false,
                composer,
                440,
                40,
            )
            val tintedCheckColors = TintedButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
            AppTintedIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_check, composer, 0),
                "",
                { ButtonLambda6OnTintedIconCheckClick.onTintedIconCheckClick() },
                null,
                tintedCheckColors,
                false,
                composer,
                440,
                40,
            )
            val tintedDeleteColors = DisabledButtonColors(0L, 0L, 0L, 0L, composer, 0, 15)
            AppTintedIconButton(
                PainterResources_androidKt.painterResource(R.drawable.ic_action_delete, composer, 0),
                "",
                { ButtonLambda6OnTintedIconDeleteClick.onTintedIconDeleteClick() },
                null,
                tintedDeleteColors,
                false,
                composer,
                440,
                40,
            )
            // Ten closing calls follow. The first five close the second row and the last five
            // close the column opened at the start.
            composer.a0()
            composer.a0()
            composer.y()
            composer.a0()
            composer.a0()
            composer.a0()
            composer.a0()
            composer.y()
            composer.a0()
            composer.a0()
            // The trace end is guarded by the same g0() check as traceEventStart.
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            // Reached only when the masked changed bits equal 0b10 and composer.n() is true.
            // Nothing inside the branch above is emitted.
            composer.Q()
        }
    }
}
