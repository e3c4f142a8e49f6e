/*
 * Dagger factory that turns the application context into a WatchConfig through
 * ConfigModule.provideWatchConfig. Its scope metadata is singleton. get resolves the context on
 * each call, and provideWatchConfig throws if the module yields null.
 */
package org.lansaza.config;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class WatchConfigFactory implements Factory<WatchConfig> {
  private final Provider<Context> contextProvider;

  private WatchConfigFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WatchConfig get() {
    return provideWatchConfig(contextProvider.get());
  }

  public static WatchConfigFactory create(Provider<Context> contextProvider) {
    return new WatchConfigFactory(contextProvider);
  }

  public static WatchConfig provideWatchConfig(Context context) {
    // The null check makes a missing WatchConfig fail at provision rather than when an injected
    // field is first used.
    return Preconditions.checkNotNullFromProvides(ConfigModule.INSTANCE.provideWatchConfig(context));
  }
}
