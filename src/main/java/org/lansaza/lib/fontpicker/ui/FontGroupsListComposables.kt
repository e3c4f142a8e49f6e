/*
 * Holds nine lambdas, each built once when the object is initialised by passing a fixed int key,
 * false and a body to a0_2.c, then casting the result to a composable function type. Each key
 * equals the trace key used by the private function that the body calls. Each private function
 * checks composer.shouldExecute, brackets its work with traceEventStart and traceEventEnd while
 * tracing is on, and otherwise calls skipToGroupEnd. Most bodies render a font picker composable
 * with preview fonts from FontRepository2, an empty list or FontSettingsStore defaults. Their
 * no-op callbacks are kept in the composer's remembered slots, so recompositions reuse one
 * instance.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.c8_2
import androidx.compose.foundation.layout.na_2
import androidx.compose.foundation.layout.va_2
import androidx.compose.foundation.layout.wb_2
import androidx.compose.material.dk
import androidx.compose.material.gq
import androidx.compose.material.xb_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.a0_2
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.y_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.b0_2
import org.lansaza.lib.fontpicker.data.FontRepository2
import org.lansaza.lib.fontpicker.data.FontSettingsStore
import org.lansaza.lib.fontpicker.model.FontEntry
import org.lansaza.lib.fontpicker.provider.StubFontProvider
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHost
import org.lansaza.lib.theme.widgets.ListFilterBox
import c1.e_2
import c1.i_2
import resources.R

/**
 * Cached composable lambdas used by the font groups list UI and its previews.
 */
object FontGroupsListComposables {
    /**
     * Unlike the other fields, this one takes a dk value as its first parameter and hands it
     * straight to drawTopBar, so callers must supply it along with the Composer and the Int mask.
     */
    val topBarContent: (dk, Composer, Int) -> Unit = a0_2.c(
        -2117111338,
        false
    ) { it: dk, composer: Composer, changed: Int ->
        drawTopBar(
            it,
            composer,
            changed
        )
    } as (dk, Composer, Int) -> Unit
    /**
     * Each field from here to previewTextContent takes only a Composer and an Int and forwards
     * both unchanged to one private function. The number given to a0_2.c is the same number that
     * function passes to traceEventStart.
     */
    val labelContent: (Composer, Int) -> Unit = a0_2.c(-1882128235, false) { composer: Composer, changed: Int -> drawEditorFontLabel(composer, changed) } as (Composer, Int) -> Unit
    val chevronContent: (Composer, Int) -> Unit = a0_2.c(19674564, false) { composer: Composer, changed: Int -> drawChevronIcon(composer, changed) } as (Composer, Int) -> Unit
    /**
     * groupsPanelContent and groupListContent reach the same scaffold call. They differ only in
     * the fonts list: preview fonts here, and an empty list in the next field.
     */
    val groupsPanelContent: (Composer, Int) -> Unit = a0_2.c(1603721428, false) { composer: Composer, changed: Int -> drawGroupsPanel(composer, changed) } as (Composer, Int) -> Unit
    val groupListContent: (Composer, Int) -> Unit = a0_2.c(749791664, false) { composer: Composer, changed: Int -> drawFontGroupList(composer, changed) } as (Composer, Int) -> Unit
    val boxTitleContent: (Composer, Int) -> Unit = a0_2.c(-1884194885, false) { composer: Composer, changed: Int -> drawBoxTitle(composer, changed) } as (Composer, Int) -> Unit
    /**
     * Reaches the filter bottom sheet rather than a list, seeded with the query from the default
     * settings.
     */
    val dropdownContent: (Composer, Int) -> Unit = a0_2.c(-1550930972, false) { composer: Composer, changed: Int -> drawFontDropdown(composer, changed) } as (Composer, Int) -> Unit
    val fontListPreviewContent: (Composer, Int) -> Unit = a0_2.c(789582078, false) { composer: Composer, changed: Int -> drawFontListPreview(composer, changed) } as (Composer, Int) -> Unit
    val previewTextContent: (Composer, Int) -> Unit = a0_2.c(2130204235, false) { composer: Composer, changed: Int -> drawPreviewText(composer, changed) } as (Composer, Int) -> Unit

    /**
     * Renders ListFilterBox with the fixed strings "BoxTitle" and "Value", false for its boolean
     * argument and a remembered no-op click handler.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawBoxTitle(
        composer: Composer,
        changed: Int
    ) {
        // The first argument is false only when the two lowest bits of changed equal 2. For
        // example, changed = 2 gives 2 and 3 = 2, so the body is skipped, while changed = 0, 1 or
        // 3 runs it. The second argument is the lowest bit alone.
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1884194885,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$-1884194885.<anonymous> (FontGroupsListUI.kt:798)"
                )
            }
            // Remembered no-op click handler
            var onClick = composer.rememberedValue()
            // rememberedValue returns Composer.Empty only while this slot holds nothing. The
            // lambda is therefore created and stored on the first pass, and the same instance
            // comes back on every later recomposition.
            if (onClick === Composer.Empty) {
                onClick = { }
                composer.updateRememberedValue(onClick)
            }
            ListFilterBox(
                Modifier,
                "BoxTitle",
                "Value",
                false,
                onClick as () -> Unit,
                composer,
                28086,
                0
            )
            // traceEventEnd has its own isTraceInProgress guard, so an end event is emitted only
            // if tracing is still active when the body finishes.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Builds FontPickerOptions with an empty fonts list, so the scaffold is exercised with nothing
     * to show. The five nulls fill the parameters between the options and the selection callback.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawFontGroupList(
        composer: Composer,
        changed: Int
    ) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    749791664,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$749791664.<anonymous> (FontGroupsListUI.kt:760)"
                )
            }
            val options = FontPickerOptions(fonts = emptyList())
            // The selection lambda ignores its FontGroupSelection argument. Storing it through
            // updateRememberedValue keeps the scaffold from receiving a new function object on
            // each recomposition.
            var onSelection = composer.rememberedValue()
            if (onSelection === Composer.Empty) {
                onSelection = { _: FontGroupSelection -> }
                composer.updateRememberedValue(onSelection)
            }
            // Arguments are positional: the options, five nulls, the callback, the composer, then
            // two ints. Reordering the scaffold's parameters would misplace every one of them.
            FontGroupsListScaffold(
                options,
                null,
                null,
                null,
                null,
                null,
                onSelection as (FontGroupSelection) -> Unit,
                composer,
                FontPickerOptions.STABLE_FLAG or 0x180000,
                62
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Makes the same scaffold call with the same flags as drawFontGroupList, but the options carry
     * FontRepository2.previewFonts(), so the list is filled with sample entries.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawGroupsPanel(
        composer: Composer,
        changed: Int
    ) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1603721428,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$1603721428.<anonymous> (FontGroupsListUI.kt:745)"
                )
            }
            // previewFonts() is called on every pass that executes and is not remembered, so each
            // such pass builds a new FontPickerOptions.
            val options = FontPickerOptions(fonts = FontRepository2.previewFonts())
            var onSelection = composer.rememberedValue()
            if (onSelection === Composer.Empty) {
                onSelection = { _: FontGroupSelection -> }
                composer.updateRememberedValue(onSelection)
            }
            FontGroupsListScaffold(
                options,
                null,
                null,
                null,
                null,
                null,
                onSelection as (FontGroupSelection) -> Unit,
                composer,
                FontPickerOptions.STABLE_FLAG or 0x180000,
                62
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Passes R.string.editor_settings_text_font through i_2.d and hands the result, with
     * KustomTheme's titleStyle, to gq.o. No callback is remembered here.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawEditorFontLabel(
        composer: Composer,
        changed: Int
    ) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1882128235,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$-1882128235.<anonymous> (FontGroupsListUI.kt:320)"
                )
            }
            // Only the first and seventeenth arguments carry real values; all others before the
            // composer are null, zero or false.
            gq.o(
                i_2.d(R.string.editor_settings_text_font, composer, 0),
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
                KustomTheme.typography(composer, 6).titleStyle(),
                composer,
                0,
                0,
                65534
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Unlike the other functions, this one derives a dirty mask from changed and its dk argument
     * before deciding whether to run, and forwards that argument to AppSnackbarHost.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawTopBar(
        it: dk,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When changed has neither bit of 6 set, composer.changed(it) decides: a changed value
        // adds 4 and an unchanged one adds 2. For example, changed = 0 with it unchanged gives
        // dirty = 2.
        if (dirty and 6 == 0) {
            dirty = dirty or if (composer.changed(it)) 4 else 2
        }
        // The first argument is false only when dirty and 19 equals 18. From the example above,
        // dirty = 2 gives 2 and 19 = 2, so the body runs, while dirty = 18 gives 18 and the body
        // is skipped.
        if (composer.shouldExecute(dirty and 19 != 18, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2117111338,
                    dirty,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$-2117111338.<anonymous> (FontGroupsListUI.kt:253)"
                )
            }
            // it is passed first, and dirty and 14 keeps only the bits 2, 4 and 8 for the callee.
            // The modifier comes from c8_2.q applied to Modifier and the value va_2.h derives from
            // wb_2.F(na_2.a).
            AppSnackbarHost(
                it,
                c8_2.q(
                    Modifier, va_2.h(wb_2.F(na_2.a, composer, 6), composer, 0)
                ),
                null,
                composer,
                dirty and 14,
                4
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Unlike the other functions, this one carries no y_2 annotation. It feeds the bottom sheet
     * the preview fonts and the query from FontSettingsStore.defaultSettings().query(), which is
     * read again on each executed pass.
     */
    @Composable
    private fun drawFontDropdown(
        composer: Composer,
        changed: Int
    ) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1550930972,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$-1550930972.<anonymous> (FontGroupsListUI.kt:816)"
                )
            }
            val options = FontPickerOptions(fonts = FontRepository2.previewFonts())
            val query = FontSettingsStore.defaultSettings().query()
            var onQueryChange = composer.rememberedValue()
            // The query-change lambda discards its FontSearchQuery, so nothing in this function
            // updates the query value passed in.
            if (onQueryChange === Composer.Empty) {
                onQueryChange = { _: FontSearchQuery -> }
                composer.updateRememberedValue(onQueryChange)
            }
            FontGroupsFilterBottomSheet(
                options,
                query,
                onQueryChange as (FontSearchQuery) -> Unit,
                composer,
                FontPickerOptions.STABLE_FLAG or 0x180
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Passes a fixed sample sentence, the preview fonts and a newly built StubFontProvider to
     * FontGroupsUIListPublic, with nulls for the two parameters before the callback.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawFontListPreview(
        composer: Composer,
        changed: Int
    ) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    789582078,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$789582078.<anonymous> (FontGroupsListUI.kt:830)"
                )
            }
            val fonts: List<FontEntry> = FontRepository2.previewFonts()
            // StubFontProvider() is constructed on every executed pass rather than remembered, so
            // the list receives a new provider object each time this body runs.
            val provider = StubFontProvider()
            var onSelection = composer.rememberedValue()
            if (onSelection === Composer.Empty) {
                onSelection = { _: FontGroupSelection -> }
                composer.updateRememberedValue(onSelection)
            }
            // The mask is StubFontProvider.STABLE_FLAG shifted left 6 bits and or-ed with 0x30006.
            // For example, a flag of 1 gives 64 or 0x30006 = 0x30046.
            FontGroupsUIListPublic(
                "A brown quick fox jumps over the lazy dog",
                fonts,
                provider,
                null,
                null,
                onSelection as (FontGroupSelection) -> Unit,
                composer,
                StubFontProvider.STABLE_FLAG.shl(6).or(0x30006),
                24
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Passes R.drawable.ic_chevron through e_2.c and R.string.font_variants through i_2.d. These
     * go to xb_2.d together with a modifier from b0_2.a with 180.0F and KustomTheme's iconTint
     * colour.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawChevronIcon(
        composer: Composer,
        changed: Int
    ) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    19674564,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$19674564.<anonymous> (FontGroupsListUI.kt:697)"
                )
            }
            // The mask ors androidx.compose.ui.graphics.painter.e_2.g with 0x180. The fully
            // qualified name keeps this e_2 apart from the c1.e_2 imported above.
            xb_2.d(
                e_2.c(R.drawable.ic_chevron, composer, 0),
                i_2.d(R.string.font_variants, composer, 0),
                b0_2.a(
                    Modifier,
                    180.0F
                ),
                KustomTheme.colors(composer, 6).iconTint(),
                composer,
                androidx.compose.ui.graphics.painter.e_2.g or 0x180,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Shows the variants of a single group, the first preview font entry, with the same sample
     * sentence and a new StubFontProvider.
     */
    @Composable
    @y_2(applier = "androidx.compose.ui.UiComposable")
    private fun drawPreviewText(composer: Composer, changed: Int) {
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2130204235,
                    changed,
                    -1,
                    "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda$2130204235.<anonymous> (FontGroupsListUI.kt:843)"
                )
            }
            // first() throws NoSuchElementException when previewFonts() is empty, so this body
            // needs at least one preview entry.
            val group: FontEntry = FontRepository2.previewFonts().first()
            val provider = StubFontProvider()
            var onSelectionChange = composer.rememberedValue()
            if (onSelectionChange === Composer.Empty) {
                onSelectionChange = { _: FontGroupSelection -> }
                composer.updateRememberedValue(onSelectionChange)
            }
            // The mask combines FontEntry.STABLE_FLAG shifted left 3 bits and
            // StubFontProvider.STABLE_FLAG shifted left 6 bits with 0x6006. With both flags at 1,
            // that is 8 or 64 or 0x6006 = 0x604E.
            FontGroupVariantsList(
                "A brown quick fox jumps over the lazy dog",
                group,
                provider,
                null,
                onSelectionChange as (FontGroupSelection) -> Unit,
                composer,
                FontEntry.STABLE_FLAG.shl(3).or(0x6006).or(StubFontProvider.STABLE_FLAG.shl(6)),
                8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
