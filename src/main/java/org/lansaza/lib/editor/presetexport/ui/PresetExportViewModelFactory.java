/*
 * Builds s1_2 instances from four providers. create() only stores the providers. Each get() pulls
 * one value from every provider and passes them to newInstance(), which calls the s1_2
 * constructor. newInstance() can also be called directly with ready values, skipping the
 * providers.
 */
package org.lansaza.lib.editor.presetexport.ui;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.lansaza.config.AppSettings;
import org.lansaza.config.LicenseDebugSettings;
import org.lansaza.lib.editor.settings.PresetEditorSettings;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PresetExportViewModelFactory implements Factory<s1_2> {
  private final Provider<Application> applicationProvider;

  private final Provider<PresetEditorSettings> settingsProvider;

  private final Provider<AppSettings> configProvider;

  private final Provider<LicenseDebugSettings> appConfigProvider;

  /**
   * Private, so instances come only through create().
   */
  private PresetExportViewModelFactory(Provider<Application> applicationProvider,
      Provider<PresetEditorSettings> settingsProvider, Provider<AppSettings> configProvider,
      Provider<LicenseDebugSettings> appConfigProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public s1_2 get() {
    // Providers are read on every call, not at construction, so each get() builds a new s1_2 from
    // whatever the providers return at that moment.
    return newInstance(applicationProvider.get(), settingsProvider.get(), configProvider.get(), appConfigProvider.get());
  }

  public static PresetExportViewModelFactory create(Provider<Application> applicationProvider,
      Provider<PresetEditorSettings> settingsProvider, Provider<AppSettings> configProvider,
      Provider<LicenseDebugSettings> appConfigProvider) {
    return new PresetExportViewModelFactory(applicationProvider, settingsProvider, configProvider, appConfigProvider);
  }

  /**
   * Argument order must match the s1_2 constructor: application, editor settings, AppSettings,
   * then LicenseDebugSettings, despite the config and appConfig parameter names.
   */
  public static s1_2 newInstance(Application application,
      PresetEditorSettings settings, AppSettings config, LicenseDebugSettings appConfig) {
    return new s1_2(application, settings, config, appConfig);
  }
}
