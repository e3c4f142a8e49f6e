/*
 * Holds six composable lambdas as fields of one object, each built once through a0_2.c with its
 * own integer key, so every caller shares a single instance of each. One takes a top-bar scope and
 * forwards it to ck.r, and one draws the localized icon title in the theme's title style. The
 * other four render the loading view, an error view with a fixed message and an empty retry
 * callback, the first IconData entry, and a settings panel with two toggles. Every lambda has the
 * same shape: a check on the changed bits through composer.i, then a body bracketed by u0_2.R and
 * u0_2.Q only while u0_2.H() is true, and otherwise a call to composer.v().
 */
package org.lansaza.lib.iconpicker.icon.ui

import androidx.compose.material.Text
import androidx.compose.material.ck
import androidx.compose.material.dk
import androidx.compose.runtime.i0_2
import androidx.compose.runtime.internal.a0_2
import androidx.compose.runtime.u0_2
import iconview.IconDataView
import localization.localizedString
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.iconpicker.icon.data.IconPickerDataSources
import org.lansaza.lib.theme.AppTheme
import resources.R
import unnamed.ToggleableSetting

object IconPickerUIComposableSingletons {
    /**
     * The incoming changed bits are copied into dirty, so bits can be added for topBarScope
     * without altering changed.
     */
    val topBarContent: Function3<dk, i0_2, Int, Unit> =
        a0_2.c(
            1657072477,
            false,
        ) { topBarScope: dk, composer: i0_2, changed: Int ->
            var dirty = changed
            // topBarScope is checked only when neither bit 2 nor bit 4 is set yet: bit 4 is added
            // if composer.E(topBarScope) returns true and bit 2 otherwise, so changed 0 with E
            // returning true gives dirty 4.
            if ((dirty and 6) == 0) {
                dirty = dirty or if (composer.E(topBarScope)) 4 else 2
            }
            // Masking with 0x13 keeps bits 1, 2 and 16, and the first argument is false only when
            // exactly bits 2 and 16 remain: dirty 18 passes false, while dirty 4 passes true
            // because 4 and 0x13 is 0.
            if (composer.i(
                    (dirty and 0x13) != 18,
                    dirty and 1,
                )
            ) {
                // R before the body and Q after it are both gated by the same H() check, so they
                // always come in pairs; the first argument to R repeats the key given to a0_2.c.
                if (u0_2.H()) {
                    u0_2.R(
                        1657072477,
                        dirty,
                        -1,
                        "org.lansaza.lib.iconpicker.icon.ui.ComposableSingletons\$IconPickerUIKt.lambda\$1657072477.<anonymous> (IconPickerUI.kt:158)",
                    )
                }
                // Masking dirty with 0xe keeps only bits 1 to 3, so ck.r receives just the
                // topBarScope bits worked out above, for example 4 from dirty 4.
                ck.r(topBarScope, null, null, composer, dirty and 0xe, 6)
                if (u0_2.H()) {
                    u0_2.Q()
                }
            } else {
                // This branch runs when composer.i returns false, and the body, including ck.r, is
                // not run on that pass.
                composer.v()
            }
        }

    /**
     * The lambdas without a scope test (changed and 3) != 2 instead: changed 2 passes false, while
     * 0, 1 or 3 pass true.
     */
    val titleText: Function2<i0_2, Int, Unit> =
        a0_2.c(
            -1744058760,
            false,
        ) { composer: i0_2, changed: Int ->
            if (composer.i(
                    (changed and 3) != 2,
                    changed and 1,
                )
            ) {
                if (u0_2.H()) {
                    u0_2.R(
                        -1744058760,
                        changed,
                        -1,
                        "org.lansaza.lib.iconpicker.icon.ui.ComposableSingletons\$IconPickerUIKt.lambda\$-1744058760.<anonymous> (IconPickerUI.kt:359)",
                    )
                }
                // The title string comes from localizedString with the current composer, and its
                // style is the theme's titleStyle; every other position holds null, zero or false.
                Text(
                    localizedString(R.string.editor_settings_fonticon_icon, composer, 0),
                    null,
                    0L,
                    0L,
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
                    AppTheme.getTypography(composer, AppTheme.stabilityFlags).titleStyle,
                    composer,
                    0,
                    0,
                    65534,
                )
                if (u0_2.H()) {
                    u0_2.Q()
                }
            } else {
                composer.v()
            }
        }

    val loadingPreview: Function2<i0_2, Int, Unit> =
        a0_2.c(
            76741829,
            false,
        ) { composer: i0_2, changed: Int ->
            if (composer.i(
                    (changed and 3) != 2,
                    changed and 1,
                )
            ) {
                if (u0_2.H()) {
                    u0_2.R(
                        76741829,
                        changed,
                        -1,
                        "org.lansaza.lib.iconpicker.icon.ui.ComposableSingletons\$IconPickerUIKt.lambda\$76741829.<anonymous> (IconPickerUI.kt:448)",
                    )
                }
                // Renders IconPickerLoading with no arguments besides the composer and 0.
                IconPickerLoading(composer, 0)
                if (u0_2.H()) {
                    u0_2.Q()
                }
            } else {
                composer.v()
            }
        }

    val errorPreview: Function2<i0_2, Int, Unit> =
        a0_2.c(
            99032593,
            false,
        ) { composer: i0_2, changed: Int ->
            if (composer.i(
                    (changed and 3) != 2,
                    changed and 1,
                )
            ) {
                if (u0_2.H()) {
                    u0_2.R(
                        99032593,
                        changed,
                        -1,
                        "org.lansaza.lib.iconpicker.icon.ui.ComposableSingletons\$IconPickerUIKt.lambda\$99032593.<anonymous> (IconPickerUI.kt:457)",
                    )
                }
                // The retry callback is the value read from composer.j0(). Only when that value
                // equals i0_2.a.a() is a new empty lambda created, handed to Z, and used in its
                // place.
                var onRetry = composer.j0()
                if (onRetry == i0_2.a.a()) {
                    onRetry = {}
                    composer.Z(onRetry)
                }
                // The message is a fixed English literal rather than a localized string, and the
                // retry callback passed here is empty, so it has no effect.
                IconPickerError(
                    "Failed to load icons",
                    null,
                    onRetry as Function0<Unit>,
                    null,
                    composer,
                    390,
                    10,
                )
                if (u0_2.H()) {
                    u0_2.Q()
                }
            } else {
                composer.v()
            }
        }

    val iconPreview: Function2<i0_2, Int, Unit> =
        a0_2.c(
            -1525779017,
            false,
        ) { composer: i0_2, changed: Int ->
            if (composer.i(
                    (changed and 3) != 2,
                    changed and 1,
                )
            ) {
                if (u0_2.H()) {
                    u0_2.R(
                        -1525779017,
                        changed,
                        -1,
                        "org.lansaza.lib.iconpicker.icon.ui.ComposableSingletons\$IconPickerUIKt.lambda\$-1525779017.<anonymous> (IconPickerUI.kt:469)",
                    )
                }
                // Draws the first entry of IconData.all.values; first() throws
                // NoSuchElementException when that collection is empty.
                IconDataView(null, IconData.all.values.first(), 0.0f, composer, 0, 5)
                if (u0_2.H()) {
                    u0_2.Q()
                }
            } else {
                composer.v()
            }
        }

    val settingsPanelPreview: Function2<i0_2, Int, Unit> =
        a0_2.c(
            603476168,
            false,
        ) { composer: i0_2, changed: Int ->
            if (composer.i((changed and 3) != 2, changed and 1)) {
                if (u0_2.H()) {
                    u0_2.R(
                        603476168,
                        changed,
                        -1,
                        "org.lansaza.lib.iconpicker.icon.ui.ComposableSingletons\$IconPickerUIKt.lambda\$603476168.<anonymous> (IconPickerUI.kt:480)",
                    )
                }
                // Builds two toggles from IconPickerDataSources, each with its own string and
                // drawable: show labels, which defaults to true, and compact view, which defaults
                // to false.
                val dataSources = IconPickerDataSources
                val toggleableItems =
                    listOf(
                        ToggleableSetting(
                            booleanSource = dataSources.showLabels.source,
                            text = R.string.icon_picker_settings_show_labels,
                            iconRes = R.drawable.ic_label,
                            defaultValue = true,
                        ),
                        ToggleableSetting(
                            booleanSource = dataSources.compactView.source,
                            text = R.string.icon_picker_settings_compact_view,
                            iconRes = R.drawable.ic_compact_view,
                            defaultValue = false,
                        ),
                    )
                // Follows the same read-or-create steps as the error lambda, here with an empty
                // event handler, so any IconPickerUiEvent sent from the panel is ignored.
                var event = composer.j0()
                if (event == i0_2.a.a()) {
                    event = { _: IconPickerUiEvent -> }
                    composer.Z(event)
                }
                // The flags argument combines ToggleableSetting.stabilityFlags with 384, which
                // sets bits 128 and 256.
                IconPickerSettingsPanel(
                    toggleableItems,
                    null,
                    event as Function1<IconPickerUiEvent, Unit>,
                    composer,
                    ToggleableSetting.stabilityFlags or 384,
                    2,
                )
                if (u0_2.H()) {
                    u0_2.Q()
                }
            } else {
                composer.v()
            }
        }
}
