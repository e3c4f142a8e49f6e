package org.lansaza.lib.loader.model.filter

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.lansaza.config.PermissionRequest
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.options.LoaderListMatchMode
import org.lansaza.lib.loader.options.LoaderListSortMode
import org.lansaza.lib.serialization.JsonSerializer
import resources.R as AppResources
import java.util.Locale

abstract class LoaderFilter(
    @field:Expose @field:SerializedName("name") private val name: String,
    @field:Expose @field:SerializedName("custom_sorter") private val customSorter: String? = null,
    @field:Expose @field:SerializedName("custom_matchers") private val customMatcherNames: List<String> = listOf()
) {
    companion object Factory {
        const val EXPLORE = "explore"

        const val CREATE_PRESET = "create_preset"
        const val IMPORT_PRESET = "import_preset"

        fun create(
            name: String,
            customSorter: String? = null,
            customMatcherNames: List<String> = listOf()
        ): LoaderFilter? {
            // Only these three names produce a filter. Any other name, including CREATE_PRESET and
            // IMPORT_PRESET, returns null.
            return when (name) {
                "library" -> LibraryFilter(customSorter, customMatcherNames)
                BackupsFilter.BACKUPS -> BackupsFilter(customSorter, customMatcherNames)
                EXPLORE -> ExploreFilter(customSorter, customMatcherNames)
                else -> null
            }
        }

        private fun parseMatcher(value: String?): Matcher? {
            // A null or unknown mode name yields null instead of throwing, so a bad stored value
            // is dropped by mapNotNull.
            return when (value?.let {
                try {
                    LoaderListMatchMode.valueOf(value)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }) {
                // Only FAVES and RECENT map to matchers. Every other match mode gives no matcher.
                LoaderListMatchMode.FAVES -> FavoritesMatcher()
                LoaderListMatchMode.RECENT -> RecentMatcher()
                else -> null
            }
        }

        private fun parseSorter(value: String?): Sorter<*>? {
            val sortMode: LoaderListSortMode? = value?.let {
                try {
                    LoaderListSortMode.valueOf(value)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            return when (sortMode) {
                // DEFAULT and RANDOM both return a copy in the incoming order.
                LoaderListSortMode.DEFAULT, LoaderListSortMode.RANDOM -> Sorter<BaseItem> { _, list -> list.toList() }
                // Names are lowercased with the default locale so the order ignores case.
                LoaderListSortMode.AZ -> Sorter<BaseItem> { context, list ->
                    list.sortedBy { it.getName(context).lowercase(Locale.getDefault()) }
                }
                // This is the AZ order reversed, so entries with equal names also swap their
                // relative order.
                LoaderListSortMode.ZA -> Sorter<BaseItem> { context, list ->
                    list.sortedBy { it.getName(context).lowercase(Locale.getDefault()) }.reversed()
                }
                // This returns the reverse of the order given by NewComparator.
                LoaderListSortMode.NEW -> Sorter<BaseItem> { context, list ->
                    list.sortedWith(NewComparator(context)).reversed()
                }
                else -> null
            }
        }

        /**
         * Sorts a list without modifying it
         */
        fun interface Sorter<T> {
            fun sort(context: Context, entries: List<T>): List<T>
        }

        /**
         * Verifies if an item matches certain criteria
         */
        fun interface Matcher {
            suspend fun matchesAsync(context: Context, item: BaseItem): Boolean
        }
    }

    @Transient
    private var settings: PermissionRequest? = null

    @Transient
    private var favorite: Boolean = false

    @Transient
    private var recent: Boolean = false

    @Transient
    private var searchable: Boolean = false

    @Transient
    private var sortable: Boolean = false

    @Transient
    private var hidden: Boolean = false

    @Transient
    private val available: Boolean = true

    /**
     * Parsed once, on first access, and reused by every later sort or filter call.
     */
    private val sorterLazy = lazy {
        customSorter?.let { parseSorter(it) }
    }
    private val matchersLazy = lazy {
        customMatcherNames.mapNotNull { parseMatcher(it) }
    }

    private val sorter: Factory.Sorter<*>?
        get() = sorterLazy.value

    private val matchers: List<Factory.Matcher>
        get() = matchersLazy.value

    open fun isHidden() = hidden

    fun countCriteria(): Int {
        // Every stored matcher name counts, even one that parses to no matcher. A sorter counts
        // unless it is DEFAULT. For example, matchers ["FAVES"] with sorter "AZ" give 2, and with
        // sorter "DEFAULT" give 1.
        var count = customMatcherNames.size
        customSorter?.let {
            if (it != LoaderListSortMode.DEFAULT.toString()) {
                count++
            }
        }
        return count
    }

    fun getCustomMatchers() = customMatcherNames

    fun getCustomSorter() = customSorter

    open fun getEmptyState(context: Context): ListItem? {
        return EmptyListItemEntry(
            AppResources.drawable.ic_action_search,
            AppResources.string.load_preset_search_empty,
            AppResources.string.load_preset_search_empty_desc
        )
    }

    /**
     * Returns if this filter has only entries that are recent
     * @return `true` if this filter has only recent items
     */
    open fun isRecent() = recent

    /**
     * Returns if this filter has only entries that are faves
     * @return `true` if this filter has only faves entries
     */
    open fun isFavorite() = favorite

    /**
     * Returns if sorting can be enabled or not
     * @return `true` if sorting can be enabled
     */
    open fun isSortable() = sortable

    /**
     * Returns if searching can be enabled or not
     * @return `true` if searching can be enabled
     */
    open fun isSearchable() = searchable

    /**
     * Returns if this 'tab' is available
     * @return `true` if this 'tab' is available
     */
    open fun isAvailable() = available

    /**
     * Returns a custom placeholder entry for this filter, if any
     * @param context the context
     */
    open fun getPlaceholder(context: Context): ListItem? = null

    /**
     * Returns the filter name
     * @return filter name
     */
    fun getFilterName() = name

    /**
     * Returns the [PermissionRequest] required for this filter
     * @return permission request
     */
    open fun getSettings() = settings

    /**
     * Returns the filter title to show
     * @return [String]
     */
    open fun getTitle(context: Context): String? = null

    /**
     * Sorts a list of items with the custom sorter, if any, then by flags
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseItem> filterAndSort(context: Context, list: List<T>): List<T> {
        var filteredData: List<T> = list
        // The type argument is not checked at runtime. This relies on every parsed sorter
        // accepting any BaseItem.
        val sorter = sorter as? Factory.Sorter<T>
        if (sorter != null) {
            filteredData = sorter.sort(context, list)
        }
        // sortedBy is stable, so entries with equal flags keep the custom sorter's order. Flags
        // always take precedence over the custom order.
        return filteredData.sortedBy { it.flags }
    }

    /**
     * Filter a list of entries
     */
    suspend fun <T : BaseItem> filterEntries(context: Context, entries: List<T>): List<T> {
        val filteredEntries: MutableList<T> = mutableListOf()
        for (entry in entries) {
            // The subclass check runs before any suspend matcher. With no matchers, all() is true
            // and only this check applies.
            if (!matches(context, entry)) {
                continue
            }
            if (matchers.all { it.matchesAsync(context, entry) }) {
                filteredEntries.add(entry)
            }
        }
        return filteredEntries
    }

    /**
     * Only the exposed fields are written.
     */
    fun toJson(): String =
        JsonSerializer.INSTANCE.getForStorage2().y().l().f().toJson(this)

    protected abstract fun matches(context: Context, entry: BaseItem): Boolean
}
