package org.lansaza.wallpaper;

import hiltdeps.ActivityRetainedEntryPoint;
import hiltdeps.ActivityEntryPointModule;
import hiltdeps.ActivityRetainedEntryPointModule;
import hiltdeps.ActivityRetainedModule;
import hilt.entrypoints.ActivitySavedStateHandleModule;
import hilt.entrypoints.AdvancedSettingsActivityEntryPoint;
import hiltdeps.ApplicationEntryPointModule;
import hilt.entrypoints.AuthBackendModule;
import hilt.entrypoints.AuthManagerModule;
import hilt.entrypoints.BaseSettingsActivityEntryPoint;
import hilt.entrypoints.BitmapCropActivityEntryPoint;
import hilt.entrypoints.BitmapCropViewModelBindsModule;
import hilt.entrypoints.BitmapCropViewModelKeyModule;
import hilt.entrypoints.BitmapPickerActivityEntryPoint;
import hilt.entrypoints.BitmapPickerViewModelBindsModule;
import hilt.entrypoints.BitmapPickerViewModelKeyModule;
import hilt.entrypoints.ConfigModule;
import hilt.entrypoints.EditorActivityEntryPoint;
import hilt.entrypoints.FileScannerModule;
import hiltdeps.FitnessModuleDeps;
import hilt.entrypoints.FitnessServiceEntryPoint;
import hilt.entrypoints.FragmentComponentBuilderEntryPoint;
import hilt.entrypoints.FragmentGetContextFixModule;
import hiltdeps.FragmentModule;
import hilt.entrypoints.HiltViewModelFactoryModule;
import hiltdeps.HttpModuleDeps;
import hilt.entrypoints.IconPackPickerActivityEntryPoint;
import hilt.entrypoints.IconPackPickerModule;
import hilt.entrypoints.IconPackPickerViewModelBindsModule;
import hilt.entrypoints.IconPackPickerViewModelKeyModule;
import hilt.entrypoints.IconPickerActivityEntryPoint;
import hilt.entrypoints.IconPickerModuleDi;
import hilt.entrypoints.IconPickerViewModelBindsModule;
import hilt.entrypoints.IconPickerViewModelKeyModule;
import hiltdeps.IconifyModuleDeps;
import hiltdeps.IcomoonModuleDeps;
import hilt.entrypoints.KvEntryPoint;
import hilt.entrypoints.KvModule;
import hilt.entrypoints.LoaderPresetListActivityEntryPoint;
import hilt.entrypoints.LoaderPresetListViewModelBindsModule;
import hilt.entrypoints.LoaderPresetListViewModelKeyModule;
import hilt.entrypoints.LocationPickerSettingsActivityEntryPoint;
import hilt.entrypoints.LocationPickerSettingsViewModelBindsModule;
import hilt.entrypoints.LocationPickerSettingsViewModelKeyModule;
import hilt.entrypoints.OnBoardingActivityEntryPoint;
import hilt.entrypoints.PlaceFinderModule;
import hiltdeps.PresetEditorSettingsModuleDeps;
import hilt.entrypoints.PresetExportActivityEntryPoint;
import hilt.entrypoints.PresetExportViewModelBindsModule;
import hilt.entrypoints.PresetExportViewModelKeyModule;
import hilt.entrypoints.PresetImportActivityEntryPoint;
import hilt.entrypoints.PresetImportViewModelBindsModule;
import hilt.entrypoints.PresetImportViewModelKeyModule;
import hilt.entrypoints.RemoteConfigEntryPoint;
import hilt.entrypoints.RemoteConfigModule;
import hiltdeps.ServiceComponentModule;
import hiltdeps.ServiceEntryPoint;
import hiltdeps.ServiceEntryPointModule;
import hilt.entrypoints.ValidationActivityEntryPoint;
import hilt.entrypoints.ValidationModule;
import hilt.entrypoints.ValidationViewModelBindsModule;
import hilt.entrypoints.ValidationViewModelKeyModule;
import hilt.entrypoints.ViewComponentBuilderEntryPoint;
import hiltdeps.ViewEntryPointModule;
import hilt.entrypoints.ViewWithFragmentComponentBuilderEntryPoint;
import hiltdeps.ViewWithFragmentEntryPointModule;
import hiltdeps.ViewWithFragmentModule;
import hilt.entrypoints.WallpaperAppEntryPoint;
import hiltdeps.WallpaperServiceModule;

import componentdeps.SingletonDeps;
import componentdeps.ActivityRetainedDeps;
import componentdeps.ActivityDeps;
import componentdeps.FragmentDeps;
import componentdeps.ViewDeps;
import componentdeps.ViewWithFragmentDeps;
import componentdeps.ServiceDeps;
import componentdeps.ViewModelDeps;
import componentdeps.WallpaperServiceDeps;
import componentdeps.ActivityRetainedLifecycleDeps;
import componentdeps.ViewModelLifecycleDeps;
import componentdeps.ViewLifecycleDeps;
import componentdeps.FragmentLifecycleDeps;
import componentdeps.ServiceLifecycleDeps;
import componentdeps.SavedStateDeps;

import aggregation.AggregatedDepsMarker;
import rootdeps.RootDepsMarker;

/**
 * Lists the dependency classes that are aggregated into the component tree.
 */
@AggregatedDepsMarker(
    aggregatedDeps = {ApplicationEntryPointModule.class, FragmentGetContextFixModule.class, ActivityEntryPointModule.class, ActivityRetainedEntryPointModule.class, ViewEntryPointModule.class, ViewWithFragmentEntryPointModule.class, ServiceEntryPointModule.class, HiltViewModelFactoryModule.class, ServiceComponentModule.class, FragmentComponentBuilderEntryPoint.class, ActivityRetainedModule.class, ViewWithFragmentModule.class, FragmentModule.class, ActivitySavedStateHandleModule.class, WallpaperServiceModule.class, ViewComponentBuilderEntryPoint.class, ViewWithFragmentComponentBuilderEntryPoint.class, ActivityRetainedEntryPoint.class, ServiceEntryPoint.class, AdvancedSettingsActivityEntryPoint.class, BaseSettingsActivityEntryPoint.class, BitmapCropActivityEntryPoint.class, BitmapPickerActivityEntryPoint.class, IconPackPickerActivityEntryPoint.class, IconPickerActivityEntryPoint.class, LoaderPresetListActivityEntryPoint.class, LocationPickerSettingsActivityEntryPoint.class, OnBoardingActivityEntryPoint.class, PresetExportActivityEntryPoint.class, PresetImportActivityEntryPoint.class, ValidationActivityEntryPoint.class, ConfigModule.class, AuthBackendModule.class, AuthManagerModule.class, FitnessModuleDeps.class, IcomoonModuleDeps.class, IconifyModuleDeps.class, HttpModuleDeps.class, KvEntryPoint.class, KvModule.class, PlaceFinderModule.class, LocationPickerSettingsViewModelBindsModule.class, LocationPickerSettingsViewModelKeyModule.class, BitmapCropViewModelBindsModule.class, BitmapCropViewModelKeyModule.class, BitmapPickerViewModelBindsModule.class, BitmapPickerViewModelKeyModule.class, EditorActivityEntryPoint.class, PresetExportViewModelBindsModule.class, PresetExportViewModelKeyModule.class, PresetEditorSettingsModuleDeps.class, IconPickerModuleDi.class, IconPickerViewModelBindsModule.class, IconPickerViewModelKeyModule.class, IconPackPickerModule.class, IconPackPickerViewModelBindsModule.class, IconPackPickerViewModelKeyModule.class, PresetImportViewModelBindsModule.class, PresetImportViewModelKeyModule.class, LoaderPresetListViewModelBindsModule.class, LoaderPresetListViewModelKeyModule.class, RemoteConfigEntryPoint.class, RemoteConfigModule.class, FitnessServiceEntryPoint.class, ValidationModule.class, ValidationViewModelBindsModule.class, ValidationViewModelKeyModule.class, FileScannerModule.class, WallpaperAppEntryPoint.class},
    defineComponentDeps = {SingletonDeps.class, ActivityRetainedDeps.class, ActivityDeps.class, FragmentDeps.class, ViewDeps.class, ViewWithFragmentDeps.class, ServiceDeps.class, ViewModelDeps.class, WallpaperServiceDeps.class, ActivityRetainedLifecycleDeps.class, ViewModelLifecycleDeps.class, ViewLifecycleDeps.class, FragmentLifecycleDeps.class, ServiceLifecycleDeps.class, SavedStateDeps.class},
    rootDeps = RootDepsMarker.class
)
class DepsAggregator {
}
