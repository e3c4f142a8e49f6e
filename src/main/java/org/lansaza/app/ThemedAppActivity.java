/*
 * Supplies BaseAppActivity with fixed dark and light theme styles from AppResources through its
 * two getter overrides, resolved once per instance.
 */
package org.lansaza.app;

import resources.AppResources;

public abstract class ThemedAppActivity extends BaseAppActivity {
   private final int darkThemeRes = AppResources.style.AppTheme_Dark;
   private final int lightThemeRes = AppResources.style.AppTheme_Light;

   @Override
   protected int getDarkThemeStyle() {
      return this.darkThemeRes;
   }

   @Override
   protected int getLightThemeStyle() {
      return this.lightThemeRes;
   }
}
