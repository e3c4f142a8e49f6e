/*
 * Dagger factory for the Boolean key-set marker of z0_2. It delegates to IconViewModelModule's
 * provides method, so both return the same value. One shared instance comes from a holder class,
 * which the JVM loads and initializes the first time getInstance() runs.
 */
package org.lansaza.lib.iconpicker.icon.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
public final class IconViewModelKeySetProvider implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provideKeySet();
  }

  public static boolean provideKeySet() {
    return IconViewModelModule.IconViewModelProvidesModule.provideEnabled();
  }

  public static IconViewModelKeySetProvider getInstance() {
    return IconSingletonHolder.INSTANCE;
  }

  private static final class IconSingletonHolder {
    static final IconViewModelKeySetProvider INSTANCE = new IconViewModelKeySetProvider();
  }
}
