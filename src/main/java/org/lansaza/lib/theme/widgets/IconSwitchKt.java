/*
 * Draws a toggle switch whose thumb is an icon and whose track is a rounded bar, built from
 * Compose foundation and material pieces. IconSwitch resolves its defaulted parameters and
 * remembers an interaction source. It animates a float toward 1 or -1 from checked and turns it,
 * through derived state, into a horizontal bias that places the thumb inside a box stacked over
 * the track. A click calls the callback with the negated checked value, and the caller owns the
 * state: the switch only moves when a new checked value comes back in. Two preview functions hold
 * their own Boolean state and feed it through that loop.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.animation.core.AnimateAsStateKt;
import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.IconKt;
import androidx.compose.material.SwitchColors;
import androidx.compose.material.SwitchDefaults;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.BiasAlignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ShadowKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.VectorPainterKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.Dp;

import d0.m_2;
import d0.q_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.theme.AppTheme;
import org.lansaza.lib.theme.AppThemeKt;

import x.a_2;

/**
 * Holds the switch composable, its two previews and the small static helpers that their lambdas
 * and derived state call into.
 */
public final class IconSwitchKt {
    /**
     * Parameters after checked and onCheckedChange can be defaulted through the defaults bitmask:
     * 4 modifier, 8 enabled, 0x10 colors, 0x20 checked icon, 0x40 unchecked icon, 0x80
     * thumbRadius, 0x100 trackWidth, 0x200 corner percent, 0x400 trackPadding, 0x800 trackHeight.
     * The changed and changed1 words carry one 3-bit slot per parameter, starting at bit 1 in each
     * word. Bit 0 of changed is reserved for the restart flag set by the recompose lambda.
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final void IconSwitch(boolean checked, @Nullable Function1<? super Boolean, Unit> onCheckedChange,
            @Nullable Modifier modifier, boolean enabled, @Nullable SwitchColors colors, @Nullable Painter checkedThumbIcon,
            @Nullable Painter uncheckedThumbIcon, float thumbRadius, float trackWidth, int trackRoundedCornerPercent,
            float trackPadding, float trackHeight, @Nullable Composer composer, int changed, int changed1, int defaults) {
        int dirty = changed;
        Composer startedComposer = composer.startRestartGroup(-2011936059);
        // A zero slot means the caller did not say whether checked changed, so the composer is
        // asked. The slot then gets 4 for different or 2 for same, and the caller's bits are kept
        // by the OR.
        if ((changed & 6) == 0) {
            dirty = (startedComposer.changed(checked) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            // The preview callers pass 48 here, which fills both bits of this slot, so no
            // comparison is made for the callback.
            dirty |= startedComposer.l0(onCheckedChange) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        Modifier currentModifier;
        // A defaulted parameter gets both low bits of its slot set (for example 0x180 for the
        // modifier), so it counts as unchanged without a comparison.
        if (modifierDefault != 0) {
            dirty |= 0x180;
            currentModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            currentModifier = modifier;
            dirty |= startedComposer.E(modifier) ? 256 : 128;
        } else {
            currentModifier = modifier;
        }
        int enabledDefault = defaults & 8;
        if (enabledDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= startedComposer.changed(enabled) ? 2048 : 1024;
        }
        SwitchColors currentColors;
        // For colors and both icons, a defaulted value still writes the "same" bit (8192 here)
        // rather than the full slot. The slot is cleared later once the default is actually
        // computed.
        if ((changed & 0x6000) == 0) {
            int colorsFlag;
            if ((defaults & 0x10) == 0) {
                currentColors = colors;
                if (startedComposer.E(colors)) {
                    colorsFlag = 16384;
                } else {
                    colorsFlag = 8192;
                }
            } else {
                currentColors = colors;
                colorsFlag = 8192;
            }
            dirty |= colorsFlag;
        } else {
            currentColors = colors;
        }
        if ((changed & 0x30000) == 0) {
            // Bit 0x40000 in the caller's slot chooses which of the composer's two comparison
            // calls is used for the icon. A defaulted icon skips the comparison and is recorded as
            // same (65536).
            dirty |= (defaults & 0x20) == 0 && ((changed & 0x40000) == 0 ? startedComposer.E(checkedThumbIcon)
                    : startedComposer.l0(checkedThumbIcon)) ? 131072 : 65536;
        }
        if ((changed & 0x180000) == 0) {
            dirty |= (defaults & 0x40) == 0 && ((changed & 0x200000) == 0 ? startedComposer.E(uncheckedThumbIcon)
                    : startedComposer.l0(uncheckedThumbIcon)) ? 1048576 : 524288;
        }
        int thumbRadiusDefault = defaults & 0x80;
        if (thumbRadiusDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= startedComposer.changed(thumbRadius) ? 8388608 : 4194304;
        }
        int trackWidthDefault = defaults & 0x100;
        if (trackWidthDefault != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= startedComposer.changed(trackWidth) ? 67108864 : 33554432;
        }
        int cornerDefault = defaults & 0x200;
        if (cornerDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= startedComposer.changed(trackRoundedCornerPercent) ? 536870912 : 268435456;
        }
        int trackPaddingDefault = defaults & 0x400;
        int dirty1;
        // trackPadding and trackHeight overflow into changed1, starting again at bit 1, because
        // the first word has no room left after the corner percent slot at bits 28 to 30.
        if (trackPaddingDefault != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (startedComposer.changed(trackPadding) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        int trackHeightDefault = defaults & 0x800;
        if (trackHeightDefault != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            dirty1 |= startedComposer.changed(trackHeight) ? 32 : 16;
        }
        Painter uncheckedIcon;
        Painter checkedIcon;
        // The mask keeps the low bit of every slot plus bit 0, and 306783378 is that mask without
        // bit 0. So the body is skipped only when every slot reads as same and no restart flag is
        // set; otherwise it runs.
        if (startedComposer.shouldExecute((dirty & 0x12492493) != 306783378 || (dirty1 & 0x13) != 18, dirty & 1)) {
            startedComposer.m0();
            // With bit 0 of changed set and the composer's z() check false, defaults are not
            // recomputed. The passed values are kept, and the slots of defaulted colors and icons
            // are cleared so they read as unknown.
            if ((changed & 1) != 0 && !startedComposer.z()) {
                startedComposer.v();
                if ((defaults & 0x10) != 0) {
                    dirty &= ~0xe000;
                }
                if ((defaults & 0x20) != 0) {
                    dirty &= ~0x70000;
                }
                if ((defaults & 0x40) != 0) {
                    dirty &= ~0x380000;
                }
                uncheckedIcon = uncheckedThumbIcon;
                checkedIcon = checkedThumbIcon;
            } else {
                // Each default below replaces the passed value only when its defaults bit is set.
                // For example, the previews pass enabled=false with bit 8 set, so enabled becomes
                // true.
                currentModifier = modifierDefault != 0 ? Modifier.Companion : currentModifier;
                if (enabledDefault != 0) {
                    enabled = true;
                }
                if ((defaults & 0x10) != 0) {
                    // Default colors come from SwitchDefaults during composition, so their slot is
                    // cleared, as the value was not supplied by the caller.
                    currentColors = SwitchDefaults.INSTANCE.a(0L, 0L, 0.0F, 0L, 0L, 0.0F, 0L, 0L, 0L, 0L, startedComposer, 0,
                            SwitchDefaults.b, 1023);
                    dirty &= ~0xe000;
                }
                if ((defaults & 0x20) != 0) {
                    // Default thumb icons are vector painters remembered across compositions, one
                    // for the checked state and one for the unchecked state.
                    checkedIcon = VectorPainterKt.rememberVectorPainter(q_2.a(a_2.b_2.a), startedComposer, 0);
                    dirty &= ~0x70000;
                } else {
                    checkedIcon = checkedThumbIcon;
                }
                if ((defaults & 0x40) != 0) {
                    uncheckedIcon = VectorPainterKt.rememberVectorPainter(m_2.a(a_2.b_2.a), startedComposer, 0);
                    dirty = ~0x380000 & dirty;
                } else {
                    uncheckedIcon = uncheckedThumbIcon;
                }
                // Resolved defaults are a thumbRadius of 1, trackWidth 36, corner 50 percent,
                // trackPadding 4 and trackHeight 20. The zeros the previews pass are all replaced
                // by these.
                if (thumbRadiusDefault != 0) {
                    thumbRadius = Dp.i(1);
                }
                trackWidth = trackWidthDefault != 0 ? Dp.i(36) : trackWidth;
                if (cornerDefault != 0) {
                    trackRoundedCornerPercent = 50;
                }
                if (trackPaddingDefault != 0) {
                    trackPadding = Dp.i(4);
                }
                if (trackHeightDefault != 0) {
                    trackHeight = Dp.i(20);
                }
            }
            startedComposer.a0();
            if (ComposerKt.H()) {
                ComposerKt.traceEventStart(-2011936059, dirty, dirty1,
                        "org.lansaza.lib.theme.widgets.IconSwitch (IconSwitch.kt:42)");
            }
            // When the composer's stored value equals Composer.Companion.a(), a new interaction
            // source is made and handed back with Z; otherwise the stored one is reused. The click
            // handling therefore keeps one source for the life of this call site.
            Object interactionValue = startedComposer.j0();
            Composer.Companion empty = Composer.Companion;
            if (interactionValue == empty.a()) {
                interactionValue = InteractionSourceKt.MutableInteractionSource();
                startedComposer.Z(interactionValue);
            }
            MutableInteractionSource interactionSource = (MutableInteractionSource) interactionValue;
            // Thumb position animates between -1 (off) and 1 (on) and is used as horizontal bias
            State thumbPosition = AnimateAsStateKt.animateFloatAsState(checked ? 1.0F : -1.0F, null, 0.0F, null, null,
                    startedComposer, 0, 30);
            // The derived alignment is built once in the same way; it re-reads thumbPosition
            // itself, so it never needs rebuilding when checked flips.
            Object alignmentValue = startedComposer.j0();
            if (alignmentValue == empty.a()) {
                alignmentValue = SnapshotStateKt.derivedStateOf(() -> offset$lambda$9(thumbPosition));
                startedComposer.Z(alignmentValue);
            }
            State thumbAlignment = (State) alignmentValue;
            // Repacks three slots into the layout the color calls take: enabled (bits 10 to 12)
            // moves to bits 1 to 3, checked (bits 1 to 3) moves to bits 4 to 6, and colors (bits
            // 13 to 15) moves to bits 7 to 9.
            int colorsChanged = dirty >> 9 & 0xe | dirty << 3 & 0x70 | dirty >> 6 & 0x380;
            State<Color> thumbColorState = currentColors.a(enabled, checked, startedComposer, colorsChanged);
            State<Color> trackColorState = currentColors.b(enabled, checked, startedComposer, colorsChanged);
            float two = 2;
            // The size value is trackWidth plus twice thumbRadius; with defaults that is 36 + 2 ×
            // 1 = 38.
            Modifier sizedModifier = SizeKt.B(currentModifier, Dp.i(trackWidth + Dp.i(thumbRadius * two)));
            // The toggle lambda captures checked and the callback, so it is rebuilt when either
            // slot reads as different (32 for the callback, 4 for checked). With the previews' 48
            // in the callback slot, only a checked change forces a rebuild.
            int invalid = ((dirty & 0x70) == 32 ? 1 : 0) | ((dirty & 0xe) == 4 ? 1 : 0);
            Object toggleValue = startedComposer.j0();
            if (invalid != 0 || toggleValue == empty.a()) {
                toggleValue = (Function0<Unit>) () -> notifyToggle$lambda$5$lambda$4$lambda$3(onCheckedChange, checked);
                startedComposer.Z(toggleValue);
            }
            // The same interaction source and enabled flag go into the click modifier along with
            // the toggle lambda.
            Modifier clickableModifier = ClickableKt.n(sizedModifier, interactionSource, null, enabled, null, null,
                    (Function0) toggleValue, 24, null);
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.i(), false);
            // The outer box's measure policy, composition locals, key hash and composed modifier
            // are gathered here and written to its layout node through Updater just below.
            int keyHash = Long.hashCode(ComposablesKt.l(startedComposer, 0));
            CompositionLocalMap localMap = startedComposer.l();
            Modifier materialized = ComposedModifierKt.n(startedComposer, clickableModifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            Function0<ComposeUiNode> factory = node.b();
            if (startedComposer.T() == null) {
                ComposablesKt.r();
            }
            startedComposer.r();
            if (startedComposer.Q()) {
                startedComposer.r0(factory);
            } else {
                startedComposer.m();
            }
            Composer updater = Updater.d(startedComposer);
            Updater.o(updater, measurePolicy, node.f());
            Updater.o(updater, localMap, node.h());
            Updater.i(updater, keyHash, node.c());
            Updater.l(updater, node.a());
            Updater.o(updater, materialized, node.g());
            BoxScopeInstance boxScope = BoxScopeInstance.INSTANCE;
            Modifier.Companion companion = Modifier.Companion;
            // The track takes trackHeight and a padding value of 2 on both axes. Its background
            // uses the animated track color, clipped by a rounded shape whose percent defaults to
            // 50, which gives fully round ends.
            Modifier trackModifier = SizeKt.i(SizeKt.h(companion, 0.0F, 1, null), trackHeight);
            float verticalPadding = Dp.i(two);
            BoxKt.Box(BackgroundKt.c(PaddingKt.s(trackModifier, Dp.i(two), verticalPadding), trackColor(trackColorState),
                    RoundedCornerShapeKt.RoundedCornerShape(trackRoundedCornerPercent)), startedComposer, 0);
            // The thumb box gets thumbRadius as padding, matching the two thumbRadius widths added
            // to the outer size.
            Modifier thumbBoxModifier = SizeKt.h(PaddingKt.r(companion, thumbRadius), 0.0F, 1, null);
            // The measure policy aligns the thumb with the current BiasAlignment. As thumbPosition
            // moves from -1 to 1, the bias moves from the start edge to the end edge, and this
            // block recomposes as the state changes.
            MeasurePolicy thumbMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(currentOffset(thumbAlignment), false);
            int thumbKeyHash = Long.hashCode(ComposablesKt.l(startedComposer, 0));
            CompositionLocalMap thumbLocalMap = startedComposer.l();
            Modifier thumbMaterialized = ComposedModifierKt.n(startedComposer, thumbBoxModifier);
            Function0<ComposeUiNode> thumbFactory = node.b();
            if (startedComposer.T() == null) {
                ComposablesKt.r();
            }
            startedComposer.r();
            if (startedComposer.Q()) {
                startedComposer.r0(thumbFactory);
            } else {
                startedComposer.m();
            }
            Composer thumbUpdater = Updater.d(startedComposer);
            Updater.o(thumbUpdater, thumbMeasurePolicy, node.f());
            Updater.o(thumbUpdater, thumbLocalMap, node.h());
            Updater.i(thumbUpdater, thumbKeyHash, node.c());
            Updater.l(thumbUpdater, node.a());
            Updater.o(thumbUpdater, thumbMaterialized, node.g());
            // The painter and the content description ("ON" or "OFF") both follow checked.
            // trackHeight, a value of 2 for the shadow, the thumb color and trackPadding feed the
            // thumb's modifier chain, and the tint comes from the app theme's icon tint.
            IconKt.d(checked ? checkedIcon : uncheckedIcon, checked ? "ON" : "OFF",
                    PaddingKt.r(BackgroundKt.c(ShadowKt.h(SizeKt.w(companion, trackHeight), Dp.i(two),
                            RoundedCornerShapeKt.k(), false, 0L, 0L, 28, null), thumbColor(thumbColorState),
                            RoundedCornerShapeKt.k()), trackPadding),
                    AppTheme.INSTANCE.getColors(startedComposer, 6).getIconTint(), startedComposer, Painter.g, 0);
            startedComposer.p();
            startedComposer.p();
            if (ComposerKt.H()) {
                ComposerKt.Q();
            }
        } else {
            // On the skip path the passed icons are kept as they are, so the restart lambda below
            // captures what the caller gave.
            startedComposer.v();
            checkedIcon = checkedThumbIcon;
            uncheckedIcon = uncheckedThumbIcon;
        }
        // The restart lambda captures the resolved values, not the raw ones, and passes changed
        // with bit 0 set. On the next run the branch that keeps passed values for defaulted
        // parameters is taken, unless z() returns true.
        ScopeUpdateScope scope = startedComposer.U();
        if (scope != null) {
            Modifier finalModifier = currentModifier;
            boolean finalEnabled = enabled;
            SwitchColors finalColors = currentColors;
            Painter finalCheckedIcon = checkedIcon;
            Painter finalUncheckedIcon = uncheckedIcon;
            float finalThumbRadius = thumbRadius;
            float finalTrackWidth = trackWidth;
            int finalCornerPercent = trackRoundedCornerPercent;
            float finalTrackPadding = trackPadding;
            float finalTrackHeight = trackHeight;
            scope.updateScope((recomposer, flags) -> IconSwitch$lambda$6(checked, onCheckedChange, finalModifier,
                    finalEnabled, finalColors, finalCheckedIcon, finalUncheckedIcon, finalThumbRadius, finalTrackWidth,
                    finalCornerPercent, finalTrackPadding, finalTrackHeight, changed, changed1, defaults, recomposer,
                    (int) flags));
        }
    }

    /**
     * Preview of the switch starting off, drawn with every defaultable parameter left to
     * IconSwitch.
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @h1.e_2
    public static final void IconSwitchPreviewOff(@Nullable Composer composer, int changed) {
        Composer startedComposer = composer.startRestartGroup(-914182087);
        if (startedComposer.shouldExecute(changed != 0, changed & 1)) {
            if (ComposerKt.H()) {
                ComposerKt.traceEventStart(-914182087, changed, -1,
                        "org.lansaza.lib.theme.widgets.IconSwitchPreviewOff (IconSwitch.kt:125)");
            }
            Object stateValue = startedComposer.j0();
            Composer.Companion empty = Composer.Companion;
            if (stateValue == empty.a()) {
                // The Boolean state starts at FALSE and is created once, then read back on later
                // compositions.
                stateValue = SnapshotStateKt.l(Boolean.FALSE, null, 2, null);
                startedComposer.Z(stateValue);
            }
            MutableState checkedState = (MutableState) stateValue;
            boolean isChecked = (Boolean) checkedState.getValue();
            Object onChangeValue = startedComposer.j0();
            if (onChangeValue == empty.a()) {
                // The callback writes the requested value into the state, so a tap turns false
                // into true and the switch recomposes with the new value.
                onChangeValue = (Function1<Boolean, Unit>) value -> IconSwitchPreviewOff$lambda$2$lambda$1(checkedState,
                        (boolean) value);
                startedComposer.Z(onChangeValue);
            }
            // 4092 sets every defaults bit from modifier through trackHeight, so the null and zero
            // arguments are all replaced. The 48 marks the callback slot as known.
            IconSwitch(isChecked, (Function1) onChangeValue, null, false, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                    startedComposer, 48, 0, 4092);
            if (ComposerKt.H()) {
                ComposerKt.Q();
            }
        } else {
            startedComposer.v();
        }
        ScopeUpdateScope scope = startedComposer.U();
        if (scope != null) {
            scope.updateScope((recomposer, flags) -> IconSwitchPreviewOff$lambda$3(changed, recomposer, (int) flags));
        }
    }

    /**
     * Stores the value requested by IconSwitch into the preview's state.
     */
    private static final Unit IconSwitchPreviewOff$lambda$2$lambda$1(MutableState $checkedState$delegate, boolean pref) {
        $checkedState$delegate.setValue(pref);
        return Unit.a;
    }

    /**
     * Re-runs the preview with bit 0 of changed set, as a restart.
     */
    private static final Unit IconSwitchPreviewOff$lambda$3(int $changed, Composer it, int i) {
        IconSwitchPreviewOff(it, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.a;
    }

    /**
     * Preview of the switch starting on, wrapped in AppThemeKt.AppTheme with the switch placed
     * inside a box in the theme's content.
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @h1.e_2
    public static final void IconSwitchPreviewOn(@Nullable Composer composer, int changed) {
        Composer startedComposer = composer.startRestartGroup(231423587);
        if (startedComposer.shouldExecute(changed != 0, changed & 1)) {
            if (ComposerKt.H()) {
                ComposerKt.traceEventStart(231423587, changed, -1,
                        "org.lansaza.lib.theme.widgets.IconSwitchPreviewOn (IconSwitch.kt:110)");
            }
            Object stateValue = startedComposer.j0();
            if (stateValue == Composer.Companion.a()) {
                // Same pattern as the off preview, but the state starts at TRUE.
                stateValue = SnapshotStateKt.l(Boolean.TRUE, null, 2, null);
                startedComposer.Z(stateValue);
            }
            MutableState checkedState = (MutableState) stateValue;
            // The content lambda is remembered and captures checkedState, so the same state object
            // is read each time the theme content runs.
            AppThemeKt.AppTheme(null, null, null, null, null, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-1996103970, true,
                            (Function2<Composer, Integer, Unit>) (content, flags) -> IconSwitchPreviewOn$lambda$1(
                                    checkedState, content, (int) flags),
                            startedComposer, 54),
                    startedComposer, 1572864, 63);
            if (ComposerKt.H()) {
                ComposerKt.Q();
            }
        } else {
            startedComposer.v();
        }
        ScopeUpdateScope scope = startedComposer.U();
        if (scope != null) {
            scope.updateScope((recomposer, flags) -> IconSwitchPreviewOn$lambda$2(changed, recomposer, (int) flags));
        }
    }

    /**
     * Content of the on preview: emits a box node, then reads the state and draws IconSwitch with
     * the same default mask as the off preview.
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private static final Unit IconSwitchPreviewOn$lambda$1(MutableState $checkedState$delegate, Composer composer,
            int changed) {
        // Bits 0 and 1 of changed equal to 2 with no restart bit means nothing changed, so the box
        // is skipped.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.H()) {
                ComposerKt.traceEventStart(-1996103970, changed, -1,
                        "org.lansaza.lib.theme.widgets.IconSwitchPreviewOn.<anonymous> (IconSwitch.kt:113)");
            }
            Modifier.Companion companion = Modifier.Companion;
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.C(), false);
            int keyHash = Long.hashCode(ComposablesKt.l(composer, 0));
            CompositionLocalMap localMap = composer.l();
            Modifier materialized = ComposedModifierKt.n(composer, companion);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            Function0<ComposeUiNode> factory = node.b();
            if (composer.T() == null) {
                ComposablesKt.r();
            }
            composer.r();
            if (composer.Q()) {
                composer.r0(factory);
            } else {
                composer.m();
            }
            Composer updater = Updater.d(composer);
            Updater.o(updater, measurePolicy, node.f());
            Updater.o(updater, localMap, node.h());
            Updater.i(updater, keyHash, node.c());
            Updater.l(updater, node.a());
            Updater.o(updater, materialized, node.g());
            BoxScopeInstance boxScope = BoxScopeInstance.INSTANCE;
            boolean isChecked = (Boolean) $checkedState$delegate.getValue();
            Object onChangeValue = composer.j0();
            if (onChangeValue == Composer.Companion.a()) {
                // The callback is made once and writes the tapped value back into the captured
                // state.
                onChangeValue = (Function1<Boolean, Unit>) value -> IconSwitchPreviewOn$lambda$1$lambda$0(
                        $checkedState$delegate, (boolean) value);
                composer.Z(onChangeValue);
            }
            IconSwitch(isChecked, (Function1) onChangeValue, null, false, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                    composer, 48, 0, 4092);
            composer.p();
            if (ComposerKt.H()) {
                ComposerKt.Q();
            }
        } else {
            composer.v();
        }
        return Unit.a;
    }

    /**
     * Stores the value requested by IconSwitch into the on preview's state.
     */
    private static final Unit IconSwitchPreviewOn$lambda$1$lambda$0(MutableState $checkedState$delegate, boolean pref) {
        $checkedState$delegate.setValue(pref);
        return Unit.a;
    }

    /**
     * Restart entry for the on preview, again setting bit 0 of changed.
     */
    private static final Unit IconSwitchPreviewOn$lambda$2(int $changed, Composer it, int i) {
        IconSwitchPreviewOn(it, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.a;
    }

    /**
     * Reads the animated position; the derived alignment calls this, so it is re-evaluated as the
     * animation advances.
     */
    private static final float currentOffset$lambda$8$lambda$7(State<Float> $thumbPosition$delegate) {
        return ((Number) $thumbPosition$delegate.getValue()).floatValue();
    }

    /**
     * Builds a BiasAlignment with the animated value as horizontal bias and 0 as vertical bias. A
     * value of 0 midway through the animation centres the thumb.
     */
    private static final BiasAlignment offset$lambda$9(State thumbOffset$delegate) {
        return new BiasAlignment(currentOffset$lambda$8$lambda$7(thumbOffset$delegate), 0.0F);
    }

    /**
     * Reads the derived alignment, so the caller recomposes when the bias changes.
     */
    private static final BiasAlignment currentOffset(State<BiasAlignment> state) {
        return state.getValue();
    }

    /**
     * Reads the thumb color state and returns the long from its M() call, which the background
     * call takes.
     */
    private static final long thumbColor(State<Color> state) {
        return state.getValue().M();
    }

    /**
     * Same as thumbColor but for the track color state.
     */
    private static final long trackColor(State<Color> state) {
        return state.getValue().M();
    }

    /**
     * A null callback makes a click do nothing. Otherwise the callback gets the negation of the
     * captured checked value; for example, checked true sends false.
     */
    private static final Unit notifyToggle$lambda$5$lambda$4$lambda$3(Function1 $onCheckedChange, boolean $checked) {
        if ($onCheckedChange != null) {
            $onCheckedChange.invoke(!$checked);
        }
        return Unit.a;
    }

    /**
     * Restart body for IconSwitch. Only the first changed word gets bit 0, because that is the
     * word the skip test and the default branch read for it. defaults is passed unchanged.
     */
    private static final Unit IconSwitch$lambda$6(boolean $checked, Function1 $onCheckedChange, Modifier modifier,
            boolean enabled, SwitchColors colors, Painter checkedThumbIcon, Painter uncheckedThumbIcon,
            float thumbRadius, float trackWidth, int trackRoundedCornerPercent, float trackPadding, float trackHeight,
            int $changed, int $changed1, int $default, Composer it, int i) {
        IconSwitch($checked, $onCheckedChange, modifier, enabled, colors, checkedThumbIcon, uncheckedThumbIcon,
                thumbRadius, trackWidth, trackRoundedCornerPercent, trackPadding, trackHeight, it,
                RecomposeScopeImplKt.updateChangedFlags($changed | 1), RecomposeScopeImplKt.updateChangedFlags($changed1),
                $default);
        return Unit.a;
    }
}
