/*
 * Registers z0_2 with Hilt through two nested Dagger modules. The one installed in
 * ActivityRetainedComponent adds a true entry, keyed lazily by z0_2's class, to the view model key
 * set. The one installed in ViewModelComponent binds z0_2 as a ViewModel in the Hilt view model
 * map under the same class key. Both annotations must name the same class, or the key set and the
 * map will not match.
 */
package org.lansaza.lib.iconpicker.icon.ui;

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

@OriginatingElement(topLevelClass = z0_2.class)
public final class IconViewModelModule {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private IconViewModelModule() {}

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class IconViewModelProvidesModule {
    private IconViewModelProvidesModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(z0_2.class)
    @HiltViewModelMap.KeySet
    public static boolean provideEnabled() {
      return true;
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class IconViewModelBindsModule {
    private IconViewModelBindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(z0_2.class)
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(z0_2 vm);
  }
}
