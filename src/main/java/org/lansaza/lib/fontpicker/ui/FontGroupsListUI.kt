/*
 * Renders a Compose font picker: a searchable, filterable list of font groups that slides over to
 * a per-group variants list, plus a modal bottom sheet for picking one filter value.
 * FontGroupsListUI collects a view model's state, passes it to the stateless
 * FontGroupsListUIScaffold, and turns each FontPickerEvent coming back into a view model call or a
 * host callback. The scaffold owns the bottom sheet and which filter group it shows, and it shows
 * queued error messages as snackbars, one at a time. Each list row loads its typeface from a
 * FontProvider on its own. The list's scroll position is saved when the list leaves composition
 * and restored while no group is selected. Preview functions render each piece with default or
 * preview data.
 */
package org.lansaza.lib.fontpicker.ui

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.RadioButton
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import android.app.Application
import androidx.lifecycle.viewModelScope
import org.lansaza.lib.fontpicker.data.FontPreviewData
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.fontpicker.provider.StorageFontProvider
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppIconButton
import org.lansaza.lib.theme.widgets.ListFilterBox
import org.lansaza.lib.theme.widgets.SearchBox
import resources.R
import unnamed.SingleChoiceBottomSheet

/**
 * Acts as the stateful entry point: it maps every event to a view model method, except
 * OnBackPressed with nothing selected and OnImportFont, which go to the host callbacks.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun FontGroupsListUI(
    viewModel: FontPickerViewModel,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    onBackPressed: () -> Unit,
    onImportFont: () -> Unit,
) {
    // collectAsState recomposes on every emission, so each branch below reads the newest snapshot,
    // including the selection checked by the back handler.
    val uiState by viewModel.state.collectAsState()
    val listState = rememberLazyListState()
    // Restore the saved list position while no group is open
    LaunchedEffect(uiState.initialFirstVisibleItemIndex, uiState.initialFirstVisibleItemScrollOffset, uiState.fontGroupSelection) {
        // The effect restarts when the saved index, offset or selection changes, so clearing the
        // selection after leaving a group reruns it and jumps back to the stored position.
        if (uiState.fontGroupSelection == null) {
            // scrollToItem jumps without animation; for example, index 12 with offset 40 puts item
            // 12 at the top, scrolled 40 pixels into it.
            listState.scrollToItem(uiState.initialFirstVisibleItemIndex, uiState.initialFirstVisibleItemScrollOffset)
        }
    }
    // This block leaves composition as soon as a group is selected, so onDispose also fires then
    // and saves the position before the variants list replaces the group list.
    if (uiState.fontGroupSelection == null) {
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the lifecycle owner, so a new owner also disposes the old effect and triggers a
        // save.
        DisposableEffect(lifecycleOwner) {
            onDispose {
                // Runs on the view model's scope because this composition's own scopes are being
                // torn down at dispose time, and a coroutine started in them could be cancelled
                // before the save runs.
                viewModel.viewModelScope.launch { viewModel.saveSortPosition(
                    listState.firstVisibleItemIndex,
                    listState.firstVisibleItemScrollOffset
                ) }
            }
        }
    }
    // Passes the view model's provider, so rows use it instead of the scaffold's default
    // storage-backed provider.
    FontGroupsListUIScaffold(
        uiState,
        coroutineScope,
        scaffoldState,
        listState,
        sheetState,
        viewModel.fontProvider,
    ) { uiEvent ->
        when (uiEvent) {
            is FontPickerEvent.OnErrorDismiss -> viewModel.removeMessage(uiEvent.errorId)
            is FontPickerEvent.OnFontGroupSelected -> viewModel.selectFont(uiEvent.fontGroupId)
            is FontPickerEvent.OnBackPressed -> {
                // Back first closes an open variants list by clearing the selection; only with
                // nothing selected does it leave the screen.
                if (uiState.fontGroupSelection != null) {
                    viewModel.selectFont(null)
                } else {
                    onBackPressed()
                }
            }

            is FontPickerEvent.OnImportFont -> onImportFont()
            is FontPickerEvent.OnFilterSelected -> viewModel.setFilter(uiEvent.filterGroupId, uiEvent.filterId)
            is FontPickerEvent.OnSearchTextChanged -> viewModel.setSearchQuery(uiEvent.text)
            is FontPickerEvent.OnFontVariantSelected -> viewModel.downloadFont(uiEvent.fontGroup, uiEvent.fontGroupVariant)
        }
    }
}

/**
 * Stateless screen body: every holder has a default so previews can call it with just a state and
 * a no-op handler; the default provider is built from the application context.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun FontGroupsListUIScaffold(
    uiState: FontPickerUiState,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    listState: LazyListState = rememberLazyListState(),
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    fontFamilyProvider: FontProvider = StorageFontProvider(LocalContext.current.applicationContext as Application),
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit,
) {
    // Holds which filter group the sheet lists. It is set before the sheet opens and is never
    // cleared here, so the last group stays as sheet content while the sheet animates closed.
    var filterGroupId by remember { mutableStateOf<String?>(null) }
    // Sheet events run in coroutineScope because show() and hide() suspend until their animations
    // finish.
    val bottomSheetEventHandler: (FilterSheetEvent) -> Unit = { event ->
        when (event) {
            is FilterSheetEvent.OnCloseFilterSheet -> coroutineScope.launch {
                // hide() is awaited first, so the chosen filter reaches the view model only after
                // the sheet has fully closed.
                sheetState.hide()
                fontGroupsListUIEventHandler(FontPickerEvent.OnFilterSelected(event.selectedFilterGroupId!!, event.selectedFilterId!!))
            }

            is FilterSheetEvent.OnOpenFilterSheet -> coroutineScope.launch {
                // The group id is stored before show(), so the sheet opens already holding the
                // right list of choices.
                filterGroupId = event.filterGroupId
                sheetState.show()
            }
        }
    }
    // The sheet layout wraps the whole Scaffold, so an open sheet and its scrim cover the top bar
    // as well.
    ModalBottomSheetLayout(
        sheetContent = {
            filterGroupId?.let { groupId ->
                FontGroupsUIFilterBottomSheet(uiState, groupId) { bottomSheetEventHandler(it) }
            } ?: Box(Modifier.defaultMinSize(minHeight = 1.dp)) // keeps the empty sheet measurable
        },
        sheetState = sheetState,
        sheetShape = KustomTheme.shapes.large,
        sheetBackgroundColor = KustomTheme.colors.surface,
    ) {
        // The top bar pads itself by the status bar insets; the scaffold's content padding is
        // applied only to the filter block below.
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                FontGroupsListUITopBar(
                    Modifier.windowInsetsPadding(WindowInsets.statusBars),
                    fontGroupsListUIEventHandler
                )
            },
            snackbarHost = { SnackbarHost(it) },
        ) { padding ->
            if (!uiState.loading) {
                // Column scope lets the content area take weight(1f), so it fills whatever height
                // the search box and filter row leave.
                Column {
                    // Search and filter events are routed separately: filter boxes open the sheet
                    // locally, while search text goes straight to the screen's event handler.
                    FontGroupsListUIFilters(
                        uiState,
                        Modifier
                            .padding(padding)
                            .padding(horizontal = KustomTheme.dims.activityHorizontalPadding),
                        { bottomSheetEventHandler(it) },
                        { fontGroupsListUIEventHandler(FontPickerEvent.OnSearchTextChanged(it)) }
                    )
                    // Receives the filtered groups and the current selection, which decide between
                    // the no-results text, the group list and the variants list.
                    FontGroupsListUIErrorAndContent(
                        uiState.sampleText,
                        uiState.filteredFontGroups,
                        uiState.fontGroupSelection,
                        fontGroupsListUIEventHandler,
                        fontFamilyProvider,
                        Modifier.weight(1f),
                        listState
                    )
                }
            } else {
                // loading
                Box(Modifier.fillMaxSize()) {
                    // While loading, only this spinner is composed: the filters and lists are
                    // absent, but listState survives because it is held above.
                    CircularProgressIndicator(
                        Modifier.align(Alignment.Center),
                        KustomTheme.colors.primary
                    )
                }
            }
        }
    }
    // Show pending messages one at a time
    if (uiState.errorMessages.isNotEmpty()) {
        // The context is read here because text resolution runs inside remember, where composition
        // locals cannot be read.
        val context = LocalContext.current
        // Keyed on the whole state, so the first message and its text are recomputed whenever the
        // state object changes, for example after a dismissal removes the head of the queue.
        val message = remember(uiState) { uiState.errorMessages[0] }
        val text = remember(uiState) { message.resolveMessage(context) }
        // Keyed on the message id: when showSnackbar returns on dismissal or timeout,
        // OnErrorDismiss removes that message, the next message gets a new id, and the effect
        // restarts for it. A state change that keeps the same first message does not show it
        // again.
        LaunchedEffect(message.id, scaffoldState) {
            scaffoldState.snackbarHostState.showSnackbar(text)
            fontGroupsListUIEventHandler(FontPickerEvent.OnErrorDismiss(message.id))
        }
    }
}

/**
 * Flat, transparent top bar with no title: the start icon emits OnBackPressed, described with the
 * platform cancel string, and the action icon emits OnImportFont.
 */
@Composable
private fun FontGroupsListUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (FontPickerEvent) -> Unit,
) {
    TopAppBar(
        title = {},
        modifier = modifier.padding(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 4.dp),
        navigationIcon = {
            AppIconButton(
                painterResource(R.drawable.ic_arrow),
                stringResource(android.R.string.cancel),
                { onEvent(FontPickerEvent.OnBackPressed()) }
            )
        },
        actions = {
            AppIconButton(
                painterResource(R.drawable.ic_folder),
                stringResource(R.string.action_import),
                { onEvent(FontPickerEvent.OnImportFont()) }
            )
        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

/**
 * Stacks the search box over one filter box per filter group; tapping a box asks the scaffold to
 * open the sheet for that group.
 */
@Composable
private fun FontGroupsListUIFilters(
    uiState: FontPickerUiState,
    modifier: Modifier = Modifier,
    onFilterEvent: (FilterSheetEvent) -> Unit,
    onTextEvent: (String) -> Unit,
) {
    Column(
        modifier = modifier
    ) {
        SearchBox(
            value = uiState.searchText,
            modifier = Modifier.padding(vertical = KustomTheme.dims.itemPadding)
        ) {
            // Each edit is forwarded as it happens. The box's value comes back from state, so the
            // shown text changes only once the view model stores it.
            onTextEvent(it)
        }

        Row(
            modifier = Modifier.padding(
                top = KustomTheme.dims.itemPadding,
                bottom = KustomTheme.dims.contentPadding
            ),
            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding)
        ) {
            // The order of the boxes follows the order of fontFilterGroups in the state.
            uiState.fontFilterGroups.forEach { filterGroup ->
                val selectedItem = filterGroup.findFilter(uiState.fontFilterSelection[filterGroup.id])
                // Weight 1/size gives every box the same share, for example one third each with
                // three groups. The highlight flag is set only when the group displays its entries
                // and the selection is not its default.
                ListFilterBox(
                    Modifier.weight(1f / uiState.fontFilterGroups.size),
                    stringResource(filterGroup.titleResId),
                    stringResource(selectedItem.nameResId),
                    filterGroup.filterDisplayedEntries && !selectedItem.isDefault,
                    { onFilterEvent(FilterSheetEvent.OnOpenFilterSheet(filterGroup.id)) }
                )
            }
        }
    }
}

/**
 * Shows either a no-results message or a Card that swaps between the group list and one group's
 * variants, using opposite horizontal slides plus fades.
 */
@ExperimentalAnimationApi
@Composable
private fun FontGroupsListUIErrorAndContent(
    sampleText: String,
    groups: List<FontGroup>,
    selectedGroup: FontGroup?,
    onEvent: (FontPickerEvent) -> Unit,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    listState: LazyListState,
) {
    // An empty list, including one emptied by the search text or filters, shows only the
    // no-results text.
    if (groups.isNotEmpty()) {
        // Keeps the last group so the variants list stays visible while animating out
        var visibleGroup by remember { mutableStateOf(selectedGroup) }
        // Only non-null selections are copied during composition. When the selection clears,
        // visibleGroup keeps the old group so the variants panel still has content while it
        // animates out.
        if (selectedGroup != null) {
            visibleGroup = selectedGroup
        }
        // A duration of 500 milliseconds is shared by every slide and fade below, so the two
        // panels move in step.
        val animationDuration = 500
        Column {
            Card(
                modifier = modifier.weight(1f),
                shape = KustomTheme.shapes.large
            ) {
                AnimatedVisibility(
                    visible = selectedGroup == null,
                    enter = slideIn(tween(animationDuration, easing = LinearOutSlowInEasing)) {
                        // Offsets are two thirds of the width, with integer division done first: a
                        // width of 900 gives -600 pixels, and a width of 100 gives -66. The group
                        // list therefore enters and leaves towards the left.
                        IntOffset(-it.width / 3 * 2, 0)
                    } + fadeIn(tween(animationDuration)),
                    exit = slideOut(tween(animationDuration, easing = FastOutLinearInEasing)) {
                        IntOffset(-it.width / 3 * 2, 0)
                    } + fadeOut(tween(animationDuration)),
                ) {
                    FontGroupsUIList(
                        sampleText,
                        groups,
                        fontFamilyProvider,
                        Modifier.padding(vertical = KustomTheme.dims.itemPadding),
                        listState,
                        onEvent
                    )
                }
                AnimatedVisibility(
                    visible = selectedGroup != null,
                    enter = slideIn(tween(animationDuration, easing = LinearOutSlowInEasing)) {
                        // A positive offset makes the variants panel come in from the right and
                        // leave to the right, mirroring the group list.
                        IntOffset(it.width / 3 * 2, 0)
                    } + fadeIn(tween(animationDuration)),
                    exit = slideOut(tween(animationDuration, easing = FastOutLinearInEasing)) {
                        IntOffset(it.width / 3 * 2, 0)
                    } + fadeOut(tween(animationDuration)),
                ) {
                    // Reads visibleGroup rather than selectedGroup, because selectedGroup is
                    // already null during the exit animation.
                    visibleGroup?.let { group ->
                        FontGroupVariantsUIList(
                            sampleText,
                            group,
                            fontFamilyProvider,
                            Modifier.padding(vertical = KustomTheme.dims.contentPadding),
                            onEvent
                        )
                    }
                }
            }
        }
    } else {
        // The modifier here carries the caller's weight(1f), so the message is centred in the
        // space left below the filters.
        Box(modifier.fillMaxSize()) {
            Text(
                text = stringResource(R.string.error_no_results),
                modifier = Modifier.align(Alignment.Center),
                style = KustomTheme.typography.body
            )
        }
    }
}

/**
 * Header plus lazy list of groups. The list state is hoisted, so the scroll position survives
 * while AnimatedVisibility removes this list from composition during a group view.
 */
@Composable
private fun FontGroupsUIList(
    sampleText: String,
    groups: List<FontGroup>,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    onEvent: (FontPickerEvent) -> Unit,
) {
    Column(modifier) {
        Text(
            text = stringResource(R.string.font_families).uppercase(),
            modifier = Modifier
                .padding(KustomTheme.dims.contentPadding)
                .padding(top = 16.dp),
            style = KustomTheme.typography.label
        )
        // Bottom and horizontal navigation bar insets become content padding, so the last rows can
        // scroll clear of the navigation bar.
        LazyColumn(
            state = listState,
            contentPadding = WindowInsets.navigationBars
                .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
                .asPaddingValues()
        ) {
            items(groups) { group ->
                val variant = group.defaultVariant
                // Each row previews the group using its default variant's file and name.
                FontGroupsUIListItem(
                    sampleText = sampleText,
                    family = group.family,
                    variantUrl = variant.uri,
                    variantName = variant.name,
                    variantCount = group.variants.size,
                    fontFamilyProvider = fontFamilyProvider,
                ) {
                    // A group with more than one variant opens its variants list. Otherwise,
                    // tapping the row picks the default variant directly, which the screen turns
                    // into a download.
                    if (group.variants.size > 1) {
                        onEvent(FontPickerEvent.OnFontGroupSelected(group.key))
                    } else {
                        onEvent(FontPickerEvent.OnFontVariantSelected(group, variant))
                    }
                }
            }
        }
    }
}

/**
 * Lists every variant of one group under a header row whose chevron emits OnBackPressed; the
 * modifier argument is applied to each row, not to the column.
 */
@Composable
private fun FontGroupVariantsUIList(
    sampleText: String,
    fontGroup: FontGroup,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    onEvent: (FontPickerEvent) -> Unit,
) {
    // The fixed 16 dp top padding stands in for the caller's modifier, which goes to the rows
    // instead.
    Column(Modifier.padding(top = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIconButton(
                painterResource(R.drawable.ic_chevron),
                stringResource(R.string.font_variants),
                { onEvent(FontPickerEvent.OnBackPressed()) }
            )
            Text(
                text = stringResource(R.string.font_variants).uppercase(),
                modifier = Modifier.padding(vertical = 16.dp),
                style = KustomTheme.typography.label
            )
        }
        LazyColumn(
            contentPadding = WindowInsets.navigationBars
                .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
                .asPaddingValues()
        ) {
            val variants = fontGroup.variants
            items(variants) { variant ->
                FontGroupsUIListItem(
                    sampleText,
                    fontGroup.family,
                    variant.uri,
                    variant.name,
                    1,
                    fontFamilyProvider,
                    modifier
                ) {
                    // Any variant tap reports the whole group together with the chosen variant.
                    onEvent(FontPickerEvent.OnFontVariantSelected(fontGroup, variant))
                }
            }
        }
    }
}

/**
 * One selectable row: family name, sample text in the loaded typeface, a variant count or variant
 * name, and a trailing control that depends on the load state and the count.
 */
@Composable
fun FontGroupsUIListItem(
    sampleText: String,
    family: String,
    variantUrl: String,
    variantName: String,
    variantCount: Int,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    onItemClick: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // While fontFamily is null, the Text below falls back to the style's font, so the sample stays
    // readable before the typeface loads or if loading fails.
    var fontFamily by remember { mutableStateOf<FontFamily?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Keyed on variantUrl, so a row reused for another URL disposes the old effect and loads the
    // new file.
    DisposableEffect(variantUrl) {
        coroutineScope.launch {
            // A failed result becomes a null family, which keeps the default font; loading turns
            // false either way, so the spinner is replaced even after a failure.
            fontFamily = fontFamilyProvider.loadTypeface(variantUrl).getOrNull()?.let { FontFamily(it) }
            loading = false
        }
        // When the row leaves composition or its URL changes, the provider is asked to preload
        // that URL.
        onDispose {
            coroutineScope.launch {
                fontFamilyProvider.preload(variantUrl)
            }
        }
    }
    // The whole row is clickable and capped at 64 dp high.
    Row(
        modifier = modifier
            .clickable(onClick = { onItemClick() })
            .fillMaxWidth()
            .sizeIn(maxHeight = 64.dp)
            .padding(PaddingValues(0.dp, 0.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                text = family,
                color = KustomTheme.colors.onSurface,
                style = KustomTheme.typography.title
            )
            // The hint colour marks the sample as not yet rendered in its own font.
            Text(
                text = sampleText,
                color = if (loading) KustomTheme.colors.textHint else KustomTheme.colors.onSurfaceVariant,
                fontFamily = fontFamily,
                maxLines = 1,
                style = KustomTheme.typography.body
            )
            // With 4 variants this shows the variants label followed by ": 4"; with a single
            // variant named "regular" it shows "Regular".
            val variantInfo = if (variantCount > 1) {
                String.format("%s: %d", stringResource(R.string.font_variants), variantCount)
            } else {
                variantName.replaceFirstChar { it.uppercase() }
            }
            Text(
                text = variantInfo,
                color = KustomTheme.colors.primary,
                style = KustomTheme.typography.bodySmall
            )
        }
        // The trailing control is a spinner while loading, a chevron for groups with several
        // variants, and otherwise an unselected radio button; each control triggers the same click
        // as the row.
        if (loading) {
            Box(Modifier.padding(20.dp)) {
                CircularProgressIndicator(
                    Modifier.size(12.dp),
                    KustomTheme.colors.primary,
                    strokeWidth = 2.dp
                )
            }
        } else if (variantCount > 1) {
            IconButton(onClick = { onItemClick() }) {
                Icon(painterResource(R.drawable.ic_chevron), contentDescription = null)
            }
        } else {
            RadioButton(
                selected = false,
                onClick = { onItemClick() },
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}

/**
 * Finds the filter group by id and renders nothing if no group has that id. Options are (filter
 * id, label) pairs with the stored choice preselected, and picking one emits OnCloseFilterSheet
 * with this group's id.
 */
@Composable
fun FontGroupsUIFilterBottomSheet(
    uiState: FontPickerUiState,
    filterGroupId: String,
    fontGroupsListUIBottomSheetEventHandler: (FilterSheetEvent) -> Unit,
) {
    uiState.fontFilterGroups
        .firstOrNull { it.id == filterGroupId }
        ?.let { filterGroup ->
            SingleChoiceBottomSheet(
                stringResource(filterGroup.titleResId),
                filterGroup.filters.map { it.id to stringResource(it.nameResId) },
                uiState.fontFilterSelection[filterGroupId],
                { selectedFilterId, _ ->
                    fontGroupsListUIBottomSheetEventHandler(
                        FilterSheetEvent.OnCloseFilterSheet(filterGroupId, selectedFilterId)
                    )
                }
            )
        }
}

/**
 * Previews the scaffold with a default state, using its default holders and a no-op handler.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Preview(name = "Font Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewHomeScreen() {
    KustomTheme {
        FontGroupsListUIScaffold(
            uiState = FontPickerUiState(),
            fontGroupsListUIEventHandler = {},
        )
    }
}

/**
 * Same preview with loading set to true, which shows only the centred spinner.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Preview(name = "Font Picker Loading", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker Loading (light)", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewHomeScreenLoading() {
    KustomTheme {
        FontGroupsListUIScaffold(
            uiState = FontPickerUiState(loading = true),
            fontGroupsListUIEventHandler = {},
        )
    }
}

@Preview(name = "Font Picker List Item", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker List Item (light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewFontGroupsUIListItem() {
    // runBlocking gets the preview data synchronously, since a composable body cannot call a
    // suspend function.
    val groups = runBlocking { FontPreviewData.fontGroups() }
    KustomTheme {
        groups.first().let { group ->
            val variant = group.defaultVariant
            FontGroupsUIListItem(
                sampleText = "A brown quick fox jumps over the lazy dog",
                family = group.family,
                variantUrl = variant.uri,
                variantName = variant.name,
                variantCount = group.variants.size,
                fontFamilyProvider = StorageFontProvider(LocalContext.current.applicationContext as Application),
                modifier = Modifier,
            ) {}
        }
    }
}

@Preview(name = "Font Picker Filter Box", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker Filter Box (light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewFontGroupsUIFilterBox() {
    KustomTheme {
        // Renders a filter box from fixed strings, with no state behind it.
        ListFilterBox(Modifier, "Category", "All", false, {})
    }
}

@Preview(name = "Font Picker Filter BottomSheet", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker Filter BottomSheet (light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewFontGroupsUIFilterBottomSheet() {
    KustomTheme {
        val uiState = FontPickerUiState()
        // The sheet preview renders only if the default state holds at least one filter group.
        uiState.fontFilterGroups.firstOrNull()?.let { filterGroup ->
            FontGroupsUIFilterBottomSheet(uiState, filterGroup.id) {}
        }
    }
}

@Preview(name = "Font Picker List", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker List (light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewFontGroupsUIList() {
    KustomTheme {
        // Uses the list's default list state and the preview data's groups.
        FontGroupsUIList(
            sampleText = "A brown quick fox jumps over the lazy dog",
            groups = runBlocking { FontPreviewData.fontGroups() },
            fontFamilyProvider = StorageFontProvider(LocalContext.current.applicationContext as Application),
            onEvent = {},
        )
    }
}

@Preview(name = "Font Picker Variant List", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Font Picker Variant List (light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewFontGroupsUIVariantList() {
    KustomTheme {
        // Shows the variants of the first preview group.
        FontGroupVariantsUIList(
            sampleText = "A brown quick fox jumps over the lazy dog",
            fontGroup = runBlocking { FontPreviewData.fontGroups() }.first(),
            fontFamilyProvider = StorageFontProvider(LocalContext.current.applicationContext as Application),
            onEvent = {},
        )
    }
}
