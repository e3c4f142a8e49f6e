/*
 * Renders a paged, searchable grid of icons with a settings bottom sheet, backed by a view model.
 * IconPickerUI collects the view model's UI state and paging flow and turns each IconPickerUiEvent
 * into one view model call. It also restores a saved scroll position once, after the first
 * non-empty refresh, and hands the current position back to the view model when it leaves
 * composition. IconPickerUIScaffold is driven only by the state it receives and an event callback:
 * it keeps the bottom sheet in step with showBottomSheet, picks loading, error or grid content,
 * and forwards events from the search box, top bar, sheet and grid cells. The other composables
 * are the pieces it assembles, plus previews fed with static sample icons.
 */
package org.lansaza.lib.iconpicker.icon.ui

import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
import kotlinx.coroutines.flow.flowOf
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppIconButton
import org.lansaza.lib.theme.widgets.SearchBox
import resources.R
import unnamed.ToggleableSetting
import unnamed.ToggleableSettingsBottomSheet

/**
 * Encapsulates the UI logic for the icon picker.
 */
@ExperimentalMaterialApi
@Composable
internal fun IconPickerUI(
    viewModel: IconPickerViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
) {
    // Collecting the state flow makes every new UI state trigger a recomposition that reads the
    // latest value.
    val uiState by viewModel.uiStateFlow.collectAsState()
    val gridState: LazyGridState = rememberLazyGridState()
    // LazyPagingItems exposes the item count, the per-index access that drives page loading, and
    // the load states that the scaffold branches on.
    val pagingItems = viewModel.pagingDataFlow.collectAsLazyPagingItems()
    // Remembering the handler keyed on viewModel keeps the same lambda instance across
    // recompositions, so children receiving it aren't given a new callback each time; it is
    // rebuilt only if a different view model is passed. Each event type maps to exactly one view
    // model call.
    val onEvent: (IconPickerUiEvent) -> Unit = remember(viewModel) {
        { event: IconPickerUiEvent ->
            when (event) {
                is IconPickerUiEvent.ErrorDismiss -> viewModel.dismissMessage(event.errorId)
                is IconPickerUiEvent.SearchTextChange -> viewModel.setSearchQuery(event.text)
                is IconPickerUiEvent.CopyItemId -> viewModel.copyItemId(event.itemId)
                is IconPickerUiEvent.BackPressed -> viewModel.close()
                is IconPickerUiEvent.ItemSelected -> viewModel.selectItem(event.itemId, event.itemData)
                is IconPickerUiEvent.ToggleSettings -> viewModel.showSettings(event.show)
                is IconPickerUiEvent.ToggleShowLabels -> viewModel.setLabelsVisible(event.show)
                is IconPickerUiEvent.ToggleCompactView -> viewModel.setCompactMode(event.compact)
            }
        }
    }
    // Restore the saved scroll position once the first page has been loaded
    var scrollRestored by remember { mutableStateOf(false) }
    // Keyed on the load state, so every change to it, including a change back to loading,
    // relaunches the check below.
    LaunchedEffect(pagingItems.loadState) {
        // This effect restarts on every load state change, including appends. It only scrolls the
        // first time a refresh has finished with at least one item; scrolling an empty grid would
        // have nothing to land on.
        if (!scrollRestored && pagingItems.loadState.refresh is LoadState.NotLoading && pagingItems.itemCount > 0) {
            // Setting the flag before scrolling means later load state changes never pull the user
            // back to the saved position.
            scrollRestored = true
            // Reading the delegated state once gives the index and offset from the same UI state
            // value.
            val state = uiState
            // A saved index of 0 means no scroll is requested, so the grid stays at its start and
            // any saved offset for that first item is not applied.
            if (state.initialFirstVisibleItemIndex > 0) {
                // requestScrollToItem doesn't suspend; the grid applies the position on its next
                // layout pass.
                gridState.requestScrollToItem(state.initialFirstVisibleItemIndex, state.initialFirstVisibleItemScrollOffset)
            }
        }
    }
    // The effect is keyed on the lifecycle owner, so onDispose runs when this composable leaves
    // composition and also if a different owner is provided.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Keep the scroll position when leaving the picker
        onDispose {
            // Reads the grid's live position at disposal time, so the saved values are the last
            // ones the user scrolled to.
            viewModel.saveScrollPosition(
                gridState.firstVisibleItemIndex,
                gridState.firstVisibleItemScrollOffset,
            )
        }
    }
    // Everything below this point gets state and callbacks only; it holds no reference to the view
    // model.
    IconPickerUIScaffold(uiState, pagingItems, scaffoldState, gridState, bottomSheetState, onEvent)
}

/**
 * Takes items as nullable so previews can render without paging data; a null items value makes
 * every paging check below false and the grid branch is skipped.
 */
@Suppress("LongMethod")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IconPickerUIScaffold(
    uiState: IconPickerUIState,
    items: LazyPagingItems<IconData>? = null,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    gridState: LazyGridState = rememberLazyGridState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    eventHandler: (IconPickerUiEvent) -> Unit,
) {
    // The UI state decides whether the sheet should be open; this effect drives the sheet's show
    // and hide animations to match.
    val showSheet = uiState.showBottomSheet
    // Relaunching on a changed flag cancels any animation still running from the previous value.
    LaunchedEffect(showSheet) {
        if (showSheet) {
            bottomSheetState.show()
        } else {
            bottomSheetState.hide()
        }
    }

    // currentValue only changes once the sheet settles, so this effect reacts to finished
    // transitions, such as the user swiping the sheet closed.
    val sheetState = bottomSheetState.currentValue
    LaunchedEffect(sheetState) {
        // Reporting Hidden back resets showBottomSheet in the state, so the next settings tap is
        // seen as a change. The sheet starts hidden, so this event is also sent once on first
        // composition.
        if (sheetState == ModalBottomSheetValue.Hidden) {
            eventHandler(IconPickerUiEvent.ToggleSettings(false))
        }
    }

    // The sheet content is always composed with the current settings list; the sheet state only
    // controls whether it is visible.
    ModalBottomSheetLayout(
        sheetContent = {
            IconPickerUIBottomSheet(
                settings = uiState.settings,
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                eventHandler = eventHandler,
            )
        },
        sheetState = bottomSheetState,
        sheetShape = AppTheme.shapes.bottomSheetCard,
        sheetBackgroundColor = AppTheme.colors.surface,
    ) {
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                IconPickerUITopBar(
                    modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                    onEvent = eventHandler,
                )
            },
            snackbarHost = { SnackbarHost(it) },
        ) { padding ->
            Box(
                modifier =
                    Modifier
                        .padding(padding)
                        .fillMaxSize(),
            ) {
                Column {
                    // The current query comes from the UI state, and each edit goes back as a
                    // SearchTextChange event.
                    val searchProvider = uiState.searchText

                    SearchBox(
                        searchProvider,
                        Modifier
                            .padding(bottom = AppTheme.dims.itemPadding)
                            .padding(horizontal = AppTheme.dims.contentPadding),
                    ) { eventHandler(IconPickerUiEvent.SearchTextChange(it)) }

                    when {
                        // The branches are checked in order and only the first match is shown. For
                        // example, with isLoading false, a paging refresh error and a non-empty
                        // errorMessages list, the paging error with its retry button is shown and
                        // the state message waits.
                        uiState.isLoading -> {
                            IconPickerUILoading()
                        }

                        // The safe calls turn a null items value into null, and null is never a
                        // LoadState, so these checks fall through when there are no paging items.
                        items?.loadState?.refresh is LoadState.Loading -> {
                            IconPickerUILoading()
                        }

                        items?.loadState?.refresh is LoadState.Error -> {
                            // The cast restates the type the branch condition just confirmed for
                            // loadState.refresh, because that value is read again here.
                            val error = items.loadState.refresh as LoadState.Error
                            // A missing localizedMessage falls back to a fixed text, so the error
                            // view always has something to show.
                            IconPickerUIError(
                                errorMessage = error.error.localizedMessage ?: "Unknown error",
                                modifier = Modifier.padding(AppTheme.dims.contentPadding),
                                onRetry = {
                                    items.retry()
                                },
                            )
                        }

                        // Only the first queued message is shown, and its button closes the picker
                        // through BackPressed rather than retrying. Nothing in this branch
                        // dismisses the message.
                        uiState.errorMessages.isNotEmpty() -> {
                            val error = uiState.errorMessages[0]
                            IconPickerUIError(
                                errorMessage = error.resolveMessage(LocalContext.current),
                                modifier = Modifier.padding(AppTheme.dims.contentPadding),
                                onRetry = {
                                    eventHandler(IconPickerUiEvent.BackPressed)
                                },
                                retryLabel = stringResource(R.string.action_close),
                            )
                        }

                        // The grid appears only once paging has produced at least one item. With
                        // zero items and no loading or error, the else branch renders nothing
                        // under the search box.
                        items != null && items.itemCount > 0 -> {
                            Card(
                                modifier = Modifier.weight(1f),
                                shape = AppTheme.shapes.roundedBox,
                            ) {
                                IconPickerUIContent(
                                    modifier =
                                        Modifier
                                            .fillMaxSize()
                                            .windowInsetsPadding(WindowInsets.navigationBars)
                                            .padding(AppTheme.dims.itemPadding),
                                    items = items,
                                    showLabels = uiState.settings
                                        .firstOrNull { it.id == IconPickerSettings.showLabelsKey.name }
                                        ?.checked ?: false,
                                    compact = uiState.settings
                                        .firstOrNull { it.id == IconPickerSettings.compactViewKey.name }
                                        ?.checked ?: false,
                                    gridState = gridState,
                                    eventHandler = eventHandler,
                                )
                            }
                        }

                        else -> {
                            // Empty state if needed
                        }
                    }
                }
            }
        }
    }
}

/**
 * Centered spinner that fills the space it is given, used both for the state's loading flag and
 * for a paging refresh.
 */
@Composable
fun IconPickerUILoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            color = AppTheme.colors.accent,
        )
    }
}

/**
 * retryLabel's default is resolved from resources during composition; callers that close rather
 * than retry pass their own label.
 */
@Composable
fun IconPickerUIError(
    errorMessage: String,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit,
    retryLabel: String = stringResource(R.string.action_retry),
) {
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(AppTheme.dims.itemPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = errorMessage,
            color = AppTheme.colors.error,
            style = MaterialTheme.typography.body2,
        )
        // Whatever action onRetry performs is left to the caller; this composable only shows the
        // message and the button.
        Button(
            onClick = { onRetry() },
            modifier =
                Modifier.padding(
                    top = AppTheme.dims.itemPadding,
                ),
        ) {
            Text(retryLabel)
        }
    }
}

/**
 * Turns toggle callbacks from the generic settings sheet into picker events by matching the
 * setting id against the two known keys.
 */
@Composable
fun IconPickerUIBottomSheet(
    settings: List<ToggleableSetting>,
    modifier: Modifier = Modifier,
    eventHandler: (IconPickerUiEvent) -> Unit,
) {
    ToggleableSettingsBottomSheet(
        stringResource(R.string.settings_category_settings),
        settings,
        modifier,
    ) { id, enabled ->
        when (id) {
            IconPickerSettings.showLabelsKey.name -> eventHandler(IconPickerUiEvent.ToggleShowLabels(enabled))
            IconPickerSettings.compactViewKey.name -> eventHandler(IconPickerUiEvent.ToggleCompactView(enabled))
        }
    }
}

/**
 * Transparent bar with no title and no elevation, holding only a back button and a settings
 * button.
 */
@Composable
private fun IconPickerUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (IconPickerUiEvent) -> Unit,
) {
    TopAppBar(
        title = {},
        modifier =
            modifier.padding(
                horizontal = 4.dp,
            ),
        navigationIcon = {
            AppIconButton(
                painterResource(id = R.drawable.ic_arrow),
                stringResource(android.R.string.cancel),
                { onEvent(IconPickerUiEvent.BackPressed) },
            )
        },
        actions = {
            AppIconButton(
                painterResource(id = R.drawable.ic_settings),
                stringResource(R.string.settings_category_settings),
                { onEvent(IconPickerUiEvent.ToggleSettings(true)) },
                Modifier.testTag("settings"),
            )
        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

/**
 * Compact mode only changes the minimum cell size and the label line limit; click handling is the
 * same in both modes.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun IconPickerUIContent(
    modifier: Modifier = Modifier,
    items: LazyPagingItems<IconData>? = null,
    showLabels: Boolean = false,
    compact: Boolean = false,
    gridState: LazyGridState = rememberLazyGridState(),
    eventHandler: (IconPickerUiEvent) -> Unit,
) {
    // Despite its name, this value is the minimum cell width for the adaptive columns. For
    // example, ignoring spacing, a 360dp wide grid with a 48dp minimum fits 7 columns, each
    // stretched to about 51dp.
    val gridPadding = if (compact) AppTheme.dims.iconPickerPreviewIconSizeSmall else AppTheme.dims.iconPickerPreviewIconSizeLarge
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = gridPadding),
        modifier = modifier.testTag("icon_picker_grid"),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        content = {
            if (items != null) {
                // Indexing into the paging items, not a snapshot list, is what makes paging load
                // further pages as cells near the end are composed.
                items(items.itemCount) { index ->
                    val data = items[index]
                    // A null item, such as a placeholder that hasn't loaded yet, leaves its cell
                    // empty instead of failing.
                    data?.let {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A tap sends the icon's name and data as a selection; a long press
                            // sends only the name as a copy request, and its label is read by
                            // accessibility services.
                            IconView(
                                Modifier.combinedClickable(
                                    onLongClickLabel = stringResource(R.string.action_copy_name),
                                    onLongClick = {
                                        eventHandler(IconPickerUiEvent.CopyItemId(it.name))
                                    },
                                    onClick = {
                                        eventHandler(
                                            IconPickerUiEvent.ItemSelected(it.name, it.data)
                                        )
                                    },
                                ),
                                it,
                            )
                            // Labels are optional. In compact mode they are cut to one line to
                            // match the smaller cells, otherwise they get two.
                            if (showLabels) {
                                Text(
                                    text = it.label,
                                    modifier =
                                        Modifier
                                            .padding(
                                                horizontal = 2.dp,
                                            ).padding(
                                                top = 2.dp,
                                            ).align(Alignment.CenterHorizontally),
                                    style = AppTheme.typography.caption,
                                    maxLines = if (compact) 1 else 2,
                                    color = AppTheme.colors.textSecondary,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Shows the spinner alone in the dark and light themes.
 */
@Preview(name = "Icon Picker Loading", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Loading (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUILoadingPreview() {
    AppTheme {
        IconPickerUILoading()
    }
}

/**
 * The long message shows how the error text wraps in the centered column above the button.
 */
@Preview(name = "Icon Picker Error", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Error (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIErrorPreview() {
    AppTheme {
        IconPickerUIError(
            errorMessage = "Test error message error error error error error error " +
                "eee e e e e eeeeeeeee eeee eeeeee e u  wwwwww vvvvv vvvvvv",
            modifier = Modifier,
            onRetry = {},
        )
    }
}

/**
 * A single emission of sample icons gives the grid static paging data without a view model.
 */
@Preview(name = "Icon Picker Icon Preview", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Icon Preview (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIIconGridItemPreview() {
    AppTheme {
        IconPickerUIContent(
            items =
                flowOf(
                    PagingData.from(IconData.getSampleIcons().values.toList()),
                ).collectAsLazyPagingItems(),
            eventHandler = {},
        )
    }
}

/**
 * One checked show-labels setting is enough to render the toggle row in the sheet.
 */
@Preview(name = "Icon Picker Settings", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Settings (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUISettingsPreview() {
    AppTheme {
        IconPickerUIBottomSheet(
            settings = listOf(
                ToggleableSetting(
                    IconPickerSettings.showLabelsKey.name,
                    R.string.icon_picker_settings_show_labels,
                    R.drawable.ic_label,
                    true,
                ),
            ),
            eventHandler = {},
        )
    }
}

/**
 * Renders the full scaffold with sample icons; no settings are passed here, so both display flags
 * resolve to false.
 */
@Preview(name = "Icon Iconify Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Iconify Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIIconifyPreview() {
    val items = flowOf(
        PagingData.from(IconData.getSampleIcons().values.toList()),
    ).collectAsLazyPagingItems()
    AppTheme {
        IconPickerUIScaffold(
            uiState =
                IconPickerUIState(
                    collectionIcons = IconCollection(
                        "iconify",
                        "Iconify",
                        100,
                        emptyList(),
                    ),
                    isLoading = false,
                ),
            items = items,
            eventHandler = {},
        )
    }
}

/**
 * Same as the previous preview, but with the show-labels setting checked, so each grid cell shows
 * its label.
 */
@Preview(name = "Icon Iconify Picker With Labels", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Iconify Picker With Labels (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIIconifyWithLabelsPreview() {
    val items = flowOf(
        PagingData.from(IconData.getSampleIcons().values.toList()),
    ).collectAsLazyPagingItems()
    AppTheme {
        IconPickerUIScaffold(
            uiState =
                IconPickerUIState(
                    collectionIcons = IconCollection(
                        "iconify",
                        "Iconify",
                        100,
                        emptyList(),
                    ),
                    settings = listOf(
                        ToggleableSetting(
                            IconPickerSettings.showLabelsKey.name,
                            R.string.icon_picker_settings_show_labels,
                            R.drawable.ic_label,
                            true,
                        ),
                    ),
                    isLoading = false,
                ),
            items = items,
            eventHandler = {},
        )
    }
}
