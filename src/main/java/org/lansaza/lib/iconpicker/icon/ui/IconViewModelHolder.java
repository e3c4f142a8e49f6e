package org.lansaza.lib.iconpicker.icon.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

// Holds the view model class name used as lazy map key and keeps its type referenced
@DaggerGenerated
@IdentifierNameString
public final class IconViewModelHolder {
  /**
   * Non-final, so the string is read at run time instead of being inlined.
   */
  public static String viewModelClassName = "org.lansaza.lib.iconpicker.icon.ui.z0";

  @KeepFieldType
  static z0_2 viewModel;
}
