/*
 * Renders a screen for browsing icon packs: a search box, a row of filter boxes, a paged list of
 * packs with sample icons, and a modal bottom sheet for choosing a filter value. IconPackPickerUI
 * reads the view model's state flow and paged flow, turns each IconPickerEvent into a view model
 * call, and passes everything to IconPackPickerUIScaffold, which never touches the view model and
 * only emits events. The bottom sheet follows the filter state: it opens whenever some filter
 * carries options and, once hidden, emits an event that clears the active filter. The scroll
 * position is saved when the screen is disposed and restored once after a successful load, and
 * pending errors are shown one at a time as snackbars and removed after each one is shown.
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Surface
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
import androidx.lifecycle.viewModelScope
import iconview.IconView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.iconpicker.pack.data.IconPackEntry
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.dpToPx
import org.lansaza.lib.theme.widgets.AppIconButton
import org.lansaza.lib.theme.widgets.ListFilterBox
import org.lansaza.lib.theme.widgets.SearchBox
import resources.R
import unnamed.SingleChoiceBottomSheet

/**
 * Sample data read only by the previews, which take just the values. The two entries differ in
 * source and category and share the same sample icon list.
 */
private val iconPacks: Map<String, IconPackEntry> = mapOf(
    "mdi" to IconPackEntry(
        IconCollection2(
            "mdi",
            "Material Design Icons",
            count = 1000,
            category = "Font Icon",
            source = IconCollectionSource.STORAGE,
        ),
        IconData.getSampleIcons().values.toList()
    ),
    "fa" to IconPackEntry(
        IconCollection2(
            "fa",
            "Font Awesome",
            count = 1000,
            category = "Default",
            source = IconCollectionSource.ICONIFY,
        ),
        IconData.getSampleIcons().values.toList()
    )
)

/**
 * Entry point that connects the view model to the stateless scaffold. The sheet and scaffold
 * states default to remembered instances, so a caller may hoist them to control the sheet or
 * snackbars from outside.
 */
@Composable
fun IconPackPickerUI(
    viewModel: IconPackPickerViewModel,
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
) {
    // Each new uiState recomposes the screen, and the scaffold's effects keyed on parts of it may
    // restart.
    val uiState by viewModel.uiState.collectAsState()
    // Collects the paged flow into LazyPagingItems, whose load state and item count choose between
    // the loading, error, empty and list views further down.
    val pagingItems = viewModel.pagedIcons.collectAsLazyPagingItems()
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Maps each UI event onto exactly one view model call, except HelpPressed, which leaves the
    // app through an activity start. The scaffold and its children only see this lambda.
    val eventHandler: (IconPickerEvent) -> Unit = { event ->
        when (event) {
            is IconPickerEvent.ErrorDismiss -> {
                // Drops the shown message from uiState.errorMessages, which lets the scaffold move
                // on to the next error.
                viewModel.removeMessage(event.errorId)
            }

            is IconPickerEvent.SearchTextChange -> {
                viewModel.setSearchQuery(event.text)
            }

            is IconPickerEvent.BackPressed -> {
                // Back is not handled here; the view model decides how the screen is dismissed.
                viewModel.requestDismiss()
            }

            is IconPickerEvent.FilterSelected -> {
                // A null id arrives when the sheet closes and clears the active filter.
                viewModel.setActiveFilterId(event.filterId)
            }

            is IconPickerEvent.FilterValueSelected -> {
                // A null filterValue means the user picked the filter's default value.
                viewModel.setFilterValue(event.filterId, event.filterValue)
            }

            is IconPickerEvent.ItemSelected -> {
                // The source is passed separately from the collection, though the list item takes
                // it from collection.source.
                viewModel.loadIconCollection(event.collectionSource, event.collectionInfo)
            }

            is IconPickerEvent.HelpPressed -> {
                // Opens the URL with ACTION_VIEW; CATEGORY_BROWSABLE limits the match to
                // activities that accept links opened from a browser.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(event.url)).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                    }
                )
            }
        }
    }

    // Remembered, so the restore happens at most once per composition of this screen even though
    // load states keep changing.
    var positionRestored by remember { mutableStateOf(false) }
    // Keyed on the load state, so the check runs again on each paging state change until all
    // conditions hold; with a saved index of 0 the list stays at the top and nothing is requested.
    LaunchedEffect(pagingItems.loadState) {
        // Restore the saved scroll position once the list has loaded, only the first time
        if (!positionRestored &&
            pagingItems.loadState.refresh is LoadState.NotLoading &&
            pagingItems.itemCount > 0 &&
            uiState.initialFirstVisibleItemIndex > 0
        ) {
            // requestScrollToItem does not suspend; the jump is applied at the next layout pass,
            // after items exist to scroll to, which the itemCount check above makes sure of.
            listState.requestScrollToItem(
                uiState.initialFirstVisibleItemIndex,
                uiState.initialFirstVisibleItemScrollOffset
            )
            // Set after the request so that later refreshes, such as a new search, do not pull the
            // user back to the saved spot.
            positionRestored = true
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so onDispose runs when the screen leaves composition or the
    // owner changes.
    DisposableEffect(lifecycleOwner) {
        // On dispose, save the current scroll position
        onDispose {
            // Launched in the view model's scope because any coroutine scope tied to this
            // composition is being torn down at this point, while the view model's scope outlives
            // it. The index and offset are read when onDispose runs, so they hold the last visible
            // position.
            viewModel.viewModelScope.launch { viewModel.saveScrollPosition(
                listState.firstVisibleItemIndex,
                listState.firstVisibleItemScrollOffset
            ) }
        }
    }

    IconPackPickerUIScaffold(
        uiState = uiState,
        pagingItems = pagingItems,
        scaffoldState = scaffoldState,
        listState = listState,
        sheetState = sheetState,
        eventHandler = eventHandler
    )
}

/**
 * Stateless screen body: all changes flow out through eventHandler. pagingItems may be null, in
 * which case only the loading view can appear. The coroutine scope launches the sheet animations
 * and the filter-clearing event.
 */
@Composable
internal fun IconPackPickerUIScaffold(
    uiState: IconPackPickerUIState,
    pagingItems: LazyPagingItems<IconPackEntry>?,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    listState: LazyListState = rememberLazyListState(),
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    eventHandler: (IconPickerEvent) -> Unit,
) {
    // Runs on each change to the filter list. For example, when the view model attaches options to
    // the sort filter after a FilterSelected event, the sheet animates open; when every filter's
    // options are null again, it hides.
    LaunchedEffect(uiState.filterState) {
        // Show the sheet while a filter exposes its options
        if (uiState.filterState.any { it.options != null }) {
            coroutineScope.launch { sheetState.show() }
        } else {
            coroutineScope.launch { sheetState.hide() }
        }
    }

    // Also runs on first composition while the sheet starts Hidden, so one FilterSelected(null) is
    // sent at start. Afterwards it fires whenever the user swipes or taps the sheet closed, and
    // the view model then clears the options, which keeps the effect above from reopening it.
    LaunchedEffect(sheetState.currentValue) {
        // Clear the active filter once the sheet is closed
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
            coroutineScope.launch { eventHandler(IconPickerEvent.FilterSelected(null)) }
        }
    }

    // The sheet shows the first filter with non-null options; if several filters have options,
    // only the first is offered.
    ModalBottomSheetLayout(
        sheetContent = {
            val activeFilter = uiState.filterState.firstOrNull { it.options != null }
            activeFilter?.let { filter ->
                val defaultValue = filter.filter.defaultValue(LocalContext.current).value
                // The value that counts as "no selection" for this filter; it is also preselected
                // when the filter has no selection.
                val title = stringResource(filter.titleResId)
                // Pairs each option as value to label, as SingleChoiceBottomSheet expects. Null
                // options give an empty list, although the firstOrNull above only picks filters
                // whose options are non-null.
                val options = filter.options?.map { it.value to it.label } ?: emptyList()
                // The ?: Box fallback below gives the sheet a nonzero height when no filter is
                // active, so the layout always has content to measure.
                SingleChoiceBottomSheet(
                    title = title,
                    options = options,
                    selected = filter.selection?.value ?: defaultValue,
                    onOptionSelected = { selectedValue, selectedLabel ->
                        eventHandler(
                            IconPickerEvent.FilterValueSelected(
                                filter.id,
                                if (selectedValue != defaultValue) {
                                    // A non-default pick is sent as a value with its label, which
                                    // the filter box then shows as selected.
                                    IconPackPickerUIFilterValue(
                                        value = selectedValue,
                                        label = selectedLabel
                                    )
                                } else {
                                    // Choosing the default is sent as null, so the filter returns
                                    // to its unselected state and its box shows the default label
                                    // with isSelected false.
                                    null
                                }
                            )
                        )
                    }
                )
            } ?: Box(Modifier.defaultMinSize(minHeight = 1.dp))
        },
        sheetState = sheetState,
        sheetShape = AppTheme.shapes.large,
        sheetBackgroundColor = AppTheme.colors.surface,
    ) {
        // Inside the sheet layout, so the sheet slides over the whole scaffold, top bar included.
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
                // Ordered top to bottom: search box, filter row, then exactly one of the loading,
                // error, empty or list views.
                Column(
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.contentPadding),
                ) {
                    // The text comes from uiState and each keystroke goes through the view model,
                    // so the box only changes once the state flows back.
                    SearchBox(
                        value = uiState.searchText,
                        modifier = Modifier
                            .padding(top = AppTheme.dims.itemPadding)
                            .padding(horizontal = AppTheme.dims.activityHorizontalPadding),
                        onValueChange = {
                            eventHandler(IconPickerEvent.SearchTextChange(it))
                        }
                    )
                    // The filters share the row evenly: each box gets weight 1 / filterState.size,
                    // so three filters take a third each. With no filters the row is empty and
                    // nothing is divided.
                    Row(
                        modifier = Modifier.padding(horizontal = AppTheme.dims.activityHorizontalPadding),
                        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
                    ) {
                        // The testTag built from the filter id lets tests find a single filter
                        // box.
                        uiState.filterState.forEach { filter ->
                            ListFilterBox(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("filter_box_" + filter.id)
                                    .weight(1f / uiState.filterState.size),
                                title = stringResource(filter.titleResId),
                                value = filter.selection?.label
                                    ?: filter.filter.defaultValue(LocalContext.current).label,
                                isSelected = filter.selection != null,
                                onClick = {
                                    eventHandler(IconPickerEvent.FilterSelected(filter.id))
                                }
                            )
                        }
                    }
                    // uiState.loading comes first, so it hides any paging result, including an
                    // error.
                    if (uiState.loading) {
                        IconPackPickerUILoading()
                    } else if (pagingItems?.loadState?.refresh is LoadState.Loading) {
                        IconPackPickerUILoading()
                    } else if (pagingItems?.loadState?.refresh is LoadState.Error) {
                        // Falls back to a fixed text when the exception carries no localized
                        // message.
                        val errorMessage =
                            (pagingItems.loadState.refresh as LoadState.Error).error.localizedMessage
                                ?: "Unknown error"
                        // Retry asks the paging library to retry the failed load, which moves
                        // refresh back to Loading and so back to the spinner.
                        IconPackPickerUIError(
                            modifier = Modifier.padding(horizontal = AppTheme.dims.activityHorizontalPadding),
                            errorMessage = errorMessage,
                            onRetry = { pagingItems.retry() }
                        )
                    } else if (pagingItems != null && pagingItems.itemCount == 0) {
                        IconPackPickerUIEmptyList(
                            modifier = Modifier.padding(horizontal = AppTheme.dims.activityHorizontalPadding)
                        )
                    } else if (pagingItems != null && pagingItems.itemCount > 0) {
                        // Weight 1 lets the list take the space left under the search box and
                        // filters.
                        IconPackPickerUIContent(
                            modifier = Modifier.weight(1f),
                            iconPacks = pagingItems,
                            listState = listState,
                            eventHandler = eventHandler
                        )
                    }
                }
            }
        }
    }

    // Only the first pending error is shown. When it is removed from the list, the next one
    // becomes first and the effect below starts again for it.
    if (uiState.errorMessages.isNotEmpty()) {
        // Show the first pending error, then dismiss it
        val context = LocalContext.current
        // Recomputed whenever uiState changes, so error and message always match the current head
        // of the list.
        val error = remember(uiState) { uiState.errorMessages[0] }
        val message = remember(uiState) { error.resolveMessage(context) }
        // Keying on the error's id restarts the effect for each new error, even one with the same
        // text, but not while the same error stays first.
        LaunchedEffect(error.id, scaffoldState) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the dismiss
            // event below is sent only after the user has had the chance to read it.
            scaffoldState.snackbarHostState.showSnackbar(message)
            // If the effect is cancelled before the snackbar ends, this line is skipped and the
            // error stays in the list.
            eventHandler(IconPickerEvent.ErrorDismiss(error.id))
        }
    }
}

/**
 * Centered progress indicator that fills the space it is given.
 */
@Composable
fun IconPackPickerUILoading() {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = AppTheme.colors.accent,
        )
    }
}

/**
 * The modifier goes to the text, not the box, so callers pad the message while the box still fills
 * the space and centers it.
 */
@Composable
fun IconPackPickerUIEmptyList(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.error_no_results),
            modifier = modifier,
            color = AppTheme.colors.textSecondary,
            style = MaterialTheme.typography.caption,
        )
    }
}

/**
 * The error message sits above a button that calls onRetry.
 */
@Composable
fun IconPackPickerUIError(
    modifier: Modifier = Modifier,
    errorMessage: String,
    onRetry: () -> Unit,
) {
    // The caller's modifier is applied first and then widened to full width, so horizontal padding
    // from the caller narrows the content.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = errorMessage,
            color = AppTheme.colors.error,
            style = MaterialTheme.typography.caption,
        )
        Button(
            onClick = { onRetry() },
            modifier = Modifier.padding(top = AppTheme.dims.contentPadding),
        ) {
            Text(text = "Retry")
        }
    }
}

/**
 * Header and lazy list of packs. Reading an index from LazyPagingItems triggers loading of the
 * pages around it, so scrolling drives paging.
 */
@Composable
internal fun IconPackPickerUIContent(
    modifier: Modifier = Modifier,
    iconPacks: LazyPagingItems<IconPackEntry>,
    listState: LazyListState = rememberLazyListState(),
    eventHandler: (IconPickerEvent) -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = AppTheme.shapes.large,
    ) {
        Column {
            // The title resource is shown in upper case as a section header.
            Text(
                text = stringResource(R.string.editor_settings_fonticon_pack).uppercase(),
                modifier = Modifier
                    .padding(AppTheme.dims.contentPadding)
                    .padding(top = 16.dp),
                style = AppTheme.typography.header,
            )
            // The shared listState is what the scroll save and restore in IconPackPickerUI read
            // and move.
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = AppTheme.dims.activityHorizontalPadding)
                    .testTag("icon_pack_list"),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
            ) {
                // One slot for every index the paging source reports, loaded or not.
                items(iconPacks.itemCount) { index: Int ->
                    val entry = iconPacks[index] ?: return@items
                    val collection = entry.info
                    val samples = entry.samples
                    // The selection event carries both the source and the whole collection info
                    // from the entry.
                    IconPackPickerUIListItem(
                        modifier = Modifier.testTag("icon_pack_item"),
                        collection = collection,
                        samples = samples,
                        onClick = {
                            eventHandler(
                                IconPickerEvent.ItemSelected(
                                    collectionSource = collection.source,
                                    collectionInfo = collection
                                )
                            )
                        }
                    )
                }
            }
        }
    }
}

/**
 * Shows the pack's name, icon count and category on the left and its preview icons on the right.
 * The whole row is clickable.
 */
@Composable
fun IconPackPickerUIListItem(
    modifier: Modifier = Modifier,
    collection: IconCollection2,
    samples: List<IconData>,
    onClick: () -> Unit,
) {
    // The click area is the full row width, and the vertical padding is applied after clickable,
    // so it lies inside the touch target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = AppTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            Text(
                text = collection.name,
                style = AppTheme.typography.title,
            )
            // The count is shown as a bare number.
            Text(
                text = collection.count.toString(),
                color = AppTheme.colors.accent,
                style = AppTheme.typography.caption,
            )
            // A null category falls back to the default label resource.
            Text(
                text = collection.category ?: stringResource(R.string.sort_default),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.caption,
            )
        }
        // The weighted spacer takes the leftover width, which pushes the preview icons to the end
        // of the row.
        Spacer(Modifier.weight(1f).fillMaxWidth())
        IconPackPreviewIcons(
            icons = samples
        )
    }
}

/**
 * Shows two rows of sample icons whose size follows the column's measured height, so the rows
 * together fill that height.
 */
@Composable
fun IconPackPreviewIcons(
    icons: List<IconData>,
    modifier: Modifier = Modifier,
) {
    // Height in pixels from the last measurement; 0 until the first layout.
    var height by remember { mutableIntStateOf(0) }
    val spacing = 2.dp
    val density = LocalDensity.current
    // onSizeChanged writes the measured height back into state, which recomposes this block with
    // the new icon size.
    Column(
        modifier = modifier.then(Modifier.onSizeChanged { height = it.height }),
        verticalArrangement = Arrangement.spacedBy(spacing),
    ) {
        // Two rows of icons sharing the measured height
        val itemSize = if (height > 0) {
            // Takes away one gap between the rows and splits the rest evenly. For a height of 100
            // px where dpToPx(spacing) yields 4, each icon gets (100 − 4) / 2 = 48 px, turned back
            // into dp through the density.
            with(density) { ((height - dpToPx(spacing)) / 2).toDp() }
        } else {
            // Before the first measurement the theme's list icon size is used.
            AppTheme.dims.listItemIconSize
        }
        // The first five and the last five icons. With fewer than ten they overlap: with three
        // icons both rows show the same three, and with none both rows are empty.
        listOf(icons.take(5), icons.takeLast(5)).forEach { row ->
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.spacedBy(spacing)
            ) {
                row.forEach { icon ->
                    IconView(icon = icon, size = itemSize)
                }
            }
        }
    }
}

/**
 * Transparent, flat top bar with a back button and a help button, each of which only sends an
 * event.
 */
@Composable
private fun IconPackPickerUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (IconPickerEvent) -> Unit,
) {
    // The caller passes status bar inset padding, so the bar is drawn below the status bar while
    // its transparent background lets the surface show through.
    TopAppBar(
        title = {
            Text(text = stringResource(R.string.editor_settings_fonticon_pack))
        },
        modifier = modifier,
        navigationIcon = {
            AppIconButton(
                painterResource(R.drawable.ic_arrow),
                stringResource(android.R.string.cancel),
                onClick = { onEvent(IconPickerEvent.BackPressed) }
            )
        },
        actions = {
            AppIconButton(
                painterResource(R.drawable.ic_help),
                stringResource(R.string.action_help),
                onClick = {
                    onEvent(
                        IconPickerEvent.HelpPressed(
                            url = "https://help.example/fonticons"
                        )
                    )
                }
            )
        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

/**
 * Static preview in dark and light modes: the sample packs are wrapped in a fixed PagingData, so
 * the list view appears without a view model.
 */
@Preview(name = "Icon Pack Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUIPreview() {
    // PagingData.from gives a finished load with every item present, so refresh is NotLoading and
    // the list branch is chosen.
    val pagingItems: LazyPagingItems<IconPackEntry> =
        flowOf(PagingData.from(iconPacks.values.toList())).collectAsLazyPagingItems()
    AppTheme {
        IconPackPickerUIScaffold(
            uiState = IconPackPickerUIState(loading = false),
            pagingItems = pagingItems,
            eventHandler = {},
        )
    }
}

/**
 * Preview with three filters, each holding a selection and options.
 */
@Preview(name = "Icon Pack Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUICategoryFilterPreview() {
    val pagingItems: LazyPagingItems<IconPackEntry> =
        flowOf(PagingData.from(iconPacks.values.toList())).collectAsLazyPagingItems()
    AppTheme {
        // Every filter here has non-null options, so the sheet effect opens the sheet and it shows
        // the first one, the source filter.
        IconPackPickerUIScaffold(
            uiState = IconPackPickerUIState(
                filterState = listOf(
                    IconPackPickerUIFilterState(
                        id = "source",
                        titleResId = R.string.action_source,
                        filter = IconFilter.Source,
                        selection = IconPackPickerUIFilterValue(
                            value = "iconify",
                            label = "Iconify",
                        ),
                        options = listOf(
                            IconPackPickerUIFilterValue(
                                value = "iconify",
                                label = "Iconify",
                            ),
                            IconPackPickerUIFilterValue(
                                value = "storage",
                                label = "Storage",
                            ),
                            IconPackPickerUIFilterValue(
                                value = "preset",
                                label = "Preset",
                            ),
                        )
                    ),
                    IconPackPickerUIFilterState(
                        id = "category",
                        titleResId = R.string.icon_pack_filter_category,
                        filter = IconFilter.Category,
                        selection = IconPackPickerUIFilterValue(
                            value = "Font Icon",
                            label = "Font Icon",
                        ),
                        options = listOf(
                            IconPackPickerUIFilterValue(
                                value = "Default",
                                label = "Default",
                            ),
                        )
                    ),
                    IconPackPickerUIFilterState(
                        id = "sort",
                        titleResId = R.string.action_sort,
                        filter = IconFilter.Sort,
                        selection = IconPackPickerUIFilterValue(
                            value = "alpha",
                            label = "Alphabetical",
                        ),
                        options = listOf(
                            IconPackPickerUIFilterValue(
                                value = "alpha",
                                label = "Alphabetical",
                            ),
                            IconPackPickerUIFilterValue(
                                value = "alphar",
                                label = "Reverse Alphabetical",
                            ),
                            IconPackPickerUIFilterValue(
                                value = "random",
                                label = "Random",
                            ),
                            IconPackPickerUIFilterValue(
                                value = "recent",
                                label = "Recent",
                            ),
                        )
                    )
                ),
                loading = false,
            ),
            pagingItems = pagingItems,
            eventHandler = {},
        )
    }
}

/**
 * Shows only the spinner, in both night modes.
 */
@Preview(name = "Icon Pack Picker List Item", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker List Item (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUILoadingPreview() {
    AppTheme {
        IconPackPickerUILoading()
    }
}

/**
 * Shows the no-results text alone, without the search box or filters.
 */
@Preview(name = "Icon Pack Picker Empty List", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Icon Pack Picker Empty List (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun IconPackPickerUIEmptyListPreview() {
    AppTheme {
        IconPackPickerUIEmptyList()
    }
}
