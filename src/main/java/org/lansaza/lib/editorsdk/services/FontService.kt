package org.lansaza.lib.editorsdk.services

import app.editor.model.EditorResult
import app.editor.model.FontDescriptor
import app.editor.model.PaginatedResult

interface FontService {
    /**
     * Defaults: no query, category or variant, the first page of 50.
     */
    suspend fun listFonts(
        query: String? = null,
        category: String? = null,
        variant: String? = null,
        page: Int = 0,
        pageSize: Int = 50,
    ): EditorResult<PaginatedResult<FontDescriptor>>

    /**
     * Only the variant has a default, "regular".
     */
    suspend fun importFont(familyName: String, downloadUrl: String, variantId: String = "regular"): EditorResult<String>
}
