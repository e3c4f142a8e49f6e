package org.lansaza.lib.editor.presetexport.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

// Keeps the view model class and its name for the lazy class map key.
@DaggerGenerated
@IdentifierNameString
public final class PresetExportViewModelHolder {
  public static String viewModelClassName = "org.lansaza.lib.editor.presetexport.ui.s1";

  /**
   * Never assigned or read here; the field exists only so its declared type is kept.
   */
  @KeepFieldType
  static s1_2 viewModel;
}
