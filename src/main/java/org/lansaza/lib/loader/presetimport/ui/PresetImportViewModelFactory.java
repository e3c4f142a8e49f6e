/*
 * Dagger factory that builds PresetImportViewModel from an Application, LicenseDebugSettings and
 * AppSettings. create stores the three providers, and each get() resolves all three again and
 * passes them to newInstance, so every call yields a new view model. Any scoping of the
 * dependencies is left to the providers.
 */
package org.lansaza.lib.loader.presetimport.ui;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.lansaza.config.AppSettings;
import org.lansaza.config.LicenseDebugSettings;

@ScopeMetadata
@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class PresetImportViewModelFactory implements Factory<PresetImportViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<LicenseDebugSettings> configProvider;

  private final Provider<AppSettings> settingsProvider;

  private PresetImportViewModelFactory(Provider<Application> applicationProvider,
      Provider<LicenseDebugSettings> configProvider, Provider<AppSettings> settingsProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Providers are read in constructor-argument order; a provider that throws aborts the
   * construction before the view model exists.
   */
  @Override
  public PresetImportViewModel get() {
    return newInstance(applicationProvider.get(), configProvider.get(), settingsProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to obtain a factory.
   */
  public static PresetImportViewModelFactory create(Provider<Application> applicationProvider,
      Provider<LicenseDebugSettings> configProvider, Provider<AppSettings> settingsProvider) {
    return new PresetImportViewModelFactory(applicationProvider, configProvider, settingsProvider);
  }

  /**
   * Builds directly from ready values, so callers can construct without providers.
   */
  public static PresetImportViewModel newInstance(Application application,
      LicenseDebugSettings config, AppSettings settings) {
    return new PresetImportViewModel(application, config, settings);
  }
}
