/*
 * Performs the same two-part Hilt registration for BitmapPickerViewModel. A key entry is
 * contributed in the activity-retained component, and the instance binding is contributed in the
 * view model component. Both sides use the BitmapPickerViewModel class key, so a mismatch would
 * make the view model unavailable to Hilt lookups.
 */
package org.lansaza.lib.bitmappicker.ui;

import aa.IntoMap;
import aa.ViewModelKey;

import androidx.lifecycle.ViewModel;

import d9.ActivityRetainedComponent;
import d9.ViewModelComponent;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import l9.OriginatingElement;

@OriginatingElement(topLevelClass = BitmapPickerViewModel.class)
public final class BitmapPickerModule {
  private BitmapPickerModule() {}

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @IntoMap
    @ViewModelKey(BitmapPickerViewModel.class)
    @Provides
    @HiltViewModelMap.KeyAnnotation
    public static boolean provide() {
      // The boolean is just the stored entry; presence of the key is what counts.
      return true;
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {}

    @IntoMap
    @ViewModelKey(BitmapPickerViewModel.class)
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(BitmapPickerViewModel vm);
  }
}
