/*
 * Builds IconPackPickerViewModel for Dagger from three providers: the Application, a
 * SavedStateHandle and the IconPackPickerSettings. The providers are captured in create() and
 * queried only inside get(). get() takes one value from each and passes them to newInstance in
 * constructor order. Nothing is kept between calls, so each get() returns a new view model.
 */
package org.lansaza.lib.iconpicker.pack.ui;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.lansaza.lib.iconpicker.pack.data.IconPackPickerSettings;

/**
 * Dagger factory for IconPackPickerViewModel; the constructor is private, so create() is the only
 * way to build one.
 */
@ScopeMetadata
@DaggerGenerated
@QualifierMetadata
public final class PackViewModelFactory implements Factory<IconPackPickerViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Queried anew on each get() call, not when the factory is created.
   */
  private final Provider<SavedStateHandle> handleProvider;

  private final Provider<IconPackPickerSettings> packRepositoryProvider;

  private PackViewModelFactory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> handleProvider,
      Provider<IconPackPickerSettings> packRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.handleProvider = handleProvider;
    this.packRepositoryProvider = packRepositoryProvider;
  }

  @Override
  public IconPackPickerViewModel get() {
    // Values are fetched in the order application, handle, settings, the same order as
    // newInstance's parameters.
    return newInstance(applicationProvider.get(), handleProvider.get(), packRepositoryProvider.get());
  }

  public static PackViewModelFactory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> handleProvider,
      Provider<IconPackPickerSettings> packRepositoryProvider) {
    return new PackViewModelFactory(applicationProvider, handleProvider, packRepositoryProvider);
  }

  /**
   * Builds the view model straight from values already resolved, without touching the stored
   * providers.
   */
  public static IconPackPickerViewModel newInstance(Application application,
      SavedStateHandle handle, IconPackPickerSettings packRepository) {
    return new IconPackPickerViewModel(application, handle, packRepository);
  }
}
