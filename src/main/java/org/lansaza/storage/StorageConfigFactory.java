/*
 * Dagger factory for the KSpaceId binding: get() takes the Activity from its provider and asks
 * StorageModule.provideSpaceId for the id, which may be null; create is the only way to build one.
 */
package org.lansaza.storage;

import android.app.Activity;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.jetbrains.annotations.Nullable;
import org.lansaza.config.KSpaceId;

@ScopeMetadata
@DaggerGenerated
@QualifierMetadata
public final class StorageConfigFactory implements Factory<KSpaceId> {
  private final Provider<Activity> activityProvider;

  private StorageConfigFactory(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  @Nullable
  public KSpaceId get() {
    return provideStorageConfig(activityProvider.get());
  }

  public static StorageConfigFactory create(Provider<Activity> activityProvider) {
    return new StorageConfigFactory(activityProvider);
  }

  /**
   * Static form of the same lookup; a null id is returned to the caller unchanged.
   */
  @Nullable
  public static KSpaceId provideStorageConfig(Activity activity) {
    return StorageModule.INSTANCE.provideSpaceId(activity);
  }
}
