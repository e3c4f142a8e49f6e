package org.lansaza.lib.iconpicker.pack.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

// Holds the view model class name used as lazy map key and keeps its type referenced
@DaggerGenerated
@IdentifierNameString
public final class PackViewModelRefHolder {
  /**
   * Non-final, so the name is read at run time rather than inlined as a constant.
   */
  public static String viewModelRefName = "org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel";

  @KeepFieldType
  static IconPackPickerViewModel viewModelRef;
}
