/*
 * Supplies the filters and repository for one preset space, building each on first access and
 * returning the same instance after that.
 */
package org.lansaza.lib.fontpicker.data.impl

import org.lansaza.config.PresetSpace
import org.lansaza.lib.fontpicker.data.FontDataSource
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.data.FontPickerData

/**
 * Per-space aggregator that owns the [FontDataSource] and [FontFilters] instances
 * scoped to a single [PresetSpace].
 */
class SpaceFonts(
    spaceId: PresetSpace,
    zipPath: String?,
) : FontPickerData {

    /**
     * Kotlin's lazy uses synchronized mode by default, so concurrent first reads still create only
     * one instance.
     */
    private val filtersLazy = lazy { createFilters() }
    private val repositoryLazy = lazy { createRepository(spaceId, zipPath) }

    override val filters: FontFilters
        get() = filtersLazy.value

    override val repository: FontDataSource
        get() = repositoryLazy.value

    private fun createFilters(): FontFilters = FontFilters()
    private fun createRepository(spaceId: PresetSpace, zipPath: String?): FontDataSource =
        FontRepositoryImpl(spaceId, zipPath)
}
