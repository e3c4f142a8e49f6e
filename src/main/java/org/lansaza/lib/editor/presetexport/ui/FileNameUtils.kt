package org.lansaza.lib.editor.presetexport.ui

import androidx.documentfile.provider.DocumentFile

/**
 * Returns a file name with an incremental number appended, up to a limit of 9999,
 * choosing the first one that does not exist yet in the given [DocumentFile].
 * The number goes before the extension, e.g. "file (1).png".
 *
 * @param documentFile the destination document file
 * @param fileName the desired file name
 * @return a unique file name
 */
internal fun uniqueFileName(documentFile: DocumentFile, fileName: String): String {
    return makeUniqueName(documentFile, fileName)
}

/**
 * Generates a file name by appending an incremental number, up to a limit of 9999,
 * choosing the first one that does not exist yet in the given [DocumentFile].
 * The number goes before the extension, e.g. "file (1).png".
 *
 * @param parent the parent document file
 * @param requestedName the desired file name
 * @return a unique file name
 */
private fun makeUniqueName(parent: DocumentFile, requestedName: String): String {
    var baseName = requestedName
    // The first dot splits name from extension, so "a.b.png" keeps ".b.png"; a leading dot leaves
    // no extension.
    val extIndex = requestedName.indexOf('.')
    if (extIndex > 0) {
        baseName = requestedName.substring(0, extIndex)
    }
    val extension = if (extIndex > 0) requestedName.substring(extIndex) else ""

    // Generate unique name
    var baseNumber = 1
    val limit = 9999
    while (baseNumber <= limit) {
        // Counting starts at 1, so the requested name is never returned unchanged, even when it is
        // free.
        val newName = "$baseName ($baseNumber)$extension"
        if (parent.findFile(newName) == null) {
            return newName
        }
        baseNumber++
    }

    // Past the limit this returns the "(10000)" name without checking whether it exists.
    return "$baseName ($baseNumber)$extension"
}
