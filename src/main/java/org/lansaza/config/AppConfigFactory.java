/*
 * Dagger factory that builds a LicenseDebugSettings from the application context by calling
 * ConfigModule.provideDebugSettings. Its scope metadata marks the binding as singleton. get
 * resolves the context from the provider on every call, and provideAppConfig refuses a null
 * result.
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
public final class AppConfigFactory implements Factory<LicenseDebugSettings> {
  private final Provider<Context> contextProvider;

  private AppConfigFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LicenseDebugSettings get() {
    return provideAppConfig(contextProvider.get());
  }

  public static AppConfigFactory create(Provider<Context> contextProvider) {
    return new AppConfigFactory(contextProvider);
  }

  public static LicenseDebugSettings provideAppConfig(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a null never reaches an
    // injected field.
    return Preconditions.checkNotNullFromProvides(ConfigModule.INSTANCE.provideDebugSettings(context));
  }
}
