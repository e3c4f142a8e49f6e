/*
 * Holds a class-name string marked @IdentifierNameString and a static PresetImportViewModel field
 * marked @KeepFieldType, which keeps that field's type referenced.
 */
package org.lansaza.lib.loader.presetimport.ui;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@dagger.internal.DaggerGenerated
@IdentifierNameString
public final class PresetImportHolder {
  public static String viewModelClassName = "org.lansaza.lib.loader.presetimport.ui.h0";

  @KeepFieldType
  static PresetImportViewModel viewModel;
}
