/*
 * Registers s1_2 as a Hilt view model in two parts. PresetExportKeySetModule puts s1_2's class
 * into the view-model key set with a flag that is always true. PresetExportViewModelBinding binds
 * s1_2 as a ViewModel in the view-model map under the same class key.
 */
package org.lansaza.lib.editor.presetexport.ui;

import aa.d_2;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@l9.a_2(
    topLevelClass = s1_2.class
)
public final class PresetExportUiModule {
  private PresetExportUiModule() {
  }

  @Module
  @InstallIn(d9.b_2.class)
  public static final class PresetExportKeySetModule {
    private PresetExportKeySetModule() {
    }

    @d_2
    @aa.f_2(s1_2.class)
    @Provides
    @HiltViewModelMap.KeySet
    public static boolean isPresetExportEnabled() {
      // Returning true keeps s1_2 in the key set in every case, and PresetExportKeySetProvider
      // hands this same value out.
      return true;
    }
  }

  @Module
  @InstallIn(d9.f_2.class)
  public abstract static class PresetExportViewModelBinding {
    private PresetExportViewModelBinding() {
    }

    @d_2
    @aa.f_2(s1_2.class)
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindPresetExportViewModel(
        s1_2 viewModel);
  }
}
