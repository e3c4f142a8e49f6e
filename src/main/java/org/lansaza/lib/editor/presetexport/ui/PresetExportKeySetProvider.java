/*
 * Supplies the Boolean flag for the view-model key set by returning
 * PresetExportUiModule.PresetExportKeySetModule.isPresetExportEnabled(), which is always true.
 * get() and the static isKeySetEnabled() give the same value, and getInstance() hands out one
 * shared instance.
 */
package org.lansaza.lib.editor.presetexport.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class PresetExportKeySetProvider implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return isKeySetEnabled();
  }

  public static PresetExportKeySetProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean isKeySetEnabled() {
    return PresetExportUiModule.PresetExportKeySetModule.isPresetExportEnabled();
  }

  /**
   * The JVM creates INSTANCE once, when getInstance() first loads this holder class.
   */
  private static final class InstanceHolder {
    static final PresetExportKeySetProvider INSTANCE = new PresetExportKeySetProvider();
  }
}
