package org.lansaza.lib.extensions

import org.lansaza.lib.KFile

/**
 * Null receivers are passed straight to KFile.isKFile.
 */
fun String?.isKFilePath() = KFile.isKFile(this)
