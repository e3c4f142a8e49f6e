/*
 * Lets Hilt resolve LoaderPreviewViewModel through its view model map. The key module in
 * ActivityRetainedComponent records the class in HiltViewModelMap.KeySet. The binding module in
 * ViewModelComponent maps the same lazy class key to the injected instance, typed as ViewModel.
 */
package org.lansaza.lib.loader.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
        topLevelClass = LoaderPreviewViewModel.class
)
public final class LoaderViewModelHiltModules {
    private LoaderViewModelHiltModules() {
    }

    @dagger.Module
    @dagger.hilt.InstallIn(ActivityRetainedComponent.class)
    public static final class LoaderViewModelKeyModule {

        private LoaderViewModelKeyModule() {
        }

        /**
         * Always true; only the presence of the key matters.
         */
        @IntoMap
        @LazyClassKey(LoaderPreviewViewModel.class)
        @dagger.Provides
        @HiltViewModelMap.KeySet
        public static boolean provideViewModelEnabled() {
            return true;
        }
    }

    @dagger.Module
    @dagger.hilt.InstallIn(ViewModelComponent.class)
    public abstract static class LoaderViewModelBindingModule {

        private LoaderViewModelBindingModule() {
        }

        /**
         * Binds the injected LoaderPreviewViewModel itself, so each ViewModelComponent resolves
         * its own instance through the view model's injectable constructor.
         */
        @IntoMap
        @LazyClassKey(LoaderPreviewViewModel.class)
        @dagger.Binds
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(LoaderPreviewViewModel viewModel);
    }
}
