/*
 * Dagger factory for an AppSettings built from the application context through
 * ConfigModule.provideConfigStore. Its scope metadata is singleton. get reads the context provider
 * on each call, and provideThemeConfig throws instead of returning null.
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
public final class ThemeConfigFactory implements Factory<AppSettings> {
  private final Provider<Context> contextProvider;

  private ThemeConfigFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettings get() {
    return provideThemeConfig(contextProvider.get());
  }

  public static ThemeConfigFactory create(Provider<Context> contextProvider) {
    return new ThemeConfigFactory(contextProvider);
  }

  public static AppSettings provideThemeConfig(Context context) {
    // A null from the module fails here, not later at the point where the settings are used.
    return Preconditions.checkNotNullFromProvides(ConfigModule.INSTANCE.provideConfigStore(context));
  }
}
