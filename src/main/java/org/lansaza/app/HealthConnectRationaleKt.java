/*
 * Builds a Jetpack Compose screen from the health_connect_rationale string resources.
 * HealthConnectRationaleScreen delegates to RationaleScreen, which gives fl.j a content lambda
 * that calls RationaleContent. RationaleContent stacks a headline, a description, four
 * DataTypeItem rows, privacy text and two x4_2 calls that receive the caller's callbacks. The
 * callbacks are never invoked here, only passed down. RationaleScreen and DataTypeItem each fold
 * $changed into $dirty, pass a condition built from it to composer.i, and register a restart
 * lambda with the scope returned by composer.U().
 */
package org.lansaza.app;

import androidx.compose.foundation.layout.b9_2;
import androidx.compose.foundation.layout.bb_2;
import androidx.compose.foundation.layout.c8_2;
import androidx.compose.foundation.layout.g9_2;
import androidx.compose.foundation.layout.na_2;
import androidx.compose.foundation.layout.p0_2;
import androidx.compose.foundation.layout.r9_2;
import androidx.compose.foundation.layout.s0_2;
import androidx.compose.foundation.layout.t_2;
import androidx.compose.foundation.layout.u0_2;
import androidx.compose.foundation.layout.u9_2;
import androidx.compose.foundation.layout.wb_2;
import androidx.compose.foundation.q5_2;
import androidx.compose.material.fl;
import androidx.compose.material.gq;
import androidx.compose.material.oc_2;
import androidx.compose.runtime.a0_2;
import androidx.compose.runtime.h0_2;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.runtime.j0_2;
import androidx.compose.runtime.j6_2;
import androidx.compose.runtime.k7_2;
import androidx.compose.runtime.m9_2;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.y0_2;
import androidx.compose.ui.e_2;
import androidx.compose.ui.g0_2;
import androidx.compose.ui.layout.f1_2;
import androidx.compose.ui.n_2;
import androidx.compose.ui.node.g_2;
import androidx.compose.ui.text.font.v0_2;
import androidx.compose.ui.text.style.l_2;
import androidx.compose.ui.unit.b0_2;
import androidx.compose.ui.unit.i_2;

import resources.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class HealthConnectRationaleKt {

    /**
     * The main screen for the rationale activity.
     */
    @FunctionKeyMeta(endOffset = 5442, key = 1564314421, startOffset = 2511)
    @Composable
    @androidx.compose.runtime.ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private static final void RationaleScreen(final Function0<Unit> onPrivacyPolicyClick, final Function0<Unit> onCloseClick, h0_2 $composer, final int $changed) {
        // Passes S the key 1564314421, the same key used by FunctionKeyMeta and the j0_2.Q call.
        // The returned composer is used for the rest of the body, including the restart scope.
        final h0_2 composer = $composer.S(1564314421);
        int $dirty = $changed;
        // A parameter's bits are only filled when the caller left them at 0. Mask 6 covers
        // onPrivacyPolicyClick, which gets 4 or 2 from l0; mask 48 covers onCloseClick, which gets
        // 32 or 16. Example: $changed 0 with l0 false for both callbacks gives $dirty = 2 | 16 =
        // 18.
        if (($changed & 6) == 0) {
            $dirty |= composer.l0(onPrivacyPolicyClick) ? 4 : 2;
        }

        if (($changed & 48) == 0) {
            $dirty |= composer.l0(onCloseClick) ? 32 : 16;
        }

        // The first argument is false only when ($dirty & 19) equals 18, meaning bits 1 and 4 are
        // set and bits 0, 2 and 5 are clear. Example: 18 & 19 = 18 gives false. $changed 1 gives
        // $dirty 19, so the result is true.
        if (composer.i(($dirty & 19) != 18, $dirty & 1)) {
            // j0_2.Q here and j0_2.P after fl.j are each called only when j0_2.G() returns true,
            // so the two calls stay paired.
            if (j0_2.G()) {
                j0_2.Q(1564314421, $dirty, -1, "org.lansaza.app.HealthConnectRationaleScreen (HealthConnectRationaleActivity.kt:69)");
            }

            // The lambda key -148256655 matches RationaleContent's FunctionKeyMeta. The lambda
            // forwards both callbacks unchanged and passes contentChanged through as
            // RationaleContent's $changed. Color is taken from c() on the theme object returned by
            // oc_2.a.a.
            fl.j(
                    r9_2.f(g0_2.k, 0.0f, 1, null),
                    null,
                    oc_2.a.a(composer, 6).c(),
                    0L,
                    null,
                    0.0f,
                    (Function2) androidx.compose.runtime.internal.a0_2.e(-148256655, true,
                            (Function2<h0_2, Integer, Unit>) (contentComposer, contentChanged) -> RationaleContent(onPrivacyPolicyClick, onCloseClick, contentComposer, contentChanged), composer, 54),
                    composer,
                    1572870,
                    58);

            if (j0_2.G()) {
                j0_2.P();
            }
        } else {
            // On this branch fl.j and both trace calls are skipped.
            composer.v();
        }

        // U() can return null, so the restart lambda is attached only when a scope exists. It
        // captures the original $changed, not $dirty.
        k7_2 scopeUpdate = composer.U();
        if (scopeUpdate != null) {
            scopeUpdate.b((restartComposer, flags) -> updateRationaleScreen(onPrivacyPolicyClick, onCloseClick, $changed, restartComposer, flags));
        }
    }

    @FunctionKeyMeta(endOffset = 5440, key = -148256655, startOffset = 2726)
    @Composable
    @androidx.compose.runtime.ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private static final Unit RationaleContent(Function0<Unit> onPrivacyPolicyClick, Function0<Unit> onCloseClick, h0_2 $composer, int $changed) {
        // Only bits 0 and 1 of $changed are tested: a value of 2 gives false, and 0, 1 or 3 give
        // true. There is no restart scope here, and Unit is returned so the method fits the
        // Function2 passed to fl.j.
        if ($composer.i(($changed & 3) != 2, $changed & 1)) {
            if (j0_2.G()) {
                j0_2.Q(-148256655, $changed, -1, "org.lansaza.app.HealthConnectRationaleScreen.<anonymous> (HealthConnectRationaleActivity.kt:74)");
            }

            // Each child below builds its own modifier from this g0_2.k. Only the column itself
            // uses the modifier5 chain.
            g0_2.a_2 modifier = g0_2.k;
            g0_2 modifier2 = r9_2.f(modifier, 0.0f, 1, null);

            // The inner bb_2.e call adds the wb_2.C value first, and the outer call wraps that
            // result with the wb_2.w value.
            g0_2 modifier3 = bb_2.e(
                    bb_2.e(
                            modifier2,
                            wb_2.C(na_2.a, $composer, 6)
                    ),
                    wb_2.w(na_2.a, $composer, 6)
            );

            g0_2 modifier4 = c8_2.s(modifier3, i_2.g((float) 24));

            // The q5_2.f result is created in this composition and passed as the second argument
            // of q5_2.m. 14 is the mask for the trailing defaults.
            g0_2 modifier5 = q5_2.m(
                    modifier4,
                    q5_2.f(0, $composer, 0, 1),
                    false,
                    null,
                    false,
                    14,
                    null
            );

            e_2.b_2 horizontalAlignment = e_2.a.m();
            // measurePolicy pairs t_2.a.y() with the e_2.a.m() alignment. The same node-building
            // steps follow in DataTypeItem, with b9_2.e in place of p0_2.b.
            f1_2 measurePolicy = p0_2.b(t_2.a.y(), horizontalAlignment, $composer, 48);

            // The hash, the local map and the resolved modifier5 are all computed before the node
            // is entered, and are written into it by the m9_2 calls below.
            int compositeKeyHash = Long.hashCode(a0_2.l($composer, 0));
            y0_2 compositionLocalMap = $composer.l();
            g0_2 modifiedModifier = n_2.n($composer, modifier5);

            g_2.a_2 constructor = g_2.n;
            Function0<g_2> factory = constructor.b();
            // a0_2.r() is called only when T() returns null; the rest of the block runs either
            // way.
            if ($composer.T() == null) {
                a0_2.r();
            }

            $composer.r();
            // Q() picks one of two paths: r0 receives the factory from g_2.n, otherwise m() is
            // called. Exactly one of them runs.
            if ($composer.Q()) {
                $composer.r0(factory);
            } else {
                $composer.m();
            }

            // Writes follow a fixed order through constructor's setters: f gets measurePolicy, h
            // the locals, c the hash, then m9_2.l with a(), and finally g the modifier.
            h0_2 updater = m9_2.d($composer);
            m9_2.o(updater, measurePolicy, constructor.f());

            m9_2.o(updater, compositionLocalMap, constructor.h());

            m9_2.o(updater, compositeKeyHash, constructor.c());
            m9_2.l(updater, constructor.a());
            m9_2.o(updater, modifiedModifier, constructor.g());
            // columnScope is used only by the s0_2.v call further down.
            u0_2 columnScope = u0_2.a;
            String healthConnectRationaleHeadline = c1.i_2.d(R.string.health_connect_rationale_headline, $composer, 0);
            // The headline passes 24, the description 16 and the privacy text 14 to b0_2.m, in
            // that order.
            long sp = b0_2.m(24);
            int headlineAlign = l_2.b.a();
            float headlineTopPadding = i_2.g(16);

            long headlineColor = oc_2.a.a($composer, 6).e();
            // Mask 5 sets bits 0 and 2, which match the two 0.0f positions. Only the top value,
            // headlineTopPadding (16), and the bottom value (24) are given. v0_2.b.c() is passed
            // in the sixth position.
            gq.o(
                    healthConnectRationaleHeadline,
                    c8_2.w(
                            modifier,
                            0.0f,
                            headlineTopPadding,
                            0.0f,
                            i_2.g((float) 24),
                            5,
                            null
                    ),
                    headlineColor,
                    sp,
                    null,
                    v0_2.b.c(),
                    null,
                    0L,
                    null,
                    l_2.h(headlineAlign),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    $composer,
                    199728,
                    0,
                    130512
            );

            String healthConnectRationaleDescription = c1.i_2.d(R.string.health_connect_rationale_description, $composer, 0);
            long sp2 = b0_2.m(16);
            int descriptionAlign = l_2.b.a();
            // Starts from the same theme e() color as the headline and passes it through a2_2.w
            // with 0.8f. DataTypeItem does the same with 0.9f.
            long descriptionColor = androidx.compose.ui.graphics.a2_2.w(oc_2.a.a($composer, 6).e(), 0.8f, 0.0f, 0.0f, 0.0f, 14, null);
            // Mask 7 sets bits 0 to 2, so only the fourth value, 24, is given. Passing null in the
            // sixth position, where the headline passes v0_2.b.c(), goes with the different 3120
            // and 130544 ints.
            gq.o(
                    healthConnectRationaleDescription,
                    c8_2.w(
                            modifier,
                            0.0f,
                            0.0f,
                            0.0f,
                            i_2.g((float) 24),
                            7,
                            null
                    ),
                    descriptionColor,
                    sp2,
                    null,
                    null,
                    null,
                    0L,
                    null,

                    l_2.h(descriptionAlign),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    $composer,
                    3120,
                    0,
                    130544
            );

            // Four rows in fixed order: steps, calories, sleep, exercise. Each passes $changed 0,
            // so DataTypeItem checks its text itself through E.
            DataTypeItem(
                    c1.i_2.d(R.string.health_connect_rationale_steps, $composer, 0),
                    $composer,
                    0
            );
            DataTypeItem(
                    c1.i_2.d(R.string.health_connect_rationale_calories, $composer, 0),
                    $composer,
                    0
            );
            DataTypeItem(
                    c1.i_2.d(R.string.health_connect_rationale_sleep, $composer, 0),
                    $composer,
                    0
            );
            DataTypeItem(
                    c1.i_2.d(R.string.health_connect_rationale_exercise, $composer, 0),
                    $composer,
                    0
            );

            // Called with r9_2.i(modifier, 24), between the last row and the privacy text.
            u9_2.a(
                    r9_2.i(modifier, i_2.g((float) 24)),
                    $composer,
                    6
            );

            String healthConnectRationalePrivacy = c1.i_2.d(R.string.health_connect_rationale_privacy, $composer, 0);
            long sp3 = b0_2.m(14);
            int privacyAlign = l_2.b.a();
            long privacyColor = oc_2.a.a($composer, 6).j();
            // c8_2.u receives 16 with mask 2, so its second value keeps its default. The color
            // comes from theme j() and the sixth position gets v0_2.b.k().
            gq.o(
                    healthConnectRationalePrivacy,
                    c8_2.u(
                            modifier,
                            i_2.g((float) 16),
                            0.0f,
                            2,
                            null
                    ),
                    privacyColor,
                    sp3,
                    null,
                    v0_2.b.k(),
                    null,
                    0L,
                    null,

                    l_2.h(privacyAlign),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    $composer,
                    199728,
                    0,
                    130512
            );

            // The only use of columnScope: s0_2.v gets it along with modifier, 1.0f and false.
            u9_2.a(
                    s0_2.v(
                            columnScope,
                            modifier,
                            1.0f,
                            false,
                            2,
                            null
                    ),
                    $composer,
                    0
            );

            // onPrivacyPolicyClick goes to x4_2.n unchanged. Mask 7 leaves only the bottom value
            // 8, and the content comes from getPrivacyPolicyButtonLambda. Both calls pass
            // 805306416 and 508.
            androidx.compose.material.x4_2.n(
                    onPrivacyPolicyClick,
                    c8_2.w(
                            modifier,
                            0.0f,
                            0.0f,
                            0.0f,
                            i_2.g((float) 8),
                            7,
                            null
                    ),
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    HealthConnectRationaleSingletons.INSTANCE.getPrivacyPolicyButtonLambda(),
                    $composer,
                    805306416,
                    508
            );

            // onCloseClick goes to x4_2.f, which differs from the call above in three ways: r9_2.h
            // wraps the modifier, the bottom value is 16, and the content comes from
            // getCloseButtonLambda.
            androidx.compose.material.x4_2.f(
                    onCloseClick,
                    c8_2.w(
                            r9_2.h(modifier, 0.0f, 1, null),
                            0.0f,
                            0.0f,
                            0.0f,
                            i_2.g((float) 16),
                            7,
                            null
                    ),
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    HealthConnectRationaleSingletons.INSTANCE.getCloseButtonLambda(),
                    $composer,
                    805306416,
                    508
            );

            // p() is called once, after every child and after the single r() above.
            $composer.p();

            if (j0_2.G()) {
                j0_2.P();
            }
        } else {
            $composer.v();
        }

        // Returns Unit.a on both branches, as the Function2 cast in RationaleScreen requires.
        return Unit.a;
    }

    @FunctionKeyMeta(endOffset = 6016, key = -1215219456, startOffset = 5464)
    @Composable
    @androidx.compose.runtime.ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private static final void DataTypeItem(final String text, h0_2 $composer, final int $changed) {
        final h0_2 composer = $composer.S(-1215219456);
        int $dirty = $changed;
        // text is checked with E, not l0. Example: $changed 0 with E true gives $dirty 4; then
        // ($dirty & 3) is 0, which is not 2, so the body runs. With E false, $dirty is 2 and the
        // else branch runs.
        if (($changed & 6) == 0) {
            $dirty |= composer.E(text) ? 4 : 2;
        }

        if (composer.i(($dirty & 3) != 2, $dirty & 1)) {
            if (j0_2.G()) {
                j0_2.Q(-1215219456, $dirty, -1, "org.lansaza.app.DataTypeItem (HealthConnectRationaleActivity.kt:147)");
            }

            g0_2.a_2 modifier = g0_2.k;
            g0_2 modifier2 = r9_2.h(modifier, 0.0f, 1, null);
            float verticalPadding = i_2.g((float) 8);

            // The horizontal value 16 and verticalPadding 8 apply to the full-width r9_2.h
            // modifier.
            g0_2 modifier3 = c8_2.t(
                    modifier2,

                    i_2.g((float) 16),
                    verticalPadding
            );

            e_2.c_2 verticalAlignment = e_2.a.w();

            f1_2 measurePolicy = b9_2.e(
                    t_2.a.w(),
                    verticalAlignment,
                    composer,
                    48
            );

            int compositeKeyHash = Long.hashCode(a0_2.l(composer, 0));
            y0_2 compositionLocalMap = composer.l();
            g0_2 modifiedModifier = n_2.n(composer, modifier3);

            g_2.a_2 constructor = g_2.n;
            Function0<g_2> factory = constructor.b();
            if (composer.T() == null) {
                a0_2.r();
            }

            composer.r();
            if (composer.Q()) {
                composer.r0(factory);
            } else {
                composer.m();
            }

            h0_2 updater = m9_2.d(composer);
            m9_2.o(updater, measurePolicy, constructor.f());

            m9_2.o(updater, compositionLocalMap, constructor.h());

            m9_2.o(updater, compositeKeyHash, constructor.c());
            m9_2.l(updater, constructor.a());
            m9_2.o(updater, modifiedModifier, constructor.g());
            g9_2 rowScope = g9_2.a;
            // Mask 11 sets bits 0, 1 and 3, so 12 in the third position is the only value given.
            // The color comes from theme j().
            gq.o(
                    "\u2022",
                    c8_2.w(
                            modifier,
                            0.0f,
                            0.0f,
                            i_2.g((float) 12),
                            0.0f,
                            11,
                            null
                    ),
                    oc_2.a.a(composer, 6).j(),
                    b0_2.m(16),

                    null,
                    null,

                    null,
                    0L,
                    null,
                    null,
                    0L,

                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    3126,
                    0,
                    131056
            );

            long sp = b0_2.m(14);
            oc_2 theme = oc_2.a;

            long textColor = androidx.compose.ui.graphics.a2_2.w(theme.a(composer, 6).e(), 0.9f, 0.0f, 0.0f, 0.0f, 14, null);

            // $dirty & 14 passes text's own change bits on to gq.o, with 3072 ORed in. The
            // modifier position is null.
            gq.o(
                    text,

                    null,
                    textColor,
                    sp,

                    null,
                    null,

                    null,
                    0L,
                    null,
                    null,
                    0L,

                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    $dirty & 14 | 3072,
                    0,
                    131058
            );

            composer.p();
            if (j0_2.G()) {
                j0_2.P();
            }
        } else {
            composer.v();
        }

        // Same null check as in RationaleScreen. The lambda captures text and the original
        // $changed.
        k7_2 scopeUpdate = composer.U();
        if (scopeUpdate != null) {
            scopeUpdate.b((restartComposer, flags) -> updateDataTypeItem(text, $changed, restartComposer, flags));
        }
    }

    /**
     * Public entry point. It passes $changed straight through, so the caller's flags reach
     * RationaleScreen unaltered.
     */
    public static final void HealthConnectRationaleScreen(Function0<Unit> onPrivacyPolicyClick, Function0<Unit> onCloseClick, h0_2 $composer, int $changed) {
        RationaleScreen(onPrivacyPolicyClick, onCloseClick, $composer, $changed);
    }

    /**
     * Restart path: it calls RationaleScreen with the captured callbacks and j6_2.a($changed | 1).
     * Example: $changed 0 becomes 1 before the j6_2.a call. flags is ignored.
     */
    private static final Unit updateRationaleScreen(Function0<Unit> onPrivacyPolicyClick, Function0<Unit> onCloseClick, int $changed, h0_2 composer, int flags) {
        RationaleScreen(onPrivacyPolicyClick, onCloseClick, composer, j6_2.a($changed | 1));
        return Unit.a;
    }

    /**
     * Same pattern as updateRationaleScreen: the captured text and $changed with bit 0 set. flags
     * is unused.
     */
    private static final Unit updateDataTypeItem(String text, int $changed, h0_2 composer, int flags) {
        DataTypeItem(text, composer, j6_2.a($changed | 1));
        return Unit.a;
    }
}
