/*
 * Dagger factory that builds the FileSources binding tagged with ArchiveFileQualifier. get() reads
 * the settings, the space id and the file from its three providers and hands them to the static
 * provideArchiveStorage. That method asks StorageModule.provideFileSources for the object and
 * passes it through Preconditions.f before returning it.
 */
package org.lansaza.storage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import org.jetbrains.annotations.Nullable;
import org.lansaza.config.AppSettings;
import org.lansaza.config.KSpaceId;

@ScopeMetadata
@QualifierMetadata("org.lansaza.storage.ArchiveFileQualifier")
@DaggerGenerated
public final class ArchiveStorageFactory implements Factory<FileSources> {
  private final Provider<AppSettings> configProvider;

  private final Provider<KSpaceId> storageConfigProvider;

  private final Provider<File> fileProvider;

  private ArchiveStorageFactory(Provider<AppSettings> configProvider,
      Provider<KSpaceId> storageConfigProvider, Provider<File> fileProvider) {
    this.configProvider = configProvider;
    this.storageConfigProvider = storageConfigProvider;
    this.fileProvider = fileProvider;
  }

  @Override
  public FileSources get() {
    // Every call queries all three providers again; this factory caches nothing.
    return provideArchiveStorage(configProvider.get(), storageConfigProvider.get(), fileProvider.get());
  }

  /**
   * The only way to build an instance, since the constructor is private.
   */
  public static ArchiveStorageFactory create(Provider<AppSettings> configProvider,
      Provider<KSpaceId> storageConfigProvider, Provider<File> fileProvider) {
    return new ArchiveStorageFactory(configProvider, storageConfigProvider, fileProvider);
  }

  /**
   * Callable without a factory; the space id and file may be null and go to the module as given.
   */
  public static FileSources provideArchiveStorage(AppSettings config,
      @Nullable KSpaceId storageConfig, @Nullable File file) {
    return Preconditions.f(StorageModule.INSTANCE.provideFileSources(config, storageConfig, file));
  }
}
