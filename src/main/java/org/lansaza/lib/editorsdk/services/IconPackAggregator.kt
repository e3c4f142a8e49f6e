/*
 * Merges icon packs from a list of IconPack sources into paginated results. listIconPacks gathers
 * descriptors from every source and skips any source whose loading or conversion throws. It then
 * filters by a source-name prefix and a name substring before paging. listIcons asks the sources
 * in list order for the named pack and answers from the first that returns a non-empty one,
 * building category and alias lookups for its icons. If no source has the pack, it returns
 * INVALID_PROPERTY_KEY, so the order of iconServices decides which source wins a shared pack name.
 */
package org.lansaza.lib.editorsdk.services

import app.editor.model.EditorResult
import app.editor.model.IconDescriptor
import app.editor.model.IconPackDescriptor
import app.editor.model.PaginatedResult
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.editorsdk.model.ErrorCode

/**
 * Aggregates all registered [IconPack] sources into a unified catalog service.
 */
class IconPackAggregator(
    private val iconServices: List<IconPack>
) : IconService {

    override suspend fun listIconPacks(
        categoryFilter: String?,
        nameFilter: String?,
        pageIndex: Int,
        pageSize: Int
    ): EditorResult<PaginatedResult<IconPackDescriptor>> {
        try {
            val allPacks = mutableListOf<IconPackDescriptor>()

            for (service in iconServices) {
                // A source that throws while loading is skipped, and the remaining sources still
                // contribute.
                val packs = try {
                    service.loadCollections()
                } catch (e: Exception) {
                    continue
                }
                try {
                    // addAll runs only after the whole map succeeds, so one failing entry drops
                    // that source's entire batch while earlier sources stay.
                    val converted = packs.map { (key, pack) ->
                        IconPackDescriptor(
                            key,
                            pack.name,
                            pack.count,
                            pack.source.name,
                            pack.category,
                            pack.previews
                        )
                    }
                    allPacks.addAll(converted)
                } catch (e: Exception) {
                    // Packs of a service that fail to convert are skipped
                }
            }

            var filtered: List<IconPackDescriptor> = allPacks
            if (categoryFilter != null) {
                // The category filter is matched against the pack's source name, as a
                // case-insensitive prefix: "ab" keeps "Abc" but not "cab".
                filtered = filtered.filter { it.source.startsWith(categoryFilter, ignoreCase = true) }
            }
            if (nameFilter != null) {
                // The name filter matches anywhere in the pack name, ignoring case.
                filtered = filtered.filter { it.name.contains(nameFilter, ignoreCase = true) }
            }

            return EditorResult.Success(
                PaginatedResult.paginate(filtered, pageIndex, pageSize)
            )
        } catch (e: Exception) {
            // Anything else thrown, for example from paginate, becomes INTERNAL_ERROR with the
            // exception message.
            return EditorResult.Error(
                ErrorCode.INTERNAL_ERROR,
                "Icon pack listing failed: ${e.message}"
            )
        }
    }

    override suspend fun listIcons(
        packName: String,
        nameFilter: String?,
        categoryFilter: String?,
        pageIndex: Int,
        pageSize: Int
    ): EditorResult<PaginatedResult<IconDescriptor>> {
        for (service in iconServices) {
            val iconPack = try {
                service.getCollectionIcons(packName)
            } catch (e: Exception) {
                continue
            }
            // A pack counts as absent only when its size is 0, it has no icons, and its categories
            // are null or empty; then the next source is tried.
            if (iconPack.size == 0 && iconPack.icons.isEmpty() && iconPack.categories?.isEmpty() != false) continue

            val iconKeys = if (nameFilter != null) {
                iconPack.icons.filter { it.contains(nameFilter, ignoreCase = true) }
            } else {
                iconPack.icons
            }

            // An icon listed under several categories keeps the last category assigned to it.
            val categoryMap = linkedMapOf<String, String?>()
            iconPack.categories?.forEach { (categoryName, entries) ->
                entries.forEach { entry -> categoryMap[entry] = categoryName }
            }

            // Inverts alias to target: {"home2":"home","house":"home"} gives home mapped to
            // [home2, house].
            val aliasMap = linkedMapOf<String, MutableList<String>>()
            iconPack.aliases?.forEach { (alias, target) ->
                aliasMap.getOrPut(target) { mutableListOf() }.add(alias)
            }

            var filtered = iconKeys.toList()
            if (categoryFilter != null) {
                // Once a category filter is set, icons without any category are always excluded.
                filtered = filtered.filter { iconKey ->
                    categoryMap[iconKey]?.startsWith(categoryFilter, ignoreCase = true) == true
                }
            }

            // aliases is null for icons that no alias points to.
            val descriptors = filtered.map { iconKey ->
                IconDescriptor(
                    name = iconKey,
                    category = categoryMap[iconKey],
                    aliases = aliasMap[iconKey]
                )
            }
            // Returns on the first source that has the pack, so later sources are never consulted.
            return EditorResult.Success(
                PaginatedResult.paginate(descriptors, pageIndex, pageSize)
            )
        }

        return EditorResult.Error(
            ErrorCode.INVALID_PROPERTY_KEY,
            "Icon pack not found: $packName"
        )
    }
}
