/*
 * Declares the app's Dagger component tree: a root singleton component; subcomponents for
 * activity-retained state, activities, view models, fragments, views, views inside fragments and
 * services; and one builder module per subcomponent. Parent and child are linked only through
 * those builder modules. The root installs ActivityRetainedBuilderModule and ServiceBuilderModule,
 * the retained component installs ActivityBuilderModule and ViewModelBuilderModule, the activity
 * component installs FragmentBuilderModule and ViewBuilderModule, and the fragment component
 * installs ViewWithFragmentBuilderModule. A child sees every binding of its ancestors, so a module
 * listed higher up is reachable by all components below it.
 */
package org.lansaza.wallpaper;

import componentapi.ActivityComponentApi;
import componentapi.ActivityRetainedComponentApi;
import componentapi.FragmentComponentApi;
import componentapi.ServiceComponentApi;
import componentapi.ViewComponentApi;
import componentapi.ViewModelComponentApi;
import componentapi.ViewWithFragmentComponentApi;
import componentbuilders.ActivityComponentBuilder;
import componentbuilders.ActivityRetainedComponentBuilder;
import componentbuilders.FragmentComponentBuilder;
import componentbuilders.ServiceComponentBuilder;
import componentbuilders.ViewComponentBuilder;
import componentbuilders.ViewModelComponentBuilder;
import componentbuilders.ViewWithFragmentComponentBuilder;
import scopes.ActivityRetainedScoped;
import scopes.ActivityScoped;
import scopes.FragmentScoped;
import scopes.ServiceScoped;
import scopes.ViewModelScoped;
import scopes.ViewScoped;
import app.iconpack.IconPackModule;
import dagger.hilt.android.internal.managers.p_2;
import singletonscope.SingletonScopeMarker;
import approot.AppRootAnnotation;
import singleton.SingletonComponentDef;
import generated.GeneratedComponentMarker;
import installcheck.ComponentScopeMarker;
import datastore.DataStoreModule;
import configsources.ConfigSourcesModule;

import org.lansaza.app.ValidationActivityInjector;
import org.lansaza.app.IconPackPickerActivityInjector;
import org.lansaza.app.IconPickerActivityInjector;
import org.lansaza.app.PresetExportActivityInjector;
import org.lansaza.app.BaseSettingsActivityComponent;
import org.lansaza.app.LocationPickerSettingsActivityComponent;
import org.lansaza.app.PresetImportActivityComponent;
import org.lansaza.app.TopLevelActivityComponent;
import org.lansaza.app.BitmapCropActivityComponent;
import org.lansaza.app.OnBoardingActivityInjector;
import org.lansaza.app.AdvancedSettingsActivityInjector;
import org.lansaza.app.BitmapPickerActivityInjector;
import org.lansaza.config.SettingsModule;
import org.lansaza.kvdb.KVDaoComponent;
import org.lansaza.kvdb.KvDatabaseModule;
import org.lansaza.lib.bitmapcrop.ui.BitmapCropViewModelModule;
import org.lansaza.lib.bitmappicker.ui.BitmapPickerViewModelModule;
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModelModule;
import org.lansaza.lib.editor.settings.PresetEditorSettingsModule;
import org.lansaza.lib.editor.EditorActivityComponent;
import org.lansaza.lib.iconpicker.icon.ui.IconViewModelModule;
import org.lansaza.lib.iconpicker.pack.ui.PackViewModelModule;
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModelModule;
import org.lansaza.lib.loader.viewmodel.LoaderPresetListViewModelModule;
import org.lansaza.lib.appsettings.viewmodel.AppSettingsViewModelModule;
import org.lansaza.lib.remoteconfig.RemoteConfigBindingModule;
import org.lansaza.lib.remoteconfig.RemoteConfigProvider;
import org.lansaza.lib.validation.ui.ValidationViewModelModule;
import org.lansaza.lib.services.FitnessServiceInjector;
import org.lansaza.lib.appsettings.utils.SearchModule;
import org.lansaza.feature.auth.AuthModule;
import org.lansaza.feature.auth.AuthActivityModule;
import org.lansaza.feature.fitness.FitnessModule;
import org.lansaza.feature.icons.icomoon.IcomoonModule;
import org.lansaza.feature.icons.iconify.IconifyModule;
import org.lansaza.http.HttpModule;
import org.lansaza.storage.StorageModule;

/**
 * Component hierarchy of the wallpaper app and the modules that bind each component's builder.
 */
public final class HiltComponents {
  /**
   * Private so the class can only serve as a namespace for the nested components and modules.
   */
  private HiltComponents() {}

  /**
   * Leaf of the fragment branch, created from FragmentComponent through
   * ViewWithFragmentBuilderModule. With no modules of its own, it reaches only bindings from
   * FragmentComponent and its ancestors.
   */
  @dagger.Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentComponent
      implements
          ViewWithFragmentComponentApi,
          GeneratedComponentMarker {
    @dagger.Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {}
  }

  /**
   * Built from ActivityComponent via FragmentBuilderModule, and the parent of
   * ViewWithFragmentComponent through the module it installs; FragmentScoped objects are kept once
   * per instance of this component.
   */
  @dagger.Subcomponent(modules = ViewWithFragmentBuilderModule.class)
  @FragmentScoped
  public abstract static class FragmentComponent
      implements
          FragmentComponentApi,
          dagger.hilt.android.internal.lifecycle.a_2.c_2,
          p_2.c_2,
          GeneratedComponentMarker {
    @dagger.Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {}
  }

  /**
   * Sibling of FragmentComponent under ActivityComponent, built through ViewBuilderModule; with no
   * modules of its own, it sees only activity-level and higher bindings.
   */
  @dagger.Subcomponent
  @ViewScoped
  public abstract static class ViewComponent
      implements
          ViewComponentApi,
          GeneratedComponentMarker {
    @dagger.Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {}
  }

  /**
   * Child of ActivityRetainedComponent via ViewModelBuilderModule. It installs the Binds half of
   * each view-model module, while the matching Provides halves sit in ActivityRetainedComponent. A
   * binding declared here may therefore use anything the parent provides, but the parent cannot
   * see what is bound here.
   */
  @dagger.Subcomponent(
      modules = {
          BitmapCropViewModelModule.BindsModule.class,
          BitmapPickerViewModelModule.BindsModule.class,
          dagger.hilt.android.internal.lifecycle.i_2.class,
          PackViewModelModule.PackViewModelBindsModule.class,
          IconViewModelModule.IconViewModelBindsModule.class,
          LoaderPresetListViewModelModule.BindsModule.class,
          AppSettingsViewModelModule.BindsModule.class,
          PresetExportViewModelModule.BindsModule.class,
          PresetImportViewModelModule.BindsModule.class,
          ValidationViewModelModule.BindsModule.class
      })
  @ViewModelScoped
  public abstract static class ViewModelComponent
      implements
          ViewModelComponentApi,
          dagger.hilt.android.internal.lifecycle.d_2.d_3,
          GeneratedComponentMarker {
    @dagger.Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {}
  }

  /**
   * Per-activity component built from ActivityRetainedComponent through ActivityBuilderModule.
   * Because it implements every activity injector interface, one component type carries the inject
   * methods for all listed activities. A new activity's injector has to be added to this list, or
   * its method will not exist on the component.
   */
  @dagger.Subcomponent(
      modules = {
          AuthActivityModule.class,
          StorageModule.class,
          dagger.hilt.android.internal.modules.f_2.class,
          dagger.hilt.android.internal.lifecycle.g_2.class,
          IcomoonModule.class,
          FragmentBuilderModule.class,
          ViewBuilderModule.class
      })
  @ActivityScoped
  public abstract static class ActivityComponent
      implements
          ActivityComponentApi,
          dagger.hilt.android.internal.lifecycle.a_2.a_3,
          dagger.hilt.android.internal.lifecycle.h_2,
          dagger.hilt.android.internal.managers.i_2.a_2,
          p_2.b_2,
          GeneratedComponentMarker,
          AdvancedSettingsActivityInjector,
          BaseSettingsActivityComponent,
          BitmapCropActivityComponent,
          BitmapPickerActivityInjector,
          IconPackPickerActivityInjector,
          IconPickerActivityInjector,
          TopLevelActivityComponent,
          LocationPickerSettingsActivityComponent,
          OnBoardingActivityInjector,
          PresetExportActivityInjector,
          PresetImportActivityComponent,
          ValidationActivityInjector,
          EditorActivityComponent {
    @dagger.Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {}
  }

  /**
   * Middle layer between the root and both ActivityComponent and ViewModelComponent, which the
   * last two modules in the list create. The Provides halves of the view-model modules live here,
   * so their bindings are visible to every activity and view model built under one instance of
   * this component.
   */
  @dagger.Subcomponent(
      modules = {
          BitmapCropViewModelModule.ProvidesModule.class,
          BitmapPickerViewModelModule.ProvidesModule.class,
          dagger.hilt.android.internal.managers.l_2.class,
          dagger.hilt.android.internal.managers.m_2.class,
          PackViewModelModule.PackViewModelProvidesModule.class,
          IconViewModelModule.IconViewModelProvidesModule.class,
          LoaderPresetListViewModelModule.ProvidesModule.class,
          AppSettingsViewModelModule.ProvidesModule.class,
          PresetExportViewModelModule.ProvidesModule.class,
          PresetImportViewModelModule.ProvidesModule.class,
          ValidationViewModelModule.ProvidesModule.class,
          ActivityBuilderModule.class,
          ViewModelBuilderModule.class
      })
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedComponent
      implements
          ActivityRetainedComponentApi,
          dagger.hilt.android.internal.managers.a_2.a_3,
          dagger.hilt.android.internal.managers.k_2,
          GeneratedComponentMarker {
    @dagger.Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {}
  }

  /**
   * Child of the root via ServiceBuilderModule, with no modules of its own; implementing
   * FitnessServiceInjector puts that interface's inject methods on this component.
   */
  @dagger.Subcomponent
  @ServiceScoped
  public abstract static class ServiceComponent
      implements
          ServiceComponentApi, GeneratedComponentMarker,
          FitnessServiceInjector
{
    @dagger.Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {}
  }

  /**
   * Root of the tree and the only class here marked as a Dagger Component, so every other
   * component is reached from it through builder modules. Interfaces such as KVDaoComponent,
   * RemoteConfigProvider and WpAppInjector add their methods, for example inject(WpApp), to the
   * root.
   */
  @AppRootAnnotation
  @dagger.Component(
      modules = {
          dagger.hilt.android.internal.modules.c_2.class,
          AuthModule.class,
          SettingsModule.class,
          FitnessModule.class,
          HttpModule.class,
          dagger.hilt.android.flags.b_2.class,
          IconPackModule.class,
          ConfigSourcesModule.class,
          IconifyModule.class,
          KvDatabaseModule.class,
          SearchModule.class,
          PresetEditorSettingsModule.class,
          RemoteConfigBindingModule.class,
          DataStoreModule.class,
          ActivityRetainedBuilderModule.class,
          ServiceBuilderModule.class
      })
  @SingletonScopeMarker
  public abstract static class SingletonComponent
      implements
          dagger.hilt.android.flags.a_2.b_2,
          dagger.hilt.android.internal.managers.j_2,
          dagger.hilt.android.internal.managers.o_2.a_2,
          SingletonComponentDef,
          GeneratedComponentMarker,
          KVDaoComponent,
          RemoteConfigProvider,
          WpAppInjector {
  }

  /**
   * Naming the subcomponent here makes Dagger generate its Builder. The Binds method then hands
   * that Builder to code that asks for the generic ViewWithFragmentComponentBuilder. The builder
   * modules below follow the same pattern.
   */
  @dagger.Module(subcomponents = ViewWithFragmentComponent.class)
  @ComponentScopeMarker
  interface ViewWithFragmentBuilderModule {
    @dagger.Binds
    ViewWithFragmentComponentBuilder bindViewWithFragmentBuilder(ViewWithFragmentComponent.Builder impl);
  }

  @dagger.Module(subcomponents = FragmentComponent.class)
  @ComponentScopeMarker
  interface FragmentBuilderModule {
    @dagger.Binds
    FragmentComponentBuilder bindFragmentBuilder(FragmentComponent.Builder impl);
  }

  @dagger.Module(subcomponents = ViewComponent.class)
  @ComponentScopeMarker
  interface ViewBuilderModule {
    @dagger.Binds
    ViewComponentBuilder bindViewBuilder(ViewComponent.Builder impl);
  }

  @dagger.Module(subcomponents = ViewModelComponent.class)
  @ComponentScopeMarker
  interface ViewModelBuilderModule {
    @dagger.Binds
    ViewModelComponentBuilder bindViewModelBuilder(ViewModelComponent.Builder impl);
  }

  /**
   * Installed in ActivityRetainedComponent, so an ActivityComponent can only be built where a
   * retained component exists.
   */
  @dagger.Module(subcomponents = ActivityComponent.class)
  @ComponentScopeMarker
  interface ActivityBuilderModule {
    @dagger.Binds
    ActivityComponentBuilder bindActivityBuilder(ActivityComponent.Builder impl);
  }

  @dagger.Module(subcomponents = ActivityRetainedComponent.class)
  @ComponentScopeMarker
  interface ActivityRetainedBuilderModule {
    @dagger.Binds
    ActivityRetainedComponentBuilder bindActivityRetainedBuilder(ActivityRetainedComponent.Builder impl);
  }

  /**
   * Installed in the root, so services get their component straight from the singleton level, with
   * no activity-retained layer.
   */
  @dagger.Module(subcomponents = ServiceComponent.class)
  @ComponentScopeMarker
  interface ServiceBuilderModule {
    @dagger.Binds
    ServiceComponentBuilder bindServiceBuilder(ServiceComponent.Builder impl);
  }
}
