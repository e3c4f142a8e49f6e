/*
 * Hooks PresetImportViewModel into Hilt's view model lookup. The key module, installed in
 * ActivityRetainedComponent, records the class in the HiltViewModelMap.KeySet, and
 * ViewModelKeySetProvider serves that same value. The binding module, installed in
 * ViewModelComponent, maps the class key to the injected instance, whose construction
 * PresetImportViewModelFactory performs.
 */
package org.lansaza.lib.loader.presetimport.ui;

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
        topLevelClass = PresetImportViewModel.class
)
public final class PresetImportHiltModules {
    private PresetImportHiltModules() {
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class PresetImportViewModelKeyModule {

        private PresetImportViewModelKeyModule() {
        }

        /**
         * Always true; its only role is to put the class key into the key set.
         */
        @IntoMap
        @LazyClassKey(PresetImportViewModel.class)
        @Provides
        @HiltViewModelMap.KeySet
        public static boolean provideViewModelEnabled() {
            return true;
        }
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class PresetImportViewModelBindingModule {

        private PresetImportViewModelBindingModule() {
        }

        /**
         * The instance comes from PresetImportViewModel's injectable constructor, and its three
         * dependencies are resolved by PresetImportViewModelFactory.
         */
        @IntoMap
        @LazyClassKey(PresetImportViewModel.class)
        @Binds
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(PresetImportViewModel viewModel);
    }
}
