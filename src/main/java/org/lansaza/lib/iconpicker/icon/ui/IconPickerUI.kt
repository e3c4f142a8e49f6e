package org.lansaza.lib.iconpicker.icon.ui

import android.content.res.Configuration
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
import androidx.compose.runtime.remember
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
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.ThemeDefaults
import org.lansaza.lib.theme.widgets.IconActionButton
import org.lansaza.lib.theme.widgets.SearchField
import resources.R
import unnamed.SettingsBottomSheet
import unnamed.SettingsItem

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
    val uiState by viewModel.uiState.collectAsState()
    val gridState: LazyGridState = rememberLazyGridState()
    val pagingItems = viewModel.icons.collectAsLazyPagingItems()
    // Remembering the handler per view model keeps the same lambda across recompositions, so the
    // composables that receive it see an unchanged parameter.
    val onEvent: (SettingsChange) -> Unit = remember(viewModel) {
        { event: SettingsChange ->
            when (event) {
                is SettingsChange.Submit -> viewModel.submit(event.value)
                is SettingsChange.SearchQueryChanged -> viewModel.setSearchQuery(event.query)
                is SettingsChange.CopyName -> viewModel.copyName(event.name)
                is SettingsChange.Close -> viewModel.close()
                is SettingsChange.IconSelected -> viewModel.selectIcon(event.name, event.data)
                is SettingsChange.ShowSettings -> viewModel.showSettings(event.visible)
                is SettingsChange.ShowLabels -> viewModel.setShowLabels(event.enabled)
                is SettingsChange.CompactMode -> viewModel.setCompactMode(event.enabled)
            }
        }
    }
    // Restore the saved scroll position once the first page has been loaded
    LaunchedEffect(pagingItems.loadState) {
        // This effect restarts on every load state change, including appends. It only scrolls once
        // a refresh has finished with at least one item; scrolling an empty grid would have
        // nothing to land on.
        if (pagingItems.loadState.refresh is LoadState.NotLoading && pagingItems.itemCount > 0) {
            val state = uiState
            // An index of 0 means the top of the list, so there is nothing to restore and the
            // saved offset is ignored.
            if (state.scrollIndex > 0) {
                // The jump is applied on the next layout pass and is not animated, so the list
                // appears already at the saved spot.
                gridState.requestScrollToItem(state.scrollIndex, state.scrollOffset)
            }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the position is also saved if the owner changes, not only
    // when the picker leaves composition.
    DisposableEffect(lifecycleOwner) {
        // Keep the scroll position when leaving the picker
        onDispose {
            // The first visible index and its pixel offset are stored so the effect above can
            // bring the grid back to the same row.
            viewModel.saveScrollPosition(
                gridState.firstVisibleItemIndex,
                gridState.firstVisibleItemScrollOffset,
            )
        }
    }
    IconPickerUIScaffold(uiState, pagingItems, scaffoldState, gridState, bottomSheetState, onEvent)
}

@Suppress("LongMethod")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IconPickerUIScaffold(
    uiState: IconPickerUiState,
    items: LazyPagingItems<IconData>? = null,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    gridState: LazyGridState = rememberLazyGridState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    eventHandler: (SettingsChange) -> Unit,
) {
    val showSheet = uiState.showSettings
    // The sheet is driven from state: showSettings opens or closes it, and a restart cancels any
    // open or close still running.
    LaunchedEffect(showSheet) {
        if (showSheet) {
            bottomSheetState.show()
        } else {
            bottomSheetState.hide()
        }
    }

    // When the user swipes the sheet away or taps the scrim, the sheet reaches Hidden without the
    // state changing, so this reports it back. Otherwise showSettings would stay true, and the
    // next ShowSettings(true) would not change the key of the effect above, so the sheet would not
    // reopen. This also fires once on first composition, since the sheet starts Hidden.
    val sheetState = bottomSheetState.currentValue
    LaunchedEffect(sheetState) {
        if (sheetState == ModalBottomSheetValue.Hidden) {
            eventHandler(SettingsChange.ShowSettings(false))
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            IconPickerUIBottomSheet(
                settings = uiState.settings,
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                eventHandler = eventHandler,
            )
        },
        sheetState = bottomSheetState,
        sheetShape = ThemeDefaults.shapes.card,
        sheetBackgroundColor = ThemeDefaults.colors.sheetBackground,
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
                    // The query shown in the field comes from the UI state; each edit is sent as
                    // an event, not kept locally.
                    val searchProvider = uiState.searchQuery

                    SearchField(
                        searchProvider,
                        Modifier
                            .padding(bottom = ThemeDefaults.dimens.spacingMedium)
                            .padding(horizontal = ThemeDefaults.dimens.spacingLarge),
                    ) { eventHandler(SettingsChange.SearchQueryChanged(it)) }

                    when {
                        // Order matters here. The view model's loading flag wins over paging
                        // state, and paging refresh states win over the view model's errors. The
                        // grid only shows when none of these apply and at least one item is
                        // loaded; with zero items only the search field is shown.
                        uiState.isLoading -> {
                            IconPickerUILoading()
                        }

                        items?.loadState?.refresh is LoadState.Loading -> {
                            IconPickerUILoading()
                        }

                        items?.loadState?.refresh is LoadState.Error -> {
                            // Smart cast does not carry over through the loadState getters, so the
                            // state is read again and cast; the branch above has already checked
                            // its type.
                            val error = items.loadState.refresh as LoadState.Error
                            IconPickerUIError(
                                errorMessage = error.error.localizedMessage ?: "Unknown error",
                                modifier = Modifier.padding(ThemeDefaults.dimens.spacingLarge),
                                onRetry = {
                                    items.retry()
                                },
                            )
                        }

                        uiState.errors.isNotEmpty() -> {
                            // Only the first error is shown, even when several are queued.
                            val error = uiState.errors[0]
                            IconPickerUIError(
                                errorMessage = error.format(LocalContext.current),
                                modifier = Modifier.padding(ThemeDefaults.dimens.spacingLarge),
                                onRetry = {
                                    eventHandler(SettingsChange.Close)
                                },
                                retryLabel = stringResource(R.string.action_close),
                            )
                        }

                        items != null && items.itemCount > 0 -> {
                            // The weight makes the card take all height left under the search
                            // field inside the Column.
                            Card(
                                modifier = Modifier.weight(1f),
                                shape = ThemeDefaults.shapes.card,
                            ) {
                                IconPickerUIContent(
                                    modifier =
                                        Modifier
                                            .fillMaxSize()
                                            .windowInsetsPadding(WindowInsets.navigationBars)
                                            .padding(ThemeDefaults.dimens.spacingMedium),
                                    items = items,
                                    showLabels = uiState.settings
                                        .firstOrNull { it.id == IconPickerSettings.showLabels.id }
                                        ?.checked ?: false,
                                    compact = uiState.settings
                                        .firstOrNull { it.id == IconPickerSettings.compact.id }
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

@Composable
fun IconPickerUILoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            color = ThemeDefaults.colors.accent,
        )
    }
}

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
                .padding(ThemeDefaults.dimens.spacingMedium),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = errorMessage,
            color = ThemeDefaults.colors.error,
            style = MaterialTheme.typography.c(),
        )
        Button(
            onClick = { onRetry() },
            modifier =
                Modifier.padding(
                    top = ThemeDefaults.dimens.spacingMedium,
                ),
        ) {
            Text(retryLabel)
        }
    }
}

@Composable
fun IconPickerUIBottomSheet(
    settings: List<SettingsItem>,
    modifier: Modifier = Modifier,
    eventHandler: (SettingsChange) -> Unit,
) {
    SettingsBottomSheet(
        stringResource(R.string.settings_category_settings),
        settings,
        modifier,
    ) { id, enabled ->
        when (id) {
            // Ids other than these two are ignored.
            IconPickerSettings.showLabels.id -> eventHandler(SettingsChange.ShowLabels(enabled))
            IconPickerSettings.compact.id -> eventHandler(SettingsChange.CompactMode(enabled))
        }
    }
}

@Composable
private fun IconPickerUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (SettingsChange) -> Unit,
) {
    // No title and zero elevation keep the bar blending into the screen, with only back and
    // settings actions.
    TopAppBar(
        title = {},
        modifier =
            modifier.padding(
                horizontal = 4.dp,
            ),
        navigationIcon = {
            IconActionButton(
                painterResource(id = R.drawable.ic_arrow),
                stringResource(android.R.string.cancel),
                { onEvent(SettingsChange.Close) },
            )
        },
        actions = {
            IconActionButton(
                painterResource(id = R.drawable.ic_settings),
                stringResource(R.string.settings_category_settings),
                { onEvent(SettingsChange.ShowSettings(true)) },
                Modifier.testTag("settings"),
            )
        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

@Composable
fun IconPickerUIContent(
    modifier: Modifier = Modifier,
    items: LazyPagingItems<IconData>? = null,
    showLabels: Boolean = false,
    compact: Boolean = false,
    gridState: LazyGridState = rememberLazyGridState(),
    eventHandler: (SettingsChange) -> Unit,
) {
    // This is the minimum cell width, not a padding. Adaptive fits as many columns as the width
    // allows, counting spacing: for example, a 360dp-wide grid with a 64dp minimum and 8dp spacing
    // gives (360 + 8) / (64 + 8) ≈ 5.1, so 5 columns. Compact mode swaps in its own cell size.
    val gridPadding = if (compact) ThemeDefaults.dimens.iconCellCompact else ThemeDefaults.dimens.iconCell
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = gridPadding),
        modifier = modifier.testTag("icon_picker_grid"),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(ThemeDefaults.dimens.gridSpacing),
        horizontalArrangement = Arrangement.spacedBy(ThemeDefaults.dimens.gridSpacing),
        content = {
            if (items != null) {
                // Reading an item by index tells the paging library how far the user has scrolled,
                // which is what triggers loading of further pages.
                items(items.itemCount) { index ->
                    val data = items[index]
                    // Items that are not loaded yet come back as null and leave an empty cell.
                    data?.let {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A long click copies the icon name; a plain click selects the icon
                            // with its data.
                            IconView(
                                Modifier.combinedClickable(
                                    onLongClickLabel = stringResource(R.string.action_copy_name),
                                    onLongClick = {
                                        eventHandler(SettingsChange.CopyName(it.name))
                                    },
                                    onClick = {
                                        eventHandler(
                                            SettingsChange.IconSelected(it.name, it.data)
                                        )
                                    },
                                ),
                                it,
                            )
                            if (showLabels) {
                                // Compact mode limits labels to one line, otherwise two.
                                Text(
                                    text = it.label,
                                    modifier =
                                        Modifier
                                            .padding(
                                                horizontal = 2.dp,
                                            ).padding(
                                                top = 2.dp,
                                            ).align(Alignment.CenterHorizontally),
                                    style = ThemeDefaults.typography.iconLabel,
                                    maxLines = if (compact) 1 else 2,
                                    color = ThemeDefaults.colors.secondaryText,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

@Preview(name = "Icon Picker Loading", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Loading (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUILoadingPreview() {
    AppTheme {
        IconPickerUILoading()
    }
}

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

@Preview(name = "Icon Picker Icon Preview", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Icon Preview (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIIconGridItemPreview() {
    AppTheme {
        // The grid is fed a fixed list wrapped in paging data, so the preview renders without any
        // real source.
        IconPickerUIContent(
            items =
                flowOf(
                    PagingData.from(IconData.samples.values.toList()),
                ).collectAsLazyPagingItems(),
            eventHandler = {},
        )
    }
}

@Preview(name = "Icon Picker Settings", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Picker Settings (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUISettingsPreview() {
    AppTheme {
        IconPickerUIBottomSheet(
            settings = listOf(
                SettingsItem(
                    IconPickerSettings.showLabels.id,
                    R.string.icon_picker_settings_show_labels,
                    R.drawable.ic_label,
                    true,
                ),
            ),
            eventHandler = {},
        )
    }
}

@Preview(name = "Icon Iconify Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Iconify Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIIconifyPreview() {
    val items = flowOf(
        PagingData.from(IconData.samples.values.toList()),
    ).collectAsLazyPagingItems()
    AppTheme {
        IconPickerUIScaffold(
            uiState =
                IconPickerUiState(
                    icons = IconCollection(
                        "iconify",
                        "Iconify",
                        100,
                        emptyList(),
                        source = IconCollectionSource.ICONIFY,
                    ),
                    isLoading = false,
                ),
            items = items,
            eventHandler = {},
        )
    }
}

@Preview(name = "Icon Iconify Picker With Labels", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Iconify Picker With Labels (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPickerUIIconifyWithLabelsPreview() {
    val items = flowOf(
        PagingData.from(IconData.samples.values.toList()),
    ).collectAsLazyPagingItems()
    AppTheme {
        // Same as the preview above, but with the labels setting switched on, to show the grid
        // with text under each icon.
        IconPickerUIScaffold(
            uiState =
                IconPickerUiState(
                    icons = IconCollection(
                        "iconify",
                        "Iconify",
                        100,
                        emptyList(),
                        source = IconCollectionSource.ICONIFY,
                    ),
                    settings = listOf(
                        SettingsItem(
                            IconPickerSettings.showLabels.id,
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
