/*
 * Holds three no-argument composable lambdas: a confirm dialog, a single-choice title dialog and a
 * loading dialog. Each is built once in a static field through a0_2.c and returned by a getter on
 * the shared instance. Each lambda casts its arguments and calls a private body method. That
 * method either takes the composer.v() path, or opens a node with composer.r(), fills it through a
 * b9_2 updater, calls one DialogKt function with fixed sample text and callbacks, and closes it
 * with composer.p(). The callbacks are empty methods returning Unit.a; they are created on the
 * first pass and reused from the composer afterwards.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.foundation.layout.b0_2;
import androidx.compose.foundation.layout.h0_2;
import androidx.compose.foundation.layout.p6_2;
import androidx.compose.foundation.layout.y7_2;
import androidx.compose.foundation.x_2;
import androidx.compose.material.oc_2;
import androidx.compose.runtime.b9_2;
import androidx.compose.runtime.i0_2;
import androidx.compose.runtime.internal.a0_2;
import androidx.compose.runtime.j1_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.u0_2;
import androidx.compose.runtime.z_2;
import androidx.compose.ui.d0_2;
import androidx.compose.ui.e_2;
import androidx.compose.ui.layout.f1_2;
import androidx.compose.ui.m_2;
import androidx.compose.ui.node.g_2;
import androidx.compose.ui.unit.i_2;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class DialogComposables {

    /**
     * Shared instance through which callers reach the three getters, while the lambdas themselves
     * live in static fields.
     */
    @NotNull
    public static final DialogComposables instance = new DialogComposables();

    /**
     * The key -494599732 given to a0_2.c is the same number that ConfirmDialog passes to u0_2.R.
     * The other two fields follow this pattern with their own keys and the same false flag.
     */
    @NotNull
    private static Function2<i0_2, Integer, Unit> confirmDialogLambda = (Function2<i0_2, Integer, Unit>) (Function2) a0_2.c(-494599732, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit result;
            result = DialogComposables.ConfirmDialog((i0_2) composer, ((Integer) changed).intValue());
            return result;
        }
    });

    /**
     * Key 836914978 matches the trace id used inside TitleDialog.
     */
    @NotNull
    private static Function2<i0_2, Integer, Unit> titleDialogLambda = (Function2<i0_2, Integer, Unit>) (Function2) a0_2.c(836914978, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit result;
            result = DialogComposables.TitleDialog((i0_2) composer, ((Integer) changed).intValue());
            return result;
        }
    });

    /**
     * Key -248312378 matches the trace id used inside LoadingDialog.
     */
    @NotNull
    private static Function2<i0_2, Integer, Unit> loadingDialogLambda = (Function2<i0_2, Integer, Unit>) (Function2) a0_2.c(-248312378, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit result;
            result = DialogComposables.LoadingDialog((i0_2) composer, ((Integer) changed).intValue());
            return result;
        }
    });

    @r_2
    @z_2(applier = "androidx.compose.ui.UiComposable")
    private static final Unit TitleDialog(i0_2 composer, int changed) {
        // selected is both the value stored under "two" and the fourth argument to
        // singleChoiceListDialog, so changing it here changes both together.
        Integer selected = 2;
        // composer.i receives whether the two low bits of changed differ from 2, along with the
        // lowest bit itself. For changed = 2 these are false and 0, and for changed = 1 they are
        // true and 1. When the call returns false, only composer.v() runs and no dialog is
        // emitted.
        if (!composer.i((changed & 3) != 2, changed & 1)) {
            composer.v();
        } else {
            // The u0_2.R call runs only when u0_2.H() is true, and it is paired with u0_2.Q()
            // under the same check at the end of this branch.
            if (u0_2.H()) {
                u0_2.R(836914978, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$DialogKt.lambda$836914978.<anonymous> (Dialog.kt:225)");
            }
            // Padded box hosting the dialog preview
            d0_2 modifier = p6_2.r(x_2.d(y7_2.f(d0_2.k, 0.0F, 1, null), oc_2.a.a(composer, oc_2.b).c(), null, 2, null), i_2.i(20));
            // The measure policy, the long from androidx.compose.runtime.b0_2.l folded into an int
            // hash, the composer.l() map and the modifier from m_2.n are all gathered before
            // composer.r(). This lets them be written into the node right after it opens.
            f1_2 measurePolicy = b0_2.k(e_2.a.i(), false);
            int compositeKeyHash = Long.hashCode(androidx.compose.runtime.b0_2.l(composer, 0));
            j1_2 localMap = composer.l();
            d0_2 materializedModifier = m_2.n(composer, modifier);
            g_2.a_2 node = g_2.n;
            Function0<g_2> constructor = node.b();
            // androidx.compose.runtime.b0_2.r() is called when composer.T() is null, before
            // anything else is done with the node.
            if (composer.T() == null) {
                androidx.compose.runtime.b0_2.r();
            }
            // composer.r() is matched by the composer.p() that follows the dialog call. A new
            // early return between the two would leave them unpaired.
            composer.r();
            // When composer.Q() is true, the constructor from g_2.n is passed to r0; otherwise
            // composer.m() is called. Both paths reach the same updater writes.
            if (composer.Q()) {
                composer.r0(constructor);
            } else {
                composer.m();
            }
            // Five writes go through the updater, each keyed by a different g_2.n accessor: the
            // measure policy, the local map, the hash, a call with node.a() alone, and then the
            // materialized modifier.
            i0_2 updater = b9_2.d(composer);
            b9_2.o(updater, measurePolicy, node.f());
            b9_2.o(updater, localMap, node.h());
            b9_2.i(updater, compositeKeyHash, node.c());
            b9_2.l(updater, node.a());
            b9_2.o(updater, materializedModifier, node.g());
            h0_2 boxScope = h0_2.a;
            // The three sample labels map to the ints 1, 2 and 3, where 2 is the shared selected
            // value.
            Map<String, Integer> choices = MapsKt.Y(TuplesKt.a("one", 1), TuplesKt.a("two", selected), TuplesKt.a("three a long one", 3));
            // The dismiss lambda is created only when composer.j0() yields i0_2.a.a(), and it is
            // stored with composer.Z. Otherwise the value read back is reused.
            Object remembered = composer.j0();
            i0_2.a_2 companion = i0_2.a;
            if (remembered == companion.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        Unit result;
                        result = DialogComposables.titleDialogDismiss();
                        return result;
                    }
                };
                composer.Z(remembered);
            }
            Function0 onDismiss = (Function0) remembered;
            // This is the same create-or-reuse step for the selection callback, which unboxes the
            // Integer index before calling titleDialogSelect.
            Object rememberedSelect = composer.j0();
            if (rememberedSelect == companion.a()) {
                rememberedSelect = new Function1() {
                    @Override
                    public final Object invoke(Object index) {
                        Unit result;
                        result = DialogComposables.titleDialogSelect(((Integer) index).intValue());
                        return result;
                    }
                };
                composer.Z(rememberedSelect);
            }
            DialogKt.singleChoiceListDialog("Title", choices, null, selected, null, onDismiss, (Function1) rememberedSelect, composer, 1772598, 20);
            composer.p();
            if (u0_2.H()) {
                u0_2.Q();
            }
        }
        return Unit.a;
    }

    /**
     * The dismiss callback for the title preview has no effect and only returns Unit.a.
     */
    private static final Unit titleDialogDismiss() {
        return Unit.a;
    }

    /**
     * Ignores the chosen index and returns Unit.a.
     */
    private static final Unit titleDialogSelect(int index) {
        return Unit.a;
    }

    @r_2
    @z_2(applier = "androidx.compose.ui.UiComposable")
    private static final Unit LoadingDialog(i0_2 composer, int changed) {
        // Same skip test on changed as in TitleDialog: composer.v() alone runs when composer.i
        // returns false.
        if (!composer.i((changed & 3) != 2, changed & 1)) {
            composer.v();
        } else {
            if (u0_2.H()) {
                u0_2.R(-248312378, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$DialogKt.lambda$-248312378.<anonymous> (Dialog.kt:248)");
            }
            // Padded box hosting the dialog preview
            d0_2 modifier = p6_2.r(x_2.d(y7_2.f(d0_2.k, 0.0F, 1, null), oc_2.a.a(composer, oc_2.b).c(), null, 2, null), i_2.i(20));
            // The node setup from here to the updater writes repeats the TitleDialog steps
            // exactly; only the content inside the node differs.
            f1_2 measurePolicy = b0_2.k(e_2.a.i(), false);
            int compositeKeyHash = Long.hashCode(androidx.compose.runtime.b0_2.l(composer, 0));
            j1_2 localMap = composer.l();
            d0_2 materializedModifier = m_2.n(composer, modifier);
            g_2.a_2 node = g_2.n;
            Function0<g_2> constructor = node.b();
            if (composer.T() == null) {
                androidx.compose.runtime.b0_2.r();
            }
            composer.r();
            if (composer.Q()) {
                composer.r0(constructor);
            } else {
                composer.m();
            }
            i0_2 updater = b9_2.d(composer);
            b9_2.o(updater, measurePolicy, node.f());
            b9_2.o(updater, localMap, node.h());
            b9_2.i(updater, compositeKeyHash, node.c());
            b9_2.l(updater, node.a());
            b9_2.o(updater, materializedModifier, node.g());
            h0_2 boxScope = h0_2.a;
            // The only value kept through the composer here is the dismiss callback, created once
            // when composer.j0() yields i0_2.a.a().
            Object remembered = composer.j0();
            if (remembered == i0_2.a.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        Unit result;
                        result = DialogComposables.loadingDialogDismiss();
                        return result;
                    }
                };
                composer.Z(remembered);
            }
            // Shows the "Loading..." text with both boolean arguments false and 0L in the long
            // position, and passes the stored no-op as the last lambda.
            DialogKt.progressDialog(null, "Loading...", false, false, null, 0L, (Function0) remembered, composer, 1572912, 61);
            composer.p();
            if (u0_2.H()) {
                u0_2.Q();
            }
        }
        return Unit.a;
    }

    /**
     * The dismiss callback for the loading preview only returns Unit.a.
     */
    private static final Unit loadingDialogDismiss() {
        return Unit.a;
    }

    @r_2
    @z_2(applier = "androidx.compose.ui.UiComposable")
    private static final Unit ConfirmDialog(i0_2 composer, int changed) {
        // Same skip test and node setup as the other two bodies.
        if (!composer.i((changed & 3) != 2, changed & 1)) {
            composer.v();
        } else {
            if (u0_2.H()) {
                u0_2.R(-494599732, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$DialogKt.lambda$-494599732.<anonymous> (Dialog.kt:200)");
            }
            // Padded box hosting the dialog preview
            d0_2 modifier = p6_2.r(x_2.d(y7_2.f(d0_2.k, 0.0F, 1, null), oc_2.a.a(composer, oc_2.b).c(), null, 2, null), i_2.i(20));
            f1_2 measurePolicy = b0_2.k(e_2.a.i(), false);
            int compositeKeyHash = Long.hashCode(androidx.compose.runtime.b0_2.l(composer, 0));
            j1_2 localMap = composer.l();
            d0_2 materializedModifier = m_2.n(composer, modifier);
            g_2.a_2 node = g_2.n;
            Function0<g_2> constructor = node.b();
            if (composer.T() == null) {
                androidx.compose.runtime.b0_2.r();
            }
            composer.r();
            if (composer.Q()) {
                composer.r0(constructor);
            } else {
                composer.m();
            }
            i0_2 updater = b9_2.d(composer);
            b9_2.o(updater, measurePolicy, node.f());
            b9_2.o(updater, localMap, node.h());
            b9_2.i(updater, compositeKeyHash, node.c());
            b9_2.l(updater, node.a());
            b9_2.o(updater, materializedModifier, node.g());
            h0_2 boxScope = h0_2.a;
            // Two callbacks are stored in order, dismiss first and confirm second, and both are
            // compared against i0_2.a.a() through the same companion.
            Object remembered = composer.j0();
            i0_2.a_2 companion = i0_2.a;
            if (remembered == companion.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        Unit result;
                        result = DialogComposables.confirmDialogDismiss();
                        return result;
                    }
                };
                composer.Z(remembered);
            }
            Function0 onDismiss = (Function0) remembered;
            Object rememberedConfirm = composer.j0();
            if (rememberedConfirm == companion.a()) {
                rememberedConfirm = new Function0() {
                    @Override
                    public final Object invoke() {
                        Unit result;
                        result = DialogComposables.confirmDialogConfirm();
                        return result;
                    }
                };
                composer.Z(rememberedConfirm);
            }
            // Sample alert with onDismiss first, then "Title", a long body text, "Confirm!"
            // followed by the confirm callback, and the string "Noooooooooo".
            DialogKt.appAlertDialog(onDismiss, null, "Title", "A very long text that wraps bl abla bla, a ciao, suka suka", null, "Confirm!", (Function0) rememberedConfirm, "Noooooooooo", null, null, 0L, 0L, null, composer, 14355846, 0, 7954);
            composer.p();
            if (u0_2.H()) {
                u0_2.Q();
            }
        }
        return Unit.a;
    }

    /**
     * Both confirm-preview callbacks only return Unit.a.
     */
    private static final Unit confirmDialogDismiss() {
        return Unit.a;
    }

    private static final Unit confirmDialogConfirm() {
        return Unit.a;
    }

    /**
     * Returns the lambda created when the class loads. The field is private and is never
     * reassigned here, so every call gives the same instance.
     */
    @NotNull
    public final Function2<i0_2, Integer, Unit> getConfirmDialog() {
        return confirmDialogLambda;
    }

    @NotNull
    public final Function2<i0_2, Integer, Unit> getTitleDialog() {
        return titleDialogLambda;
    }

    @NotNull
    public final Function2<i0_2, Integer, Unit> getLoadingDialog() {
        return loadingDialogLambda;
    }
}
