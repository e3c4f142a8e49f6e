/*
 * Runs one injection step for AdvancedSettingsActivity: the constructor hands A a callback that
 * calls injectActivity.
 */
package org.lansaza.app;

import android.content.Context;

import n9.i_2;

// Hilt injection base for AdvancedSettingsActivity
public abstract class AdvancedSettingsActivityBase extends BaseSettingsActivity {
  private boolean advancedInjected = false;

  AdvancedSettingsActivityBase() {
    setupInjection();
  }

  private void setupInjection() {
    A(new androidx.activity.contextaware.d_2() {
      @Override
      public void a(Context context) {
        injectActivity();
      }
    });
  }


  @Override
  protected void injectActivity() {
    // The flag makes every call after the first do nothing, so only the first call casts M0's
    // object to AdvancedSettingsComponent and injects this activity.
    if (!advancedInjected) {
      advancedInjected = true;
      ((AdvancedSettingsComponent) M0()).inject((AdvancedSettingsActivity) i_2.a(this));
    }
  }
}
