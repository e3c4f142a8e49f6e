/*
 * Dagger factory that builds z0_2 from an Application and an IconPickerDataSources, each taken
 * from its own Provider. create() only stores the two providers. Each get() then asks both
 * providers for a value and passes the values to newInstance. get() keeps nothing, so every call
 * returns a new z0_2.
 */
package org.lansaza.lib.iconpicker.icon.ui;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.lansaza.lib.iconpicker.icon.data.IconPickerDataSources;

@ScopeMetadata
@DaggerGenerated
@QualifierMetadata
public final class IconViewModelFactory implements Factory<z0_2> {
  private final Provider<Application> applicationProvider;

  private final Provider<IconPickerDataSources> repositoryProvider;

  private IconViewModelFactory(Provider<Application> applicationProvider,
      Provider<IconPickerDataSources> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public z0_2 get() {
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static IconViewModelFactory create(Provider<Application> applicationProvider,
      Provider<IconPickerDataSources> repositoryProvider) {
    return new IconViewModelFactory(applicationProvider, repositoryProvider);
  }

  /**
   * Static, so a caller that already holds both arguments can build z0_2 without any providers.
   */
  public static z0_2 newInstance(Application application,
      IconPickerDataSources repository) {
    return new z0_2(application, repository);
  }
}
