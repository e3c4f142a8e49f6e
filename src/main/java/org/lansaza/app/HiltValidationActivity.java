/*
 * Hilt base class for ValidationActivity. It lazily creates one ActivityComponentManager and
 * injects the activity through ValidationActivityInjector. Injection starts from a listener added
 * in the constructor and is guarded so it runs only once. Lifecycle hooks call the manager after
 * the superclass step, and Hilt's activity factory wraps the default ViewModel factory.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltValidationActivity extends ThemedActivity implements GeneratedComponentManagerHolder {
   /**
    * Read without the lock on the fast path, so it must be volatile for the double-checked pattern
    * to see a complete object.
    */
   private volatile ActivityComponentManager componentManager;
   private final Object componentManagerLock;
   private boolean injected;

   HiltValidationActivity() {
      this.componentManagerLock = new Object();
      this.injected = false;
      // The listener fires when the activity's context becomes available, so members are injected
      // before subclass onCreate code uses them.
      this.registerInjector();
   }

   private void registerInjector() {
      this.addOnContextAvailableListener(
         new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
               HiltValidationActivity.this.injectActivity();
            }
         }
      );
   }

   private void injectOnCreate() {
      this.componentManager().c();
   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   public final ActivityComponentManager componentManager() {
      // The lock is taken only while the manager is still null; after that, every call is a single
      // volatile read.
      if (this.componentManager == null) {
         synchronized (this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }
      return this.componentManager;
   }

   /**
    * Subclass hook for a different manager; the lock ensures it runs only once.
    */
   protected ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }

   protected void injectActivity() {
      // Both the listener and any other caller can reach here; only the first call injects.
      if (!this.injected) {
         this.injected = true;
         ((ValidationActivityInjector)this.generatedComponent())
            .inject((ValidationActivity) UnsafeCasts.unsafeCast(this));
      }
   }

   @Override
   @CallSuper
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.injectOnCreate();
   }

   @Override
   protected void onDestroy() {
      // The manager is notified only after the superclass has finished destroying.
      super.onDestroy();
      this.componentManager().a();
   }
}
