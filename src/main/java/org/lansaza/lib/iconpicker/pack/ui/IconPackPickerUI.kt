/*
 * Renders a screen for choosing an icon pack from a paged list, with a search box, a row of filter
 * chips and a bottom sheet for picking one filter's value. IconPackPickerUI collects the view
 * model's UI state and paged entries, and its dispatcher turns each PickerEvent into a view-model
 * call, or into a browser intent for OpenUrl. It also restores and saves the scroll position, then
 * hands everything to IconPackPickerUIScaffold. The scaffold reads only IconPackPickerUIState and
 * the paging load state: it opens or hides the sheet, picks a loading, error, empty or list body,
 * and shows pending messages as snackbars one at a time. Leaf composables report clicks only
 * through the eventHandler lambda, using small helpers that wrap them in PickerEvent values, and
 * previews feed the scaffold fixed in-memory PagingData built from the sample packs.
 */
package org.lansaza.lib.iconpicker.pack.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import iconview.IconView
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.iconpicker.pack.data.IconPackEntry
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.AppThemeValues
import org.lansaza.lib.theme.dpToPx
import org.lansaza.lib.theme.widgets.AppBaseIconButton
import org.lansaza.lib.theme.widgets.ListFilter
import org.lansaza.lib.theme.widgets.SearchBox
import resources.R
import unnamed.SingleChoiceBottomSheet

// ─── Preview Data ─────────────────────────────────────────────────────────────

// Sample icon packs used by the previews.
private val iconPacks: Map<String, IconPackEntry> =
    mapOf(
        "mdi" to IconPackEntry(
            info = IconCollection(
                "mdi",
                "Material Design Icons",
                1000,
                emptyList(),
                "Font Icon",
                false,
                source = IconCollectionSource.STORAGE,
            ),
            sampleIcons = IconData.getSampleIcons().values.toList()
        ),
        "fa" to IconPackEntry(
            info = IconCollection(
                "fa",
                "Font Awesome",
                1000,
                emptyList(),
                "Default",
                false,
                source = IconCollectionSource.ICONIFY,
            ),
            sampleIcons = IconData.getSampleIcons().values.toList()
        )
    )

// ─── Top‑Level Composable ──────────────────────────────────────────────────────────

/**
 * Top‑level composable – wires the ViewModel to the UI.
 *
 * @param viewModel The IconPackPickerViewModel.
 * @param sheetState State of the filter options bottom sheet.
 * @param scaffoldState State of the scaffold, used to show snackbar messages.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IconPackPickerUI(
    viewModel: IconPackPickerViewModel,
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
) {
    // -- Collect state and paged data flows --
    val uiState by viewModel.uiState.collectAsState()
    // The resulting LazyPagingItems supplies the loadState and itemCount that the restore effect
    // and the scaffold's body selection read; inside this function the name hides the file-level
    // preview map of the same name.
    val iconPacks = viewModel.pagedIcons.collectAsLazyPagingItems()

    // -- List state for scroll-to-persisted-index behaviour --
    val lazyListState = rememberLazyListState()

    // Captured during composition because the dispatcher lambda is not composable and cannot read
    // LocalContext itself when the OpenUrl branch runs later.
    val context = LocalContext.current

    // -- Event dispatcher (bridges stateless sub-composables back to the VM) --
    val onEvent: (PickerEvent) -> Unit = { event ->
        when (event) {
            is PickerEvent.ErrorDismiss -> viewModel.removeMessage(event.id)
            is PickerEvent.Search -> viewModel.setSearchQuery(event.query)
            is PickerEvent.Back -> viewModel.emitRefreshEvent()
            is PickerEvent.FilterClick -> viewModel.setCollectionFilter(event.id)
            is PickerEvent.FilterSelected -> viewModel.setFilterValue(event.id, event.value)
            is PickerEvent.ImportCollection -> viewModel.importCollection(
                event.source,
                event.collection
            )

            is PickerEvent.OpenUrl -> {
                // The URL is turned into an ACTION_VIEW intent and started from the captured
                // context, so it opens in whatever app the system resolves for that URL.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(event.url))
                // The browsable category limits resolution to activities that declare they can be
                // opened from a web link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                context.startActivity(intent)
            }
        }
    }

    // -- Scroll back to the persisted position once initial load completes --
    var positionRestored by remember { mutableStateOf(false) }
    LaunchedEffect(iconPacks.loadState) {
        // The effect is keyed on loadState, so it runs again on every load-state change, but the
        // position is restored only once. An index of 0 is skipped because the list already starts there.
        if (!positionRestored &&
            iconPacks.loadState.refresh is LoadState.NotLoading &&
            iconPacks.itemCount > 0 &&
            uiState.initialIndex > 0
        ) {
            // requestScrollToItem applies the jump on the next layout pass without suspending or
            // animating. For example, initialIndex 12 and offset 40 put item 12 at the top with 40
            // px of it scrolled out of view.
            lazyListState.requestScrollToItem(uiState.initialIndex, uiState.initialScrollOffset)
            // Setting the flag stops later load-state changes, such as a page being appended, from
            // snapping the list back to the saved position.
            positionRestored = true
        }
    }

    // -- Save scroll position when the composable leaves the composition --
    DisposableEffect(LocalLifecycleOwner.current) {
        // Runs when this effect leaves composition or when the lifecycle owner key changes, so the
        // saved index and offset are those of the last scroll before that moment.
        onDispose {
            viewModel.saveScrollPosition(
                lazyListState.firstVisibleItemIndex,
                lazyListState.firstVisibleItemScrollOffset
            )
        }
    }

    // -- Render the full picker screen --
    IconPackPickerUIScaffold(
        uiState = uiState,
        iconPacks = iconPacks,
        scaffoldState = scaffoldState,
        listState = lazyListState,
        sheetState = sheetState,
        eventHandler = onEvent
    )
}

// ─── Scaffold ────────────────────────────────────────────────────────────────

/**
 * Root scaffold: owns the top app bar, the filter bottom sheet and delegates the list to
 * [IconPackPickerUIContent].
 *
 * Separated from [IconPackPickerUI] so it can be previewed independently and to keep
 * side-effect-free UI rendering isolated from VM wiring.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IconPackPickerUIScaffold(
    uiState: IconPackPickerUIState,
    iconPacks: LazyPagingItems<IconPackEntry>?,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    listState: LazyListState = rememberLazyListState(),
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    eventHandler: (PickerEvent) -> Unit,
) {
    // The whole list is the effect key below, so any change to any filter's options or selection
    // runs the show-or-hide decision again.
    val filterList = uiState.filterState

    // Show the options sheet while a filter offers options, hide it otherwise
    LaunchedEffect(filterList) {
        if (uiState.filterState.any { it.options != null }) {
            // show and hide are launched in the composable's scope rather than awaited inside the
            // effect, so a running animation is not cancelled when the effect restarts on the next
            // filter change.
            coroutineScope.launch { sheetState.show() }
        } else {
            coroutineScope.launch { sheetState.hide() }
        }
    }

    // Notify once the sheet is hidden
    LaunchedEffect(sheetState.currentValue) {
        // This also fires when the screen first appears, because the sheet starts Hidden. It fires
        // again each time the sheet is swiped or closed away, and in IconPackPickerUI the Back
        // event becomes emitRefreshEvent.
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
            coroutineScope.launch { eventHandler(PickerEvent.Back) }
        }
    }

    // The sheet wraps the whole screen. Only the first filter with non-null options is shown, so
    // in the category preview, where all three filters have options, the source filter fills the
    // sheet.
    ModalBottomSheetLayout(
        sheetContent = {
            val selectedFilter = uiState.filterState.firstOrNull { it.options != null }
            if (selectedFilter != null) {
                // The matcher's default is used both to preselect an option when the filter has no
                // selection and to decide whether the chosen option counts as a selection at all.
                val defaultValue = selectedFilter.matcher.defaultValue(LocalContext.current).value
                // Choosing the default value sends null instead of a value. For example, if the
                // default were "alpha" and the user picked "alpha", FilterSelected would carry
                // null and the chip would show the default label without the selected highlight.
                SingleChoiceBottomSheet(
                    title = stringResource(selectedFilter.title),
                    options = selectedFilter.options?.map { it.value to it.label } ?: emptyList(),
                    selectedOption = selectedFilter.selectedValue?.value ?: defaultValue,
                    onModalBottomSheetClosed = { selectedValue: String, selectedLabel: String ->
                        eventHandler(
                            PickerEvent.FilterSelected(
                                selectedFilter.id,
                                if (selectedValue != defaultValue) IconPackPickerUIFilterValue(selectedValue, selectedLabel) else null
                            )
                        )
                    }
                )
            } else {
                // The sheet content must not be empty
                Box(Modifier.defaultMinSize(minHeight = 1.dp))
            }
        },
        sheetState = sheetState,
        sheetShape = AppThemeValues.shapes.card,
        sheetBackgroundColor = AppThemeValues.colors.surface,
    ) {
        // The top bar is padded for the status bar, and the body is padded first for the
        // navigation bar and then by the scaffold's own padding, so the content avoids both system
        // bars and the app bar.
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                IconPackPickerUITopBar(
                    modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                    onEvent = eventHandler
                )
            },
            snackbarHost = { SnackbarHost(it) },
        ) { padding ->
            Box(
                modifier = Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .padding(padding)
                    .fillMaxSize()
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(AppThemeValues.dimens.spacingMedium)
                ) {
                    // Each query the box reports becomes a Search event, which the dispatcher
                    // passes to the view model's setSearchQuery.
                    SearchBox(
                        query = uiState.searchText,
                        modifier = Modifier
                            .padding(top = AppThemeValues.dimens.spacingSmall)
                            .padding(horizontal = AppThemeValues.dimens.screenPadding),
                        onSearch = { eventHandler(PickerEvent.Search(it)) },
                    )

                    Row(
                        modifier = Modifier.padding(horizontal = AppThemeValues.dimens.screenPadding),
                        horizontalArrangement = Arrangement.spacedBy(AppThemeValues.dimens.spacingSmall)
                    ) {
                        // There is one chip per filter, each given weight 1/size, so three filters
                        // each take a third of the row. A chip shows the selected label, or the
                        // matcher's default label when nothing is selected, and is marked as
                        // selected only when selectedValue is non-null.
                        for (s in uiState.filterState) {
                            // Clicking a chip only sends FilterClick with the filter's id. The
                            // sheet opens later, when the state the view model produces gives some
                            // filter non-null options.
                            ListFilter(
                                Modifier
                                    .fillMaxWidth()
                                    .testTag("filter_box_" + s.id)
                                    .weight(1f / uiState.filterState.size),
                                stringResource(s.title),
                                s.selectedValue?.label
                                    ?: s.matcher.defaultValue(LocalContext.current).label,
                                s.selectedValue != null,
                            ) { onFilterItemClick(eventHandler, s) }
                        }
                    }

                    // The order of these checks matters. The UI-state loading flag wins over the
                    // paging state, and a refresh in progress shows the spinner even if items are
                    // already cached. Error is checked before the empty case, so a failed load
                    // never reads as "no results". With null paging items and no loading flag,
                    // nothing is drawn under the filters.
                    if (uiState.isLoadingState) {
                        // Loading is driven by the UI state.
                        IconPackPickerUILoading()
                    } else if (iconPacks?.loadState?.refresh is LoadState.Loading) {
                        // First load is underway and there is nothing to show yet.
                        IconPackPickerUILoading()
                    } else if (iconPacks?.loadState?.refresh is LoadState.Error) {
                        // Load failed.
                        val errorMessage =
                            (iconPacks.loadState.refresh as LoadState.Error).error.localizedMessage
                                ?: "Unknown error"
                        // Retry goes through retryLoad, which asks the paging items to repeat the
                        // load that failed.
                        IconPackPickerUIError(
                            modifier = Modifier.padding(horizontal = AppThemeValues.dimens.screenPadding),
                            errorMessage = errorMessage,
                            onRetry = { retryLoad(iconPacks) })
                    } else if (iconPacks != null && iconPacks.itemCount == 0) {
                        // Load succeeded but the current filter/query returned no results.
                        IconPackPickerUIEmptyList(
                            Modifier.padding(horizontal = AppThemeValues.dimens.screenPadding)
                        )
                    } else if (iconPacks != null && iconPacks.itemCount > 0) {
                        // weight(1f) gives the card only the height left in the Column, which
                        // keeps the lazy list's height bounded so it can scroll.
                        IconPackPickerUIContent(
                            Modifier.weight(1f),
                            iconPacks,
                            listState,
                            eventHandler
                        )
                    }
                }
            }
        }
    }

    // Show the first pending message as a snackbar, then report it as handled
    if (uiState.messages.isNotEmpty()) {
        val context = LocalContext.current
        // Both values are remembered with uiState as the key, so they are recomputed whenever a
        // new state object arrives, and the text is resolved with the current context.
        val message = remember(uiState) { uiState.messages[0] }
        val text = remember(uiState) { message.getText(context) }
        LaunchedEffect(message.id, scaffoldState) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the event
            // below is sent only after that. If the message or scaffoldState changes first, the effect is
            // cancelled and the event is not sent.
            scaffoldState.snackbarHostState.showSnackbar(text)
            // This reaches the view model's removeMessage through the ErrorDismiss branch of the
            // dispatcher, carrying the message id, so the message is marked handled.
            eventHandler(PickerEvent.ErrorDismiss(message.id))
        }
    }
}

// ─── Sub-composables ─────────────────────────────────────────────────────────

@Composable
fun IconPackPickerUIContent(
    modifier: Modifier = Modifier,
    iconPacks: LazyPagingItems<IconPackEntry>,
    listState: LazyListState = rememberLazyListState(),
    eventHandler: (PickerEvent) -> Unit,
) {
    // A card holding an upper-cased header and the lazy list of packs, padded to the screen
    // margins.
    Card(
        modifier = modifier,
        shape = AppThemeValues.shapes.card
    ) {
        Column {
            // Upper-casing with Locale.ROOT keeps the header's casing the same on every device
            // locale; for instance, a Turkish locale would otherwise map i to a dotted capital.
            Text(
                text = stringResource(R.string.editor_settings_fonticon_pack).uppercase(Locale.ROOT),
                modifier = Modifier
                    .padding(AppThemeValues.dimens.spacingMedium)
                    .padding(top = 16.dp),
                style = AppThemeValues.typography.header
            )
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = AppThemeValues.dimens.screenPadding)
                    .testTag("icon_pack_list"),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(AppThemeValues.dimens.spacingSmall)
            ) {
                // The list scope extension below adds one item per paged entry.
                lazyItems(iconPacks, eventHandler)
            }
        }
    }
}


/**
 * Adds itemCount slots. Reading pagedList[index] lets paging load more pages as the list nears its
 * end, and it returns null for entries not yet loaded.
 */
private fun LazyListScope.lazyItems(
    pagedList: LazyPagingItems<IconPackEntry>,
    onClick: (PickerEvent) -> Unit
) {

    items(count = pagedList.itemCount) { index ->
        val pack: IconPackEntry? = pagedList[index]
        // A null entry draws nothing, leaving an empty slot until its page arrives and the item
        // recomposes.
        pack?.let {
            IconPackItem(pack, onClick)
        }
    }
}

@Composable
private fun IconPackItem(item: IconPackEntry, onClick: (PickerEvent) -> Unit) {
    // Tapping a row becomes an ImportCollection event for this pack through onIconPackClick.
    IconPackPickerUIListItem(
        modifier = Modifier.testTag("icon_pack_item"),
        collection = item.info,
        samples = item.sampleIcons
    ) { onIconPackClick(onClick, item) }
}

@Composable
fun IconPackPickerUIEmptyList(modifier: Modifier = Modifier) {
    // The Box fills the available space and centres its content, while the caller's modifier goes
    // to the Text, so the padding from the scaffold applies to the message and not to the Box.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.error_no_results),
            modifier = modifier,
            color = AppThemeValues.colors.secondaryText,
            style = MaterialTheme.typography.h6
        )
    }
}

@Preview(name = "Icon Pack Picker Empty List", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker Empty List (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUIEmptyListPreview() {
    AppTheme {
        IconPackPickerUIEmptyList()
    }
}

@Composable
fun IconPackPickerUIError(
    modifier: Modifier = Modifier,
    errorMessage: String,
    onRetry: () -> Unit,
) {
    // The message and the retry button are stacked and centred across the full width given by the
    // caller.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = errorMessage,
            color = AppThemeValues.colors.error,
            style = MaterialTheme.typography.h6
        )
        Button(
            onClick = { onRetry() },
            modifier = Modifier.padding(top = AppThemeValues.dimens.spacingMedium)
        ) {
            Text("Retry")
        }
    }
}

@Composable
fun IconPackPickerUIListItem(
    modifier: Modifier = Modifier,
    collection: IconCollection,
    samples: List<IconData>,
    onClick: () -> Unit
) {
    // The whole row is clickable, and the Spacer's weight pushes the preview icons to the row's
    // right end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = AppThemeValues.dimens.spacingSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                text = collection.name,
                style = AppThemeValues.typography.title
            )
            Text(
                text = "${collection.count}",
                color = AppThemeValues.colors.accent,
                style = AppThemeValues.typography.body
            )
            // Falls back from the description to the category, and then to a string resource, so
            // the third line is never empty.
            Text(
                text = collection.description ?: collection.category
                ?: stringResource(R.string.sort_default),
                color = AppThemeValues.colors.secondaryText,
                style = AppThemeValues.typography.body
            )
        }
        Spacer(
            Modifier
                .weight(1f)
                .fillMaxWidth()
        )
        IconPackPreviewIcons(icons = samples)
    }
}

@Composable
fun IconPackPickerUILoading() {
    // The spinner is centred in all the space the parent gives it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = AppThemeValues.colors.accent)
    }
}

@Preview(name = "Icon Pack Picker List Item", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker List Item (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUILoadingPreview() {
    AppTheme {
        IconPackPickerUILoading()
    }
}

// ─── Full Screen Preview ──────────────────────────────────────────────────────

@Preview(name = "Icon Pack Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUIPreview() {

    // PagingData.from builds static data that needs no loading, so the refresh state is NotLoading
    // and the scaffold goes straight to the list with the two sample packs.
    val pagedIconPacks: LazyPagingItems<IconPackEntry> =
        flowOf(PagingData.from(iconPacks.values.toList())).collectAsLazyPagingItems()

    AppTheme {
        IconPackPickerUIScaffold(
            uiState = IconPackPickerUIState(isLoadingState = false),
            iconPacks = pagedIconPacks,
            eventHandler = {},
        )
    }
}

@Preview(name = "Icon Pack Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUICategoryFilterPreview() {
    // Every filter here has options, so the scaffold's effect opens the sheet for the first one,
    // source, with "iconify" preselected.
    val pagedIconPacks: LazyPagingItems<IconPackEntry> =
        flowOf(PagingData.from(iconPacks.values.toList())).collectAsLazyPagingItems()


    AppTheme {
        IconPackPickerUIScaffold(
            uiState = IconPackPickerUIState(
                filterState = listOf(
                    IconPackPickerUIFilterState(
                        id = "source",
                        title = R.string.action_source,
                        matcher = IconFilterMatcher.Source,
                        selectedValue = IconPackPickerUIFilterValue("iconify", "Iconify"),
                        options = listOf(
                            IconPackPickerUIFilterValue("iconify", "Iconify"),
                            IconPackPickerUIFilterValue("storage", "Storage"),
                            IconPackPickerUIFilterValue("preset", "Preset")
                        )
                    ), IconPackPickerUIFilterState(
                        id = "category",
                        title = R.string.icon_pack_filter_category,
                        matcher = IconFilterMatcher.Category,
                        selectedValue = IconPackPickerUIFilterValue("Font Icon", "Font Icon"),
                        options = listOf(IconPackPickerUIFilterValue("Default", "Default"))
                    ), IconPackPickerUIFilterState(
                        id = "sort",
                        title = R.string.action_sort,
                        matcher = IconFilterMatcher.Sort,
                        selectedValue = IconPackPickerUIFilterValue("alpha", "Alphabetical"),
                        options = listOf(
                            IconPackPickerUIFilterValue("alpha", "Alphabetical"),
                            IconPackPickerUIFilterValue("alphar", "Reverse Alphabetical"),
                            IconPackPickerUIFilterValue("random", "Random"),
                            IconPackPickerUIFilterValue("recent", "Recent")
                        )
                    )
                ),
                isLoadingState = false
            ),
            iconPacks = pagedIconPacks,
            eventHandler = {},
        )
    }
}

/**
 * Asks the paging items to repeat the load that failed; this is what the error view's Retry button
 * calls.
 */
private fun retryLoad(pages: LazyPagingItems<IconPackEntry>) {
    pages.retry()
}

@Composable
fun IconPackPreviewIcons(icons: List<IconData>, modifier: Modifier = Modifier) {

    // Measured height of the preview, used to fit two rows of icons into it
    var measuredHeight by remember { mutableIntStateOf(0) }
    // The gap between the two rows and between icons in a row; it is also subtracted below when
    // the icon size is worked out.
    val spacing = 2.dp
    val density = LocalDensity.current

    Column(
        modifier = modifier.then(Modifier.onSizeChanged { measuredHeight = it.height }),
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        // measuredHeight stays 0 until the first layout, so the first pass uses the theme size.
        // Once the height is known, size = (height − spacing in px from dpToPx) / 2. For example,
        // 100 px with a 4 px gap gives 48 px. When the column's height comes only from its two
        // rows, height = 2 × size + gap, so the formula returns the same size and recomposition
        // settles.
        val iconSize = if (measuredHeight > 0) {
            val spacingPx = dpToPx(spacing)
            with(density) { ((measuredHeight - spacingPx) / 2f).toDp() }
        } else {
            AppThemeValues.dimens.iconSize
        }

        // The two rows are the first five and the last five icons. With fewer than ten they
        // overlap: with 7 icons, row one shows icons 0–4 and row two shows icons 2–6. With five or
        // fewer, both rows are the same, and with none, both rows are empty.
        listOf(icons.take(5), icons.takeLast(5)).forEach { row ->
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.spacedBy(spacing)
            ) {
                row.forEach { icon ->
                    IconView(icon = icon, size = iconSize)
                }
            }
        }
    }
}

private fun onBackClick(onEvent: (PickerEvent) -> Unit) {
    // Back from the arrow is the same event the hidden sheet sends, so it also ends up in
    // emitRefreshEvent.
    onEvent(PickerEvent.Back)
}

@Composable
private fun topBarNavigationIcon(onEvent: (PickerEvent) -> Unit) {
    // The arrow button uses the platform's cancel string as its accessibility label.
    AppBaseIconButton(
        painterResource(R.drawable.ic_arrow),
        stringResource(android.R.string.cancel),
        { onBackClick(onEvent) }
    )
}

private fun onHelpClick(onEvent: (PickerEvent) -> Unit) {
    // Opens a fixed help page through OpenUrl, which IconPackPickerUI turns into a browser intent.
    onEvent(PickerEvent.OpenUrl("https://docs.example/help/fonticons"))
}

@Composable
private fun OnTopAppBarActions(onEvent: (PickerEvent) -> Unit) {
    AppBaseIconButton(
        painterResource(R.drawable.ic_help),
        stringResource(R.string.action_help),
        { onHelpClick(onEvent) }
    )
}

@Composable
private fun IconPackPickerUITopBar(modifier: Modifier = Modifier, onEvent: (PickerEvent) -> Unit) {
    // A title-less, transparent bar without elevation, so only the back and help buttons show
    // above the search box.
    TopAppBar(
        title = {},
        modifier = modifier,
        navigationIcon = @Composable { topBarNavigationIcon(onEvent) },
        actions = @Composable { OnTopAppBarActions(onEvent = onEvent) },
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    )
}

private fun onIconPackClick(
    onClick: (PickerEvent) -> Unit,
    item: IconPackEntry
) {

    // The pack's id fills the event's first field, which the dispatcher passes to importCollection
    // as its source argument, alongside the full collection info.
    onClick(PickerEvent.ImportCollection(item.info.id, item.info))
}

private fun onFilterItemClick(
    onEvent: (PickerEvent) -> Unit,
    filter: IconPackPickerUIFilterState
) {

    // The dispatcher turns this into setCollectionFilter with the filter's id; the chip does not
    // open the sheet itself.
    onEvent(PickerEvent.FilterClick(filter.id))
}
