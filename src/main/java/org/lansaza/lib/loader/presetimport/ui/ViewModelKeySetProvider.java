/*
 * Dagger factory for the Boolean marker in the HiltViewModelMap.KeySet. It is served from a single
 * shared instance and always yields the value of
 * PresetImportViewModelKeyModule.provideViewModelEnabled, which is true.
 */
package org.lansaza.lib.loader.presetimport.ui;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@dagger.internal.DaggerGenerated
@QualifierMetadata(
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
)
public final class ViewModelKeySetProvider implements Factory<Boolean> {
  /**
   * The holder class initialises INSTANCE the first time getInstance is called, and class
   * initialisation makes that thread-safe without locking.
   */
  private static final class InstanceHolder {
    static final ViewModelKeySetProvider INSTANCE = new ViewModelKeySetProvider();
  }

  @Override
  public Boolean get() {
    return provideEnabled();
  }

  public static ViewModelKeySetProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module method, so changing that method changes what this factory returns.
   */
  public static boolean provideEnabled() {
    return PresetImportHiltModules.PresetImportViewModelKeyModule.provideViewModelEnabled();
  }
}
