/*
 * Base activity that shows, pauses, resumes and removes banner ads in the layout container with id
 * AdsResources.ViewIds.ads, through AdsManager. onResume decides each time whether ads are on,
 * based on the license's isPro flag, and passes that to setAdsEnabled. setAdsEnabled acts only
 * when the value changes, and applyAdsState then loads or tears down the banner and records
 * whether it is showing. onPause and onDestroy act on ads only when adsVisible says they were
 * loaded.
 */
package org.lansaza.app;

import android.widget.FrameLayout;

import org.lansaza.ads.AdsManager;
import org.lansaza.ads.AdsViewHelperInterface;
import org.lansaza.billing.AdsResources;
import org.lansaza.config.DebugLicenseProvider;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.extensions.ObjectExtensionsKt;
import org.lansaza.lib.extensions.ViewAnimationKt;

public abstract class AdsActivity extends ConsentActivity {
   /**
    * Last state passed to setAdsEnabled; it starts false.
    */
   private boolean adsEnabled;
   /**
    * True from a successful load in applyAdsState until the teardown path runs; it gates pause,
    * resume and teardown.
    */
   private boolean adsVisible;

   @androidx.annotation.o1_2
   public static void prepareAds() {
   }

   /**
    * Does nothing when shouldShowAds is false. If the container is missing it only logs, and
    * adsVisible keeps its old value. Teardown unregisters first and fades last, the reverse of the
    * load order.
    */
   private final void applyAdsState(boolean enabled) {
      if (this.shouldShowAds()) {
         FrameLayout container = (FrameLayout)this.findViewById(AdsResources.ViewIds.ads);
         if (container != null) {
            if (enabled) {
               AdsManager.INSTANCE.onActivityCreated(this);
               ViewAnimationKt.fadeInOrOut$default(container, true, 0L, 2, null);
               AdsViewHelperInterface.loadAds$default(AdsManager.INSTANCE, container, null, 2, null);
               this.adsVisible = true;
            } else {
               AdsManager.INSTANCE.onDestroy(this);
               AdsViewHelperInterface.destroyAds$default(AdsManager.INSTANCE, container, null, 2, null);
               ViewAnimationKt.fadeInOrOut$default(container, false, 0L, 2, null);
               this.adsVisible = false;
            }
         } else {
            AppLogger.warn(ObjectExtensionsKt.getTypeName(this), "Unable to start ads, banner container not available");
         }
      }
   }

   public final boolean isAdsVisible() {
      return this.adsVisible;
   }

   protected final boolean isAdsEnabled() {
      return this.adsEnabled;
   }

   protected final boolean isBannerVisible() {
      FrameLayout container = (FrameLayout)this.findViewById(AdsResources.ViewIds.ads);
      // A visibility of 0 is View.VISIBLE.
      return container != null && container.getVisibility() == 0;
   }

   protected boolean shouldShowAds() {
      return true;
   }

   protected final void setAdsEnabled(boolean enabled) {
      // Repeating the same value is a no-op, so a resume with an unchanged license does not reload
      // ads.
      if (this.adsEnabled != enabled) {
         this.adsEnabled = enabled;
         this.applyAdsState(enabled);
      }
   }

   protected final void setAdsContainerVisible(boolean visible) {
      FrameLayout container = (FrameLayout)this.findViewById(AdsResources.ViewIds.ads);
      if (container != null) {
         ViewAnimationKt.fadeInOrOut$default(container, visible, 0L, 2, null);
      }
   }

   @Override
   protected void onDestroy() {
      // Ads that never loaded need no teardown.
      if (this.adsVisible) {
         this.applyAdsState(false);
      }

      super.onDestroy();
   }

   @Override
   protected void onPause() {
      if (this.adsVisible) {
         FrameLayout container = (FrameLayout)this.findViewById(AdsResources.ViewIds.ads);
         if (container != null) {
            AdsViewHelperInterface.pauseAds$default(AdsManager.INSTANCE, container, null, 2, null);
         }
      }

      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Ads are enabled exactly when isPro is true; the consent flow and activity registration
      // also run only in that case.
      boolean isPro = DebugLicenseProvider.Companion.get(this).isPro();
      if (isPro) {
         this.startConsentFlow();
         AdsManager.INSTANCE.onActivityCreated(this);
      }

      // Captured before setAdsEnabled can change it. On the first resume wasVisible is false, so
      // setAdsEnabled(true) loads the ads. On a later resume adsEnabled is already true,
      // setAdsEnabled does nothing, and wasVisible is true.
      boolean wasVisible = this.adsVisible;
      this.setAdsEnabled(isPro);
      // Ads that were already showing only need to be resumed
      if (isPro && wasVisible) {
         FrameLayout container = (FrameLayout)this.findViewById(AdsResources.ViewIds.ads);
         if (container != null) {
            AdsViewHelperInterface.resumeAds$default(AdsManager.INSTANCE, container, null, 2, null);
         }
      }
   }
}
