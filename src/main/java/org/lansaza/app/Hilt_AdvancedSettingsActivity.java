/*
 * Injects this activity through AdvancedSettingsInjector once its context becomes available, using
 * the component that generatedComponent() returns from the inherited class chain.
 */
package org.lansaza.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import injection.UnsafeCasts;

public abstract class Hilt_AdvancedSettingsActivity extends BaseSettingsActivity {
  private boolean injected = false;

  Hilt_AdvancedSettingsActivity() {
    super();
    addInjectionListener();
  }

  private void addInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  protected void inject() {
    if (injected) {
      return;
    }
    // The flag is set before injecting, so a second listener call to the overridden inject()
    // returns early.
    injected = true;
    ((AdvancedSettingsInjector) generatedComponent()).inject(UnsafeCasts.<AdvancedSettingsActivity>cast(this));
  }
}
