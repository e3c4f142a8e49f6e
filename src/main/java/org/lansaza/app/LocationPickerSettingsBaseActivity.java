/*
 * Settings base that injects LocationPickerSettingsActivity once a context is available, casting
 * M0's result to LocationPickerSettingsComponent.
 */
package org.lansaza.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import n9.i_2;

public abstract class LocationPickerSettingsBaseActivity extends BaseSettingsActivity {
  /**
   * Set before injecting, so later calls return at once.
   */
  private boolean injected2 = false;

  LocationPickerSettingsBaseActivity() {
    setupInjection();
  }

  private void setupInjection() {
    A(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) { injectActivity(); }
    });
  }

  /**
   * Overrides the inherited hook so this subclass's component performs the injection.
   */
  @Override
  protected void injectActivity() {
    if (!injected2) {
      injected2 = true;
      ((LocationPickerSettingsComponent) M0()).inject((LocationPickerSettingsActivity) i_2.a(this));
    }
  }
}
