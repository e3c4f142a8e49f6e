package org.lansaza.lib.iconpicker.pack.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

// Holds the view model class name used as lazy map key and keeps its type referenced
@DaggerGenerated
@IdentifierNameString
public final class PackViewModelHolder {
  /**
   * Non-final, so the string is read at run time instead of being inlined.
   */
  public static String viewModelClassName = "org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel";

  @KeepFieldType
  static IconPackPickerViewModel viewModel;
}
