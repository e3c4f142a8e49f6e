/*
 * Registers IconPickerViewModel with Hilt's view model lookup through two nested modules. The key
 * module, installed in ActivityRetainedComponent, puts a marker into the HiltViewModelMap.KeySet
 * map under the view model's class. The binding module, installed in ViewModelComponent, exposes
 * the injected instance as a ViewModel under the same class key.
 */
package org.lansaza.lib.iconpicker.icon.ui;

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

@OriginatingElement(topLevelClass = IconPickerViewModel.class)
public final class IconPickerHiltModules {

    private IconPickerHiltModules() {
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class IconPickerViewModelKeyModule {

        private IconPickerViewModelKeyModule() {
        }

        /**
         * The value true only marks the class as present in the key set; the lazy class key lets
         * the map be keyed by the class without loading it up front.
         */
        @IntoMap
        @LazyClassKey(IconPickerViewModel.class)
        @Provides
        @HiltViewModelMap.KeySet
        public static boolean provideViewModelEnabled() {
            return true;
        }
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class IconPickerViewModelBindingModule {

        private IconPickerViewModelBindingModule() {
        }

        /**
         * Binds rather than provides, so IconPickerViewModel's own injectable constructor builds
         * the instance inside each ViewModelComponent.
         */
        @IntoMap
        @LazyClassKey(IconPickerViewModel.class)
        @Binds
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(IconPickerViewModel viewModel);
    }
}
