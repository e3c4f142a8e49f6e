/*
 * Makes IconPackPickerViewModel obtainable through Hilt's view model lookup. One nested module,
 * installed in ActivityRetainedComponent, adds the class to the HiltViewModelMap.KeySet
 * multibinding. The other, installed in ViewModelComponent, binds the injected instance into the
 * HiltViewModelMap under the same lazy class key.
 */
package org.lansaza.lib.iconpicker.pack.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
        topLevelClass = IconPackPickerViewModel.class
)
public final class PackPickerHiltModules {
    private PackPickerHiltModules() {
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class PackPickerViewModelKeyModule {

        private PackPickerViewModelKeyModule() {
        }

        /**
         * Returns true purely as a presence marker; the key set is read for its keys, not its
         * values.
         */
        @IntoMap
        @LazyClassKey(IconPackPickerViewModel.class)
        @Provides
        @HiltViewModelMap.KeySet
        public static boolean provideViewModelEnabled() {
            return true;
        }
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class PackPickerViewModelBindingModule {

        private PackPickerViewModelBindingModule() {
        }

        /**
         * Both modules must use the same class key, or Hilt would find the key but no matching
         * binding.
         */
        @IntoMap
        @LazyClassKey(IconPackPickerViewModel.class)
        @Binds
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(IconPackPickerViewModel viewModel);
    }
}
