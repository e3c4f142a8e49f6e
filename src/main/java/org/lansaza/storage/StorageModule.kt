/*
 * Supplies activity-scoped Hilt bindings: when the activity implements StorageSource, its file
 * name and storage config become an optional archive file and space id, which join a settings
 * document file in one FileSources list.
 */
package org.lansaza.storage

import android.app.Activity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import org.lansaza.config.AppSettings
import org.lansaza.config.KSpaceId
import org.lansaza.storage.scanners.DocumentFileSource
import org.lansaza.storage.scanners.FileSystemSource
import org.lansaza.storage.scanners.SpaceFileSource
import org.lansaza.storage.scanners.FileSource
import java.io.File

@Module
@InstallIn(ActivityComponent::class)
internal object StorageModule {

    @Provides
    @ArchiveFileQualifier
    fun provideStorageDir(activity: Activity): File? {
        // Null when the activity is not a StorageSource, has no file name, or that file does not
        // exist.
        return (activity as? StorageSource)?.fileName?.let { File(it) }?.takeIf { it.exists() }
    }

    @Provides
    fun provideSpaceId(activity: Activity): KSpaceId? {
        return (activity as? StorageSource)?.storageConfig
    }

    @Provides
    fun provideFileSources(
        deviceConfig: AppSettings,
        spaceId: KSpaceId?,
        @ArchiveFileQualifier archiveFile: File?
    ): FileSources {
        // Sources are added space, archive, then document; absent inputs are skipped, so the list
        // may be empty.
        val sources = mutableListOf<FileSource>()
        spaceId?.let { sources.add(SpaceFileSource(it)) }
        archiveFile?.let { sources.add(FileSystemSource(it)) }
        deviceConfig.storageDocumentFile()?.let { sources.add(DocumentFileSource(it)) }
        return FileSources(sources.toList())
    }
}
