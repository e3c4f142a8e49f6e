/*
 * Narrows and orders the entries of a preset list for one named filter, and stores the filter's
 * settings as JSON. Each subclass supplies its own matches test. The Gson-exposed sorter name and
 * matcher names are turned into Sorter and Matcher objects lazily, on first use; names that cannot
 * be resolved are dropped. filter keeps an entry only if it passes matches and every resolved
 * matcher. sort runs the custom sorter first and then a stable sort by sortOrder. The companion's
 * create maps a stored name to a concrete subclass.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale
import org.lansaza.app.loader.R
import org.lansaza.config.PermissionRequest
import org.lansaza.lib.loader.LoaderPresetListSettings
import org.lansaza.lib.loader.data.DataEntry
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.LoadableItem
import org.lansaza.lib.loader.options.LoaderListMatchMode
import org.lansaza.lib.loader.options.LoaderListSortMode
import org.lansaza.lib.utils.GsonUtils

/**
 * Base class for filters that select and sort the entries of a preset list.
 */
abstract class PresetListEntryFilter(
        @Expose @SerializedName("name") val name: String,
        @Expose @SerializedName("custom_sorter") val customSorterName: String? = null,
        @Expose @SerializedName("custom_matchers") val customMatcherNames: List<String> = emptyList()
) {

    /**
     * These flags are marked transient, so toJson2 never writes them; subclasses override them to
     * describe their own behaviour.
     */
    @Transient
    open val isSelected: Boolean = false

    @Transient
    open val isCreatable: Boolean = false

    @Transient
    open val isSearchable: Boolean = false

    @Transient
    open val isVisible: Boolean = true

    @Transient
    open val isImportable: Boolean = false

    @Transient
    open val isExplorable: Boolean = false

    @Transient
    open val permissionRequest: PermissionRequest? = null

    /**
     * Counts the active customisations. The sorter counts only when it is set and not the DEFAULT
     * name, and each raw matcher name counts, even one that later fails to resolve. For example,
     * sorter "NAME" with matchers ["FAVES", "RECENT"] gives 3, and sorter "DEFAULT" with no
     * matchers gives 0.
     */
    val count: Int
        get() = (if (customSorterName != null && customSorterName != LoaderListSortMode.DEFAULT.toString()) 1 else 0) +
                customMatcherNames.size

    /**
     * A null or unparsable name leaves this null, so sort keeps the incoming order; a "DEFAULT"
     * name resolves to DefaultSorter, which has the same effect.
     */
    private val customSorter: Sorter? by lazy {
        customSorterName?.let { findSorter(it) }
    }

    /**
     * Names that fail to parse, or that parse to a mode other than FAVES or RECENT, are dropped.
     * An empty result makes the all check in filter always pass.
     */
    private val customMatchers: List<Matcher> by lazy {
        customMatcherNames.mapNotNull {
            getMatcherByName(it)
        }
    }

    open fun getSubtitle(context: Context): String? = null

    open fun getEmptyState(context: Context): EmptyListItemEntry? =
            EmptyListItemEntry(R.drawable.ic_action_search, R.string.load_preset_search_empty, R.string.load_preset_search_empty_desc)

    open fun getPreviewEntry(context: Context) : DataEntry? = null

    fun toJson2(): String = GsonUtils.gson
            .newBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(this)

    // An entry is kept only if it matches this filter and every custom matcher
    suspend fun <T : LoadableItem> filter(context: Context, entries: List<T>): List<T> = entries
            .filter { entry -> matches(context, entry) && customMatchers.all { it.match(context, entry) } }

    /**
     * sortedWith is stable, so sortOrder decides the main grouping and the custom order survives
     * within equal sortOrder values. For example, A(0), B(1), C(0) sorted by name gives A, B, C,
     * and then the order sort gives A, C, B.
     */
    fun <T : LoadableItem> sort(context: Context, list: List<T>): List<T> {
        val sorted = customSorter?.sort(context, list) ?: list
        return sorted.sortedWith(OrderComparator())
    }

    /**
     * This subclass test runs before the custom matchers, and a false result skips them.
     */
    protected abstract fun matches(context: Context, entry: LoadableItem): Boolean

    companion object {
        const val CREATE_PRESET_NAME = "create_preset"

        const val IMPORT_PRESET_NAME = "import_preset"

        const val EXPLORE_NAME = "explore"

        /**
         * Any other name, including CREATE_PRESET_NAME and IMPORT_PRESET_NAME, yields null.
         */
        fun create(name: String,
                   customSorterName: String? = null,
                   customMatcherNames: List<String> = emptyList()) =

                when (name) {
                    "library" -> LibraryFilter(customSorterName, customMatcherNames)
                    "backups" -> BackupsFilter(customSorterName, customMatcherNames)
                    EXPLORE_NAME -> ExploreFilter(customSorterName, customMatcherNames)
                    else -> null
                }

        /**
         * A null name, or one that is not a LoaderListMatchMode constant, gives null through the
         * caught exception. Only FAVES and RECENT produce a matcher.
         */
        private fun getMatcherByName(name: String?) = try {
            name?.let { LoaderListMatchMode.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }?.let {
            when (it) {
                LoaderListMatchMode.FAVES -> object : Matcher {
                    override suspend fun match(context: Context, entry: LoadableItem): Boolean {
                        // The stored set is re-read on every call, and the entry's base URI string
                        // is checked against it; a missing set counts as no match.
                        return LoaderPresetListSettings.getInstance(context)
                                .readValue<Set<String>>(LoaderPresetListSettings.getFaveListKey())
                                ?.contains(entry.toBaseUri().toString()) ?: false
                    }
                }
                LoaderListMatchMode.RECENT -> object : Matcher {
                    override suspend fun match(context: Context, entry: LoadableItem): Boolean {
                        return LoaderPresetListSettings.getInstance(context)
                                .readValue<Set<String>>(LoaderPresetListSettings.getRecentListKey())
                                ?.contains(entry.toBaseUri().toString()) ?: false
                    }
                }
                else -> null
            }
        }

        /**
         * An unparsable name gives null, and any constant other than NAME, NAME_DESC or DATE falls
         * back to DefaultSorter.
         */
        private fun findSorter(mode: String?) = try {
            mode?.let { LoaderListSortMode.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }?.let {
            when (it) {
                LoaderListSortMode.NAME -> NameSorter
                LoaderListSortMode.NAME_DESC -> NameDescSorter
                LoaderListSortMode.DATE -> DateSorter
                else -> DefaultSorter
            }
        }

        private object DefaultSorter : Sorter {
            override fun <T : LoadableItem> sort(context: Context, list: List<T>): List<T> = list
        }

        private object NameSorter : Sorter {
            override fun <T : LoadableItem> sort(context: Context, list: List<T>) =
                    list.sortedWith(NameComparator(context))

            private class NameComparator(val context: Context) : Comparator<LoadableItem> {
                // Titles are lowercased in the default locale, so the comparison ignores case.
                override fun compare(o1: LoadableItem, o2: LoadableItem) = compareValues(
                        o1.getTitle(context).toLowerCase(Locale.getDefault()),
                        o2.getTitle(context).toLowerCase(Locale.getDefault())
                )
            }
        }

        private object NameDescSorter : Sorter {
            /**
             * Sorts ascending by lowercased title and then reverses the result, giving Z to A.
             */
            override fun <T : LoadableItem> sort(context: Context, list: List<T>) =
                    list.sortedWith(NameComparator(context)).reversed()

            private class NameComparator(val context: Context) : Comparator<LoadableItem> {
                override fun compare(o1: LoadableItem, o2: LoadableItem) = compareValues(
                        o1.getTitle(context).toLowerCase(Locale.getDefault()),
                        o2.getTitle(context).toLowerCase(Locale.getDefault())
                )
            }
        }
        /**
         * Sorts ascending and then reverses, so the newest entries come first.
         */
        private object DateSorter : Sorter {
            override fun <T : LoadableItem> sort(context: Context, list: List<T>) =
                    list.sortedWith(DateComparator(context)).reversed()

            // Entries without a modification date are treated as the newest
            private class DateComparator(val context: Context) : Comparator<LoadableItem> {
                // Non-positive dates are mapped to Long.MAX_VALUE. For example, dates 100, 0, 200
                // become 100, MAX, 200, sort to 100, 200, MAX, and reverse to 0, 200, 100.
                override fun compare(o1: LoadableItem, o2: LoadableItem) = compareValues(
                        o1.getLastModified(context).let {
                            if (it <= 0L) Long.MAX_VALUE else it
                        },
                        o2.getLastModified(context).let {
                            if (it <= 0L) Long.MAX_VALUE else it
                        }
                )
            }

        }

        /**
         * Applied after any custom sorter, so sortOrder takes precedence over it.
         */
        private class OrderComparator : Comparator<LoadableItem> {
            override fun compare(o1: LoadableItem, o2: LoadableItem) = compareValues(
                    o1.sortOrder,
                    o2.sortOrder
            )
        }

        /**
         * Suspending, so matchers can read stored settings; filter is therefore suspend as well.
         */
        private interface Matcher {
            suspend fun match(context: Context, entry: LoadableItem): Boolean
        }

        /**
         * Returns a new ordering of the given list, and is generic so callers keep their element
         * type.
         */
        private interface Sorter {
            fun <T : LoadableItem> sort(context: Context, list: List<T>): List<T>
        }
    }
}
