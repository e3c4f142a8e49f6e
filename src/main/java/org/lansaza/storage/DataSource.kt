package org.lansaza.storage

import android.net.Uri
import org.lansaza.storage.providers.ArchiveProvider
import org.lansaza.storage.providers.AssetsProvider
import org.lansaza.storage.providers.ContentProvider2
import org.lansaza.storage.providers.DocumentFileProvider
import org.lansaza.storage.providers.HttpProvider
import org.lansaza.storage.providers.LocalFileProvider
import org.lansaza.storage.providers.StreamProvider

/**
 * Where a request's bytes come from: the stream provider that handles its Uri, null when none does
 * (space Uris are files in place: SpaceFileStorage).
 */
class DataSource(val uri: Uri) {

    val provider: StreamProvider? = PROVIDERS.firstOrNull { it.canHandle(uri) }

    companion object {
        private val PROVIDERS = listOf(
            ArchiveProvider(), AssetsProvider(), LocalFileProvider(),
            ContentProvider2(), HttpProvider(), DocumentFileProvider()
        )
    }
}
