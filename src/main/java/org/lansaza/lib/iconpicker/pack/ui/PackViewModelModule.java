package org.lansaza.lib.iconpicker.pack.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(topLevelClass = IconPackPickerViewModel.class)
public final class PackViewModelModule {
  private PackViewModelModule() {}

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class PackViewModelProvidesModule {
    private PackViewModelProvidesModule() {}

    /**
     * Adds IconPackPickerViewModel to the Hilt view model key set; the returned true is only a
     * marker.
     */
    @Provides
    @IntoMap
    @LazyClassKey(IconPackPickerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provideEnabled() {
      return true;
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class PackViewModelBindsModule {
    private PackViewModelBindsModule() {}

    /**
     * Binds IconPackPickerViewModel into the ViewModel map; its key must match the key set entry
     * above.
     */
    @Binds
    @IntoMap
    @LazyClassKey(IconPackPickerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(IconPackPickerViewModel vm);
  }
}
