package org.lansaza.lib.extensions

import org.lansaza.lib.KFile

/**
 * Null receivers are passed straight to KFile.isKfileUrl.
 */
fun String?.isKFilePath() = KFile.isKfileUrl(this)
