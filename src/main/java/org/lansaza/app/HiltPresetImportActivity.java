/*
 * Hilt base class for PresetImportActivity that lazily builds an ActivityComponentManager and
 * injects the activity through PresetImportActivityComponent. Injection is triggered from a
 * context-available listener registered in the constructor, and the injected flag makes it happen
 * at most once. onCreate and onDestroy call into the component manager after the superclass step,
 * and ViewModels use Hilt's activity factory.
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

public abstract class HiltPresetImportActivity extends ThemedActivity implements GeneratedComponentManagerHolder {
   /**
    * Volatile so the unlocked null check in componentManager sees a fully published manager.
    */
   private volatile ActivityComponentManager componentManager;
   private final Object componentManagerLock;
   private boolean injected;

   HiltPresetImportActivity() {
      this.componentManagerLock = new Object();
      this.injected = false;
      // Registering here, before any lifecycle callback, makes injection run as soon as the
      // activity has a context.
      this.registerInjector();
   }

   private void registerInjector() {
      this.addOnContextAvailableListener(
         new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
               HiltPresetImportActivity.this.injectActivity();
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
      // Double-checked: two threads that both see null race for the lock, and the second finds the
      // manager already built and reuses it.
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
    * Overridable so a subclass can supply another manager; it is called at most once per instance.
    */
   protected ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }

   protected void injectActivity() {
      // Flag set before injecting, so a second trigger returns without injecting again.
      if (!this.injected) {
         this.injected = true;
         ((PresetImportActivityComponent)this.generatedComponent())
            .inject((PresetImportActivity) UnsafeCasts.unsafeCast(this));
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
      // Superclass teardown runs first here, unlike onCreate's order relative to its own call.
      super.onDestroy();
      this.componentManager().a();
   }
}
