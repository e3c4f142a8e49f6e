/*
 * Hilt wiring that makes ValidationViewModel available through Hilt's ViewModel factory.
 * ViewModelBindingModule puts the ViewModel into the ViewModelComponent map under its class, and
 * ValidationFlagModule adds the same lazy class key to the key set held in
 * ActivityRetainedComponent.
 */
package org.lansaza.lib.validation.ui;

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

@OriginatingElement(topLevelClass = ValidationViewModel.class)
public final class ValidationUiModules {

    /**
     * The private constructors stop these holders from being instantiated; Dagger reads only their
     * annotations and their static or abstract members.
     */
    private ValidationUiModules() {
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class ViewModelBindingModule {
        private ViewModelBindingModule() {
        }

        @IntoMap
        @LazyClassKey(ValidationViewModel.class)
        @Binds
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(ValidationViewModel viewModel);
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class ValidationFlagModule {
        private ValidationFlagModule() {
        }

        @IntoMap
        @LazyClassKey(ValidationViewModel.class)
        @Provides
        @HiltViewModelMap.KeySet
        public static boolean isEnabled() {
            // Returning true enters the class key into the key set.
            return true;
        }
    }
}
