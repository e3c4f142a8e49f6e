package org.lansaza.lib.iconpicker.icon.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

// Holds the view model class name used as lazy map key and keeps its type referenced
@DaggerGenerated
@IdentifierNameString
public final class IconViewModelRefHolder {
  /**
   * Non-final, so the name is read at run time rather than inlined as a constant.
   */
  public static String viewModelRefName = "org.lansaza.lib.iconpicker.icon.ui.z0";

  @KeepFieldType
  static z0_2 viewModelRef;
}
