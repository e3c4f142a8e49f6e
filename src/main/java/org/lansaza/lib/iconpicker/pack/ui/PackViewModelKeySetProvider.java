/*
 * Dagger factory for the Boolean key-set marker of IconPackPickerViewModel. It forwards to
 * PackViewModelModule's provides method, so it returns whatever that method returns. A single
 * instance is shared through a nested holder class, which the JVM initializes lazily on the first
 * getInstance() call.
 */
package org.lansaza.lib.iconpicker.pack.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
public final class PackViewModelKeySetProvider implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provideKeySet();
  }

  public static boolean provideKeySet() {
    return PackViewModelModule.PackViewModelProvidesModule.provideEnabled();
  }

  public static PackViewModelKeySetProvider getInstance() {
    return PackSingletonHolder.INSTANCE;
  }

  private static final class PackSingletonHolder {
    static final PackViewModelKeySetProvider INSTANCE = new PackViewModelKeySetProvider();
  }
}
