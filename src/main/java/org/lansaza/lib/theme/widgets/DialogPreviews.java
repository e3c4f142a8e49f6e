/*
 * Supplies three composable lambdas that draw dialogs with fixed, hard-coded text: a single-choice
 * list dialog titled "Title", a progress dialog showing "Loading...", and an alert dialog with
 * confirm and dismiss labels. Each lambda is built once when the class is initialized and is
 * handed out by a public getter reached through INSTANCE. When invoked with a Composer and a
 * changed mask, a lambda forwards to a private static content method. That method either skips via
 * skipToGroupEnd or starts a reusable layout node, configures it, remembers no-op callbacks, calls
 * a DialogsKt composable inside it, and ends the node.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.oc_2;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.Dp;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * All state is static, but the getters are instance methods, so callers reach the lambdas through
 * the single INSTANCE object.
 */
public final class DialogPreviews {
    @NotNull
    public static final DialogPreviews INSTANCE = new DialogPreviews();

    @NotNull
    private static Function2<Composer, Integer, Unit> loadingDialogLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(
            -248312378,
            false,
            (Function2<Composer, Integer, Unit>) (composer, it) -> loadingDialogContent(composer, (int) it)
    );

    @NotNull
    private static Function2<Composer, Integer, Unit> confirmDialogLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(
            -494599732,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> confirmDialogContent(composer, (int) changed)
    );

    @NotNull
    private static Function2<Composer, Integer, Unit> titleDialogLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(
            836914978,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> titleDialogContent(composer, (int) changed)
    );

    /**
     * Emits one layout node whose child is a single-choice list dialog built from a three-entry
     * map. It returns Unit in both the skip and the execute branch, which fits the
     * Function2<Composer, Integer, Unit> contract of the lambda that calls it.
     */
    @FunctionKeyMeta(
            endOffset = 8012,
            key = 836914978,
            startOffset = 7487
    )
    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static final Unit titleDialogContent(final Composer composer, final int changed) {
        // The same value 2 is used twice: as the value mapped to "two" and as the separate fourth
        // argument to singleChoiceListDialog.
        Integer selectedValue = 2;
        // The first argument is false only when the low two bits of changed equal 2. For example,
        // changed = 2 gives 2 & 3 = 2, so the composer may skip, while changed = 0 gives 0 != 2
        // and forces execution. The second argument passes bit 0 of changed.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                // The trace label string and key are only read while a trace is running, so normal
                // composition pays nothing for them.
                ComposerKt.traceEventStart(836914978, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$DialogKt.lambda$836914978.<anonymous> (Dialog.kt:225)");
            }

            // The modifier is rebuilt on every execution. It starts from Modifier.Companion,
            // passes through SizeKt.f and then BackgroundKt.d, which is given a value read from
            // oc_2.a.a(composer, 6).c(), and ends with PaddingKt.s and Dp.g(20).
            final Modifier modifier =
                    PaddingKt.s(
                            BackgroundKt.d(
                                    SizeKt.f(Modifier.Companion, 0.0F, 1, null),
                                    oc_2.a.a(composer, 6).c(),
                                    null,
                                    2,
                                    null),
                            Dp.g(20));

            // Box layout node hosting the dialog
            final MeasurePolicy measurePolicy =
                    BoxKt.k(Alignment.Companion.i(),
                            false);
            // Long.hashCode folds the 64-bit result into an int as (int)(v ^ (v >>> 32)). For
            // example, v = 0x0000000100000002 gives 1 ^ 2 = 3.
            final int compositeKeyHash =
                    Long.hashCode(ComposablesKt.l(composer, 0));
            // The locals map is read before the node is started, so the node receives the scope
            // that surrounds this call.
            final CompositionLocalMap localMap =
                    composer.getCurrentCompositionLocalMap();
            // The modifier is materialized against this composer before node setup, because the
            // materialized form, not the raw chain, is what gets written to the node.
            final Modifier materializedModifier =
                    ComposedModifierKt.n(composer, modifier);

            final ComposeUiNode.Companion nodeCompanion =
                    ComposeUiNode.Companion;

            final Function0<ComposeUiNode> factory =
                    nodeCompanion.getConstructor();

            // This check runs before any node work, so an invalid applier is reported before
            // startReusableNode is reached.
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }

            // startReusableNode must be paired with the endNode call further down. createNode
            // builds a new node only while the composer is inserting; on recomposition, useNode
            // reuses the node that already exists.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }

            final Composer nodeComposer =
                    Updater.d(composer);
            // The node is configured through Updater.o with one value and its matching companion
            // setter at a time: measure policy, resolved locals, key hash, then Updater.l with
            // nodeCompanion.a(), and last the modifier.
            Updater.o(nodeComposer, measurePolicy, nodeCompanion.getSetMeasurePolicy());
            Updater.o(nodeComposer, localMap, nodeCompanion.getSetResolvedCompositionLocals());
            Updater.o(nodeComposer, compositeKeyHash, nodeCompanion.getSetCompositeKeyHash());
            Updater.l(nodeComposer, nodeCompanion.a());
            Updater.o(nodeComposer, materializedModifier, nodeCompanion.getSetModifier());

            final BoxScopeInstance boxScope =
                    BoxScopeInstance.INSTANCE;

            // Remembered no-op callbacks
            Object rememberedClick = composer.rememberedValue();
            // Composer.Companion is cached once because it is compared against two remembered
            // slots below.
            final Composer.Companion composerCompanion = Composer.Companion;
            // On first composition the slot holds the Empty sentinel, so a no-op lambda is stored.
            // Later recompositions read back that same instance instead of allocating a new one
            // each pass.
            if (rememberedClick == composerCompanion.getEmpty()) {
                rememberedClick = (Function0<Unit>) () -> onTitleClick();
                composer.updateRememberedValue(rememberedClick);
            }
            final Function0 onClick = (Function0) rememberedClick;
            // Each rememberedValue call reads the next slot in order, so these two reads must stay
            // in this sequence on every pass. Swapping them would hand each callback the other's
            // stored value.
            Object rememberedIndexChange = composer.rememberedValue();
            if (rememberedIndexChange == composerCompanion.getEmpty()) {
                rememberedIndexChange = (Function1<Integer, Unit>) index -> onTitleIndexChanged((int) index);
                composer.updateRememberedValue(rememberedIndexChange);
            }

            // The dialog is called between startReusableNode and endNode, so it composes as a
            // child of the node set up above. The map holds "one"→1, "two"→2 and "three a long
            // one"→3, built from three pairs passed to MapsKt.g0.
            DialogsKt.singleChoiceListDialog(
                    "Title",
                    MapsKt.g0(
                            TuplesKt.to("one", 1),
                            TuplesKt.to("two", selectedValue),
                            TuplesKt.to("three a long one", 3)
                    ),
                    null,
                    selectedValue,
                    null,
                    onClick,
                    (Function1) rememberedIndexChange,
                    composer,
                    1772598,
                    20);

            // endNode closes the node opened by startReusableNode; an early return between the two
            // would leave the node unclosed.
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // When skipping, the composer keeps the output from the previous composition
            // unchanged.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
    /**
     * No-op click handler, remembered once per composition slot.
     */
    private static final Unit onTitleClick() {
        return Unit.INSTANCE;
    }

    /**
     * No-op index-change handler; the int it receives is ignored.
     */
    private static final Unit onTitleIndexChanged(int emptyValue) {
        return Unit.INSTANCE;
    }

    /**
     * Returns the lambda held in the static field, so repeated calls yield the same instance.
     */
    @NotNull
    public final Function2<Composer, Integer, Unit> getTitleDialog() {
        return titleDialogLambda;
    }

    /**
     * Follows the same node setup as titleDialogContent but remembers one callback and shows a
     * progress dialog inside the node.
     */
    @FunctionKeyMeta(
            endOffset = 8597,
            key = -248312378,
            startOffset = 8235
    )
    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static final Unit loadingDialogContent(final Composer composer, final int changed) {
        // Same skip rule: changed = 2 allows skipping, while changed = 0 or 1 forces execution.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-248312378, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$DialogKt.lambda$-248312378.<anonymous> (Dialog.kt:248)");
            }

            final Modifier modifier =
                    PaddingKt.s(
                            BackgroundKt.d(
                                    SizeKt.f(Modifier.Companion, 0.0F, 1, null),
                                    oc_2.a.a(composer, 6).c(),
                                    null,
                                    2,
                                    null),
                            Dp.g(20));

            // Box layout node hosting the dialog
            final MeasurePolicy measurePolicy =
                    BoxKt.k(Alignment.Companion.i(),
                            false);
            // Same folding as in titleDialogContent: the 64-bit value's high and low halves are
            // XORed into the int key hash.
            final int compositeKeyHash =
                    Long.hashCode(ComposablesKt.l(composer, 0));
            final CompositionLocalMap localMap =
                    composer.getCurrentCompositionLocalMap();
            final Modifier materializedModifier =
                    ComposedModifierKt.n(composer, modifier);

            final ComposeUiNode.Companion nodeCompanion =
                    ComposeUiNode.Companion;

            final Function0<ComposeUiNode> factory =
                    nodeCompanion.getConstructor();

            // Must run before startReusableNode so node creation never proceeds without an
            // applier.
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }

            // Creates the node only when inserting; recomposition reuses it via useNode. The
            // matching endNode follows the progressDialog call.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }

            final Composer nodeComposer =
                    Updater.d(composer);
            // Writes happen in the same order as in the other two content methods, with the
            // modifier applied last.
            Updater.o(nodeComposer, measurePolicy, nodeCompanion.getSetMeasurePolicy());
            Updater.o(nodeComposer, localMap, nodeCompanion.getSetResolvedCompositionLocals());
            Updater.o(nodeComposer, compositeKeyHash, nodeCompanion.getSetCompositeKeyHash());
            Updater.l(nodeComposer, nodeCompanion.a());
            Updater.o(nodeComposer, materializedModifier, nodeCompanion.getSetModifier());

            final BoxScopeInstance boxScope =
                    BoxScopeInstance.INSTANCE;

            // Remembered no-op callback
            Object rememberedCancel = composer.rememberedValue();
            // Only one slot is remembered here, so the cancel callback is created once on first
            // composition and reused afterward.
            if (rememberedCancel == Composer.Companion.getEmpty()) {
                rememberedCancel = (Function0<Unit>) () -> onLoadingCancel();
                composer.updateRememberedValue(rememberedCancel);
            }

            // "Loading..." is the second argument and the remembered callback is the seventh; the
            // other arguments are nulls, falses and 0L.
            DialogsKt.progressDialog(
                    null,
                    "Loading...",
                    false,
                    false,
                    null,
                    0L, (Function0) rememberedCancel,
                    composer,
                    1572912,
                    61);

            // Closes the node opened by startReusableNode above.
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
    /**
     * No-op callback handed to progressDialog.
     */
    private static final Unit onLoadingCancel() {
        return Unit.INSTANCE;
    }

    /**
     * Returns the single lambda built at class initialization.
     */
    @NotNull
    public final Function2<Composer, Integer, Unit> getLoadingDialog() {
        return loadingDialogLambda;
    }

    /**
     * Builds the same kind of node as the other content methods, then remembers confirm and
     * dismiss callbacks and calls appAlertDialog inside the node.
     */
    @FunctionKeyMeta(
            endOffset = 7256,
            key = -494599732,
            startOffset = 6686
    )
    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static final Unit confirmDialogContent(final Composer composer, final int changed) {
        // Skips only when the low two bits of changed are 2 and the composer agrees; otherwise the
        // node is built.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-494599732, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$DialogKt.lambda$-494599732.<anonymous> (Dialog.kt:200)");
            }

            final Modifier modifier =
                    PaddingKt.s(
                            BackgroundKt.d(
                                    SizeKt.f(Modifier.Companion, 0.0F, 1, null),
                                    oc_2.a.a(composer, 6).c(),
                                    null,
                                    2,
                                    null),
                            Dp.g(20));

            // Box layout node hosting the dialog
            final MeasurePolicy measurePolicy =
                    BoxKt.k(Alignment.Companion.i(),
                            false);
            // The int key hash folds the 64-bit value from ComposablesKt.l into 32 bits by XOR of
            // its halves.
            final int compositeKeyHash =
                    Long.hashCode(ComposablesKt.l(composer, 0));
            final CompositionLocalMap localMap =
                    composer.getCurrentCompositionLocalMap();
            final Modifier materializedModifier =
                    ComposedModifierKt.n(composer, modifier);

            final ComposeUiNode.Companion nodeCompanion =
                    ComposeUiNode.Companion;

            final Function0<ComposeUiNode> factory =
                    nodeCompanion.getConstructor();

            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }

            // createNode runs on first insertion only; later passes call useNode on the existing
            // node.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }

            final Composer nodeComposer =
                    Updater.d(composer);
            // The modifier is written last, after the measure policy, locals and key hash.
            Updater.o(nodeComposer, measurePolicy, nodeCompanion.getSetMeasurePolicy());
            Updater.o(nodeComposer, localMap, nodeCompanion.getSetResolvedCompositionLocals());
            Updater.o(nodeComposer, compositeKeyHash, nodeCompanion.getSetCompositeKeyHash());
            Updater.l(nodeComposer, nodeCompanion.a());
            Updater.o(nodeComposer, materializedModifier, nodeCompanion.getSetModifier());

            final BoxScopeInstance boxScope =
                    BoxScopeInstance.INSTANCE;

            // Remembered no-op callbacks
            Object rememberedConfirm = composer.rememberedValue();
            // Composer.Companion is cached because both remembered slots below compare against its
            // Empty sentinel.
            final Composer.Companion composerCompanion = Composer.Companion;
            if (rememberedConfirm == composerCompanion.getEmpty()) {
                rememberedConfirm = (Function0<Unit>) () -> onConfirmClick();
                composer.updateRememberedValue(rememberedConfirm);
            }
            final Function0 onConfirm = (Function0) rememberedConfirm;
            // The dismiss slot is read right after the confirm slot, and this order must not
            // change between passes.
            Object rememberedDismiss = composer.rememberedValue();
            if (rememberedDismiss == composerCompanion.getEmpty()) {
                rememberedDismiss = (Function0<Unit>) () -> onDismissClick();
                composer.updateRememberedValue(rememberedDismiss);
            }

            // The remembered confirm callback goes first and the dismiss callback seventh, each
            // followed by its label string "Confirm!" or "Noooooooooo". "Title" and the long
            // wrapping text are the third and fourth arguments.
            DialogsKt.appAlertDialog(
                    onConfirm,
                    null,
                    "Title",
                    "A very long text that wraps bl abla bla, a ciao, suka suka",
                    null,
                    "Confirm!",
                    (Function0) rememberedDismiss,
                    "Noooooooooo",
                    null,
                    null,
                    0L,
                    0L,
                    null,
                    composer,
                    14355846,
                    0,
                    7954);

            // Closes the node; this is required to balance startReusableNode.
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * No-op handler passed as the confirm callback.
     */
    private static final Unit onConfirmClick() {
        return Unit.INSTANCE;
    }

    /**
     * No-op handler passed as the dismiss callback.
     */
    private static final Unit onDismissClick() {
        return Unit.INSTANCE;
    }

    /**
     * Returns the lambda built once at class initialization.
     */
    @NotNull
    public final Function2<Composer, Integer, Unit> getConfirmDialog() {
        return confirmDialogLambda;
    }
}
