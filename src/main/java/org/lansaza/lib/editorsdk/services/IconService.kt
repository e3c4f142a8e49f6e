package org.lansaza.lib.editorsdk.services

import app.editor.model.EditorResult
import app.editor.model.IconDescriptor
import app.editor.model.IconPackDescriptor
import app.editor.model.PaginatedResult

interface IconService {
    /**
     * Defaults: no query or style, the first page of 50.
     */
    suspend fun listIconPacks(
        query: String? = null,
        style: String? = null,
        page: Int = 0,
        pageSize: Int = 50,
    ): EditorResult<PaginatedResult<IconPackDescriptor>>

    /**
     * packId has no default; section, query, page and pageSize default to null, null, 0 and 50.
     */
    suspend fun listIcons(
        packId: String,
        section: String? = null,
        query: String? = null,
        page: Int = 0,
        pageSize: Int = 50,
    ): EditorResult<PaginatedResult<IconDescriptor>>
}
