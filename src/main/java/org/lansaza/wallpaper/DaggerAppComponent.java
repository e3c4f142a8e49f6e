/*
 * Builds the app's dependency graph as a tree of nested component objects. AppComponentImpl holds
 * the app-wide bindings, and most of them are wrapped in DoubleCheck so that each is created on
 * its first get() and then reused. The retained, activity, view model, fragment, view and service
 * components each keep references to their parents and read the parents' provider fields directly
 * rather than copying them. Each child comes from a small builder that collects one or two
 * required runtime objects and checks them when build() is called. Control flows Builder →
 * AppComponentImpl → retained component → activity component → inject(...) or view model creation.
 */
package org.lansaza.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import org.lansaza.wallpaper.ActivityComponentBuilder;
import org.lansaza.wallpaper.ActivityRetainedComponentBuilder;
import org.lansaza.wallpaper.FragmentComponentBuilder;
import org.lansaza.wallpaper.ServiceComponentBuilder;
import org.lansaza.wallpaper.ViewComponentBuilder;
import org.lansaza.wallpaper.ViewModelComponentBuilder;
import org.lansaza.wallpaper.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import iconpack.IconPackRepositoryProvider_Factory;
import iconsettings.IconPickerSettingsProvider_Factory;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.lansaza.app.AdvancedSettingsActivity;
import org.lansaza.app.AdvancedSettingsActivity_MembersInjector;
import org.lansaza.app.BaseSettingsActivity;
import org.lansaza.app.BaseSettingsActivity_MembersInjector;
import org.lansaza.app.BitmapCropActivity;
import org.lansaza.app.BitmapPickerActivity;
import org.lansaza.app.IconPackPickerActivity;
import org.lansaza.app.IconPackPickerActivity_MembersInjector;
import org.lansaza.app.IconPickerActivity;
import org.lansaza.app.IconPickerActivity_MembersInjector;
import org.lansaza.app.LoaderActivity;
import org.lansaza.app.LocationPickerSettingsActivity;
import org.lansaza.app.LocationPickerSettingsActivity_MembersInjector;
import org.lansaza.app.OnBoardingActivity;
import org.lansaza.app.PresetExportActivity;
import org.lansaza.app.PresetExportActivity_MembersInjector;
import org.lansaza.app.PresetImportActivity;
import org.lansaza.app.ValidationActivity;
import org.lansaza.app.ValidationActivity_MembersInjector;
import org.lansaza.config.AppConfigHelper_Factory;
import org.lansaza.config.AppSettings;
import org.lansaza.config.AppSettingsProvider_Factory;
import org.lansaza.config.KSpaceId;
import org.lansaza.config.LicenseDebugSettings;
import org.lansaza.feature.auth.AuthManager;
import org.lansaza.feature.auth.AuthManagerProvider_Factory;
import org.lansaza.feature.auth.AuthModule_ProvideAuthManagerFactory;
import org.lansaza.feature.auth.BaseAuthManager;
import org.lansaza.feature.fitness.FitnessClient;
import org.lansaza.feature.fitness.FitnessClientProvider_Factory;
import org.lansaza.feature.icons.icomoon.IcomoonApi;
import org.lansaza.feature.icons.icomoon.IcomoonApiFactory;
import org.lansaza.feature.icons.iconify.IconifyApi;
import org.lansaza.feature.icons.iconify.IconifyApiProvider_Factory;
import org.lansaza.http.HttpClientProvider_Factory;
import org.lansaza.kvdb.KVDatabase;
import org.lansaza.kvdb.KVDatabaseProvider_Factory;
import org.lansaza.kvdb.KVEntryDao;
import org.lansaza.kvdb.KVEntryDaoProvider_Factory;
import org.lansaza.kvdb.KVLruDao;
import org.lansaza.kvdb.KVLruDaoProvider_Factory;
import org.lansaza.lib.appsettings.utils.AppSettingsHelper;
import org.lansaza.lib.appsettings.utils.AppSettingsHiltBaseModules_ProvideSettingsKeysFactory;
import org.lansaza.lib.appsettings.utils.AppSettingsHiltBaseModules_ProvideSettingsListenersFactory;
import org.lansaza.lib.appsettings.utils.AppSettingsListenersModule_ProvideAppSettingsReceiverFactory;
import org.lansaza.lib.appsettings.utils.AppSettingsListenersModule_ProvideSetFactory;
import org.lansaza.lib.appsettings.utils.AppSettingsListenersModule_ProvideSettingsKeysFactory;
import org.lansaza.lib.appsettings.viewmodel.AppSettingsFlagKey;
import org.lansaza.lib.appsettings.viewmodel.AppSettingsHiltModules;
import org.lansaza.lib.appsettings.viewmodel.AppSettingsViewModel;
import org.lansaza.lib.appsettings.viewmodel.AppSettingsViewModelFactory;
import org.lansaza.lib.appsettings.viewmodel.AppSettingsViewModelKey;
import org.lansaza.lib.bitmapcrop.ui.BitmapCropUiFlagKey;
import org.lansaza.lib.bitmapcrop.ui.BitmapCropUiModule;
import org.lansaza.lib.bitmapcrop.ui.BitmapCropViewModel;
import org.lansaza.lib.bitmapcrop.ui.BitmapCropViewModelFactory;
import org.lansaza.lib.bitmapcrop.ui.BitmapCropViewModelKey;
import org.lansaza.lib.bitmappicker.ui.BitmapPickerFlagKey;
import org.lansaza.lib.bitmappicker.ui.BitmapPickerModule;
import org.lansaza.lib.bitmappicker.ui.BitmapPickerViewModel;
import org.lansaza.lib.bitmappicker.ui.BitmapPickerViewModelFactory;
import org.lansaza.lib.bitmappicker.ui.BitmapPickerViewModelKey;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorActivity_MembersInjector;
import org.lansaza.lib.editor.presetexport.ui.PresetExportUiModule;
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel;
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModelFactory;
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModelHolder;
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModelKey;
import org.lansaza.lib.editor.settings.PresetEditorSettings;
import org.lansaza.lib.editor.settings.PresetEditorSettingsModule_ProvidePresetExportSettingsFactory;
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings;
import org.lansaza.lib.iconpicker.icon.ui.IconPickerFlagKey;
import org.lansaza.lib.iconpicker.icon.ui.IconPickerHiltModules;
import org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModel;
import org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModelFactory;
import org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModelKey;
import org.lansaza.lib.iconpicker.pack.data.IconPackRepository;
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel;
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModelFactory;
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModelKey;
import org.lansaza.lib.iconpicker.pack.ui.PackPickerFlagKey;
import org.lansaza.lib.iconpicker.pack.ui.PackPickerHiltModules;
import org.lansaza.lib.loader.presetimport.ui.PresetImportHiltModules;
import org.lansaza.lib.loader.presetimport.ui.PresetImportHolder;
import org.lansaza.lib.loader.presetimport.ui.PresetImportLazyHolder;
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel;
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModelFactory;
import org.lansaza.lib.loader.viewmodel.LoaderFlagKey;
import org.lansaza.lib.loader.viewmodel.LoaderViewModel;
import org.lansaza.lib.loader.viewmodel.LoaderViewModelFactory;
import org.lansaza.lib.loader.viewmodel.LoaderViewModelHiltModules;
import org.lansaza.lib.loader.viewmodel.LoaderViewModelKey;
import org.lansaza.lib.remoteconfig.RemoteConfig;
import org.lansaza.lib.remoteconfig.RemoteConfigModule_ProvideFactory;
import org.lansaza.lib.services.FitnessService;
import org.lansaza.lib.services.FitnessService_MembersInjector;
import org.lansaza.lib.validation.data.ValidationData;
import org.lansaza.lib.validation.ui.ValidationFlagKey;
import org.lansaza.lib.validation.ui.ValidationUiModules;
import org.lansaza.lib.validation.ui.ValidationViewModel;
import org.lansaza.lib.validation.ui.ValidationViewModelFactory;
import org.lansaza.lib.validation.ui.ValidationViewModelKey;
import org.lansaza.storage.ArchiveStorageFactory;
import org.lansaza.storage.FileSources;
import org.lansaza.storage.StorageModule;

import validationdata.ValidationDataProvider_Factory;

/**
 * Holds no state of its own; the private constructor makes builder() the only entry point into the
 * graph.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  // Returns a new, empty Builder on each call, so several independent graphs can be built, each
  // with its own singletons.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the ApplicationContextModule, which is the only input the app-level graph needs;
  // build() cannot succeed until setModule has been called.
  public static final class Builder {
    private dagger.hilt.android.internal.modules.ApplicationContextModule module;

    private Builder() {
    }

    public Builder setModule(
        dagger.hilt.android.internal.modules.ApplicationContextModule module) {
      // Rejects null at set time, so build() only has to detect the case where setModule was never
      // called.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public AppComponent.ApplicationComponent build() {
      // Throws IllegalStateException if setModule was skipped, before any provider is wired.
      Preconditions.checkBuilderRequirement(module, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      return new AppComponentImpl(module);
    }
  }

  // App-wide scope. The provider fields are package-private so that the child components defined
  // below can read them directly, and every child of this instance shares the same memoized
  // objects.
  private static final class AppComponentImpl extends AppComponent.ApplicationComponent {
    /**
     * Not wrapped in DoubleCheck, so each get() asks the module factory again rather than
     * returning a cached value.
     */
    Provider<Context> context;

    /**
     * Memoized, and shared by both DAO providers below, so the entry and LRU DAOs are backed by
     * one database instance.
     */
    Provider<KVDatabase> kvDatabase;

    Provider<KVEntryDao> kvStore;

    Provider<KVLruDao> kvRepository;

    Provider<RemoteConfig> remoteConfigProvider;

    Provider<BaseAuthManager> baseAuthManagerProvider;

    Provider<IconPackRepository> iconPackRepositoryProvider;

    Provider<AppSettings> appSettingsProvider;

    Provider<OkHttpClient> httpClientProvider;

    Provider<IconifyApi> iconifyApiProvider;

    /**
     * Unscoped; each get() runs its factory again. Its only reader here is the memoized
     * setProvider.
     */
    Provider<AppSettingsHelper.SettingsKeys> provideSettingsKeysProvider;

    Provider<Set<AppSettingsHelper.Listener>> setProvider;

    Provider<AppSettingsHelper> appSettingsHelperProvider;

    Provider<FitnessClient> fitnessClientProvider;

    /**
     * Unscoped like context; it supplies the Application to every view model factory in
     * ViewModelCImpl.
     */
    Provider<Application> application;

    Provider<IconPickerSettings> iconPickerSettingsProvider;

    Provider<PresetEditorSettings> providePresetExportSettingsProvider;

    /**
     * Typed as LicenseDebugSettings but produced by AppConfigHelper_Factory; both the preset
     * export and preset import view models take it.
     */
    Provider<LicenseDebugSettings> appConfigProvider;

    Provider<ValidationData> validationDataProvider;

    /**
     * Self-reference that is handed to every child builder, so that children reach this exact
     * graph.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Kept so that ActivityCImpl.provideIcomoonManager can obtain the context straight from the
     * module.
     */
    private final dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;

    AppComponentImpl(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationModuleParam) {
      this.applicationModule = applicationModuleParam;
      // Only wires providers; no binding is built until a get() call or an inject method asks for
      // it.
      initialize(applicationModuleParam);

    }

    private dagger.hilt.android.internal.modules.ApplicationContextModule getApplicationModule() {
      return applicationModule;
    }

    /**
     * The order of these assignments matters, because each factory captures the provider field
     * values that exist when create() runs. A field read before it is assigned would be captured
     * as null. For example, iconifyApiProvider must come after both httpClientProvider and
     * remoteConfigProvider, and appSettingsHelperProvider must come after setProvider.
     */
    private void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule applicationModuleParam) {
      this.context = ApplicationContextModule_ProvideContextFactory.create(applicationModuleParam);
      // DoubleCheck makes the first get() build the database and every later get() return that
      // same object, even when calls come from several threads.
      this.kvDatabase = DoubleCheck.provider(KVDatabaseProvider_Factory.create(context));
      this.kvStore = DoubleCheck.provider(KVEntryDaoProvider_Factory.create(kvDatabase));
      // Uses the same kvDatabase provider as kvStore, so both DAOs share one database.
      this.kvRepository = DoubleCheck.provider(KVLruDaoProvider_Factory.create(kvDatabase));
      this.remoteConfigProvider = DoubleCheck.provider(RemoteConfigModule_ProvideFactory.create(context));
      // Has no inputs. The single BaseAuthManager it builds is also passed into each activity's
      // AuthManager factory.
      this.baseAuthManagerProvider = DoubleCheck.provider(AuthModule_ProvideAuthManagerFactory.create());
      this.iconPackRepositoryProvider = DoubleCheck.provider(IconPackRepositoryProvider_Factory.create(context));
      this.appSettingsProvider = DoubleCheck.provider(AppSettingsProvider_Factory.create(context));
      this.httpClientProvider = DoubleCheck.provider(HttpClientProvider_Factory.create(context));
      // Combines the shared HTTP client with remote config; both are singletons, so every
      // IconifyApi consumer gets one instance built on top of them.
      this.iconifyApiProvider = DoubleCheck.provider(IconifyApiProvider_Factory.create(httpClientProvider, remoteConfigProvider));
      this.provideSettingsKeysProvider = AppSettingsListenersModule_ProvideSettingsKeysFactory.create(remoteConfigProvider);
      // Merges the remote-config-driven keys with the two base key and listener factories into one
      // memoized listener set.
      this.setProvider = DoubleCheck.provider(AppSettingsListenersModule_ProvideSetFactory.create(provideSettingsKeysProvider, AppSettingsHiltBaseModules_ProvideSettingsKeysFactory.create(), AppSettingsHiltBaseModules_ProvideSettingsListenersFactory.create()));
      // The settings helper receives the context and the listener set. Because both it and the set
      // are memoized, every settings activity sees the same helper.
      this.appSettingsHelperProvider = DoubleCheck.provider(AppSettingsListenersModule_ProvideAppSettingsReceiverFactory.create(context, setProvider));
      this.fitnessClientProvider = DoubleCheck.provider(FitnessClientProvider_Factory.create(context));
      // The Application comes from the same module as context and is also unscoped.
      this.application = ApplicationContextModule_ProvideApplicationFactory.create(applicationModuleParam);
      this.iconPickerSettingsProvider = DoubleCheck.provider(IconPickerSettingsProvider_Factory.create(context));
      this.providePresetExportSettingsProvider = DoubleCheck.provider(PresetEditorSettingsModule_ProvidePresetExportSettingsFactory.create(context));
      this.appConfigProvider = DoubleCheck.provider(AppConfigHelper_Factory.create(context));
      this.validationDataProvider = DoubleCheck.provider(ValidationDataProvider_Factory.create(context));
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Returns a new builder on each call; the caller must supply the Service before build().
      return new ServiceComponentBuilderImpl(appComponentImpl);
    }

    @Override
    public void injectWpApp(WpApp wpApp) {
    }

    @Override
    public RemoteConfig remoteConfig() {
      // Always returns the single memoized RemoteConfig, the same instance that view models and
      // activities receive.
      return remoteConfigProvider.get();
    }

    @Override
    public KVEntryDao kvEntryDao() {
      // The field name kvStore holds the entry DAO; a single instance is returned on every call.
      return kvStore.get();
    }

    @Override
    public KVLruDao kvLruDao() {
      // The field name kvRepository holds the LRU DAO; it is backed by the same database as
      // kvEntryDao.
      return kvRepository.get();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty immutable set each time.
      return ImmutableSet.of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each retained component made from this builder gets its own activity-retained lifecycle
      // but shares this app graph.
      return new ActivityRetainedComponentBuilderImpl(appComponentImpl);
    }
  }

  // Service-level component. Its only job is filling FitnessService fields from app-wide bindings.
  private static final class FitnessServiceComponentImpl extends AppComponent.ServiceComponent {
    private final FitnessServiceComponentImpl fitnessServiceComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    FitnessServiceComponentImpl(AppComponentImpl appComponentImpl, Service serviceParam) {
      this.appComponentImpl = appComponentImpl;

    }

    /**
     * Passes the app-wide FitnessClient singleton, so this service and ValidationActivity hold the
     * same client object.
     */
    @CanIgnoreReturnValue
    private FitnessService injectFitnessService(FitnessService fitnessServiceParam) {
      FitnessService_MembersInjector.injectFitnessClient(fitnessServiceParam, appComponentImpl.fitnessClientProvider.get());
      return fitnessServiceParam;
    }

    @Override
    public void injectService(FitnessService fitnessService) {
      injectFitnessService(fitnessService);
    }
  }

  // Sits between the app graph and the activity graph. Its single memoized binding is the retained
  // lifecycle, and activity components built from it point back here.
  private static final class ActivityRetainedCImpl extends AppComponent.ActivityRetainedComponent {
    Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private final AppComponentImpl appComponentImpl;

    ActivityRetainedCImpl(AppComponentImpl appComponentImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(savedStateHandleHolderParam);

    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Memoized, so every getActivityRetainedLifecycle call on this component returns one
      // lifecycle object.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Activities built through this builder are tied to this retained component, and so is any
      // ViewModelCBuilder they create.
      return new ActivityComponentBuilderImpl(appComponentImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the same lifecycle object on every call.
      return activityRetainedLifecycleProvider.get();
    }
  }

  // Created once per view model request with that request's SavedStateHandle. None of its view
  // model providers is memoized, so every get() constructs a new view model from the shared app
  // singletons.
  private static final class ViewModelCImpl extends AppComponent.ViewModelComponent {
    Provider<BitmapCropViewModel> bitmapCropViewModelProvider;

    Provider<SavedStateHandle> savedStateHandleProvider;

    Provider<BitmapPickerViewModel> bitmapPickerViewModelProvider;

    Provider<IconPackPickerViewModel> iconPackPickerViewModelProvider;

    Provider<IconPickerViewModel> iconPickerViewModelProvider;

    Provider<LoaderViewModel> loaderViewModelProvider;

    Provider<AppSettingsViewModel> appSettingsViewModelProvider;

    Provider<PresetExportViewModel> presetExportViewModelProvider;

    Provider<PresetImportViewModel> presetImportViewModelProvider;

    Provider<ValidationViewModel> validationViewModelProvider;

    private final ViewModelCImpl viewModelCImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    ViewModelCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * savedStateHandleProvider has to be assigned before the picker and pack-picker factories
     * capture it. The crop factory on the first line does not use it, which is why it can come
     * first.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.bitmapCropViewModelProvider = BitmapCropViewModelFactory.create(appComponentImpl.application);
      // Wraps the handle passed to this component, so both picker view models read the same
      // SavedStateHandle.
      this.savedStateHandleProvider = InstanceFactory.create(savedStateHandleParam);
      this.bitmapPickerViewModelProvider = BitmapPickerViewModelFactory.create(appComponentImpl.application, savedStateHandleProvider);
      // The pack picker view model is the only one here that receives the icon pack repository.
      this.iconPackPickerViewModelProvider = IconPackPickerViewModelFactory.create(appComponentImpl.application, savedStateHandleProvider, appComponentImpl.iconPackRepositoryProvider);
      this.iconPickerViewModelProvider = IconPickerViewModelFactory.create(appComponentImpl.application, appComponentImpl.iconPickerSettingsProvider);
      this.loaderViewModelProvider = LoaderViewModelFactory.create(appComponentImpl.application, appComponentImpl.remoteConfigProvider);
      // Unlike the other view models, this one receives only remote config and no Application.
      this.appSettingsViewModelProvider = AppSettingsViewModelFactory.create(appComponentImpl.remoteConfigProvider);
      // Export and import both receive the app settings and the LicenseDebugSettings singletons;
      // the export view model additionally gets the preset editor settings.
      this.presetExportViewModelProvider = PresetExportViewModelFactory.create(appComponentImpl.application, appComponentImpl.providePresetExportSettingsProvider, appComponentImpl.appSettingsProvider, appComponentImpl.appConfigProvider);
      this.presetImportViewModelProvider = PresetImportViewModelFactory.create(appComponentImpl.application, appComponentImpl.appConfigProvider, appComponentImpl.appSettingsProvider);
      this.validationViewModelProvider = ValidationViewModelFactory.create(appComponentImpl.application, appComponentImpl.validationDataProvider);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // LazyClassKeyMap lets callers look up by Class even though the underlying map is keyed by
      // class name strings, so a key string that does not match a view model's class name never
      // matches a lookup.
      return LazyClassKeyMap.of(viewModelProviders());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Always empty, because none of these view models uses assisted injection.
      return ImmutableMap.of();
    }

    // View model providers keyed by view model class name.
    ImmutableMap viewModelProviders() {
      // The expected size of 9 matches the nine put calls below. Guava's build() throws
      // IllegalArgumentException if two puts share a key.
      ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(9);
      builder.put(BitmapCropViewModelKey.CLASS_NAME, bitmapCropViewModelProvider);
      builder.put(BitmapPickerViewModelKey.CLASS_NAME, bitmapPickerViewModelProvider);
      builder.put(IconPackPickerViewModelKey.CLASS_NAME, iconPackPickerViewModelProvider);
      builder.put(IconPickerViewModelKey.CLASS_NAME, iconPickerViewModelProvider);
      builder.put(LoaderViewModelKey.CLASS_NAME, loaderViewModelProvider);
      builder.put(AppSettingsViewModelKey.CLASS_NAME, appSettingsViewModelProvider);
      builder.put(PresetExportViewModelKey.CLASS_NAME, presetExportViewModelProvider);
      // The key comes from PresetImportHolder rather than a ...ViewModelKey class. The lookup
      // finds this provider only if that constant holds PresetImportViewModel's class name.
      builder.put(PresetImportHolder.CLASS_NAME, presetImportViewModelProvider);
      builder.put(ValidationViewModelKey.CLASS_NAME, validationViewModelProvider);
      return builder.build();
    }
  }

  // One instance per activity. It keeps the Activity for the storage helpers and memoizes an
  // AuthManager per activity, while the other bindings come from the app graph.
  private static final class ActivityCImpl extends AppComponent.ActivityComponent {
    Provider<Activity> activityProvider;

    Provider<AuthManager> authManagerProvider;

    private final ActivityCImpl activityCImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read by provideStorageSettings and provideCacheDir, which pass this activity to
     * StorageModule.
     */
    private final Activity activityInstance;

    ActivityCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityInstance = activityParam;

      initialize(activityParam);

    }

    /**
     * The IcomoonApi is built fresh for this injection by provideIcomoonManager, while IconifyApi
     * is the shared app singleton.
     */
    @CanIgnoreReturnValue
    private IconPickerActivity injectIconPickerActivity(
        IconPickerActivity iconPickerActivityParam) {
      IconPickerActivity_MembersInjector.injectIcomoonApi(iconPickerActivityParam, provideIcomoonManager());
      IconPickerActivity_MembersInjector.injectIconifyApi(iconPickerActivityParam, appComponentImpl.iconifyApiProvider.get());
      return iconPickerActivityParam;
    }

    @CanIgnoreReturnValue
    private LocationPickerSettingsActivity injectLocationPickerSettingsActivity(
        LocationPickerSettingsActivity locationPickerSettingsActivityParam) {
      // Fills the BaseSettingsActivity field first and then the subclass field; the settings
      // helper is the app-wide memoized one.
      BaseSettingsActivity_MembersInjector.injectRemoteConfig(locationPickerSettingsActivityParam, appComponentImpl.remoteConfigProvider.get());
      LocationPickerSettingsActivity_MembersInjector.injectAppSettingsHelper(locationPickerSettingsActivityParam, appComponentImpl.appSettingsHelperProvider.get());
      return locationPickerSettingsActivityParam;
    }

    @CanIgnoreReturnValue
    private PresetExportActivity injectPresetExportActivity(
        PresetExportActivity presetExportActivityParam) {
      // Sets two different objects: the per-activity AuthManager and the app-wide BaseAuthManager
      // that the AuthManager itself was built from.
      PresetExportActivity_MembersInjector.injectAuthManager(presetExportActivityParam, authManagerProvider.get());
      PresetExportActivity_MembersInjector.injectAuthBackend(presetExportActivityParam, appComponentImpl.baseAuthManagerProvider.get());
      return presetExportActivityParam;
    }

    @CanIgnoreReturnValue
    private ValidationActivity injectValidationActivity(
        ValidationActivity validationActivityParam) {
      // The same FitnessClient singleton that FitnessServiceComponentImpl injects into the
      // service.
      ValidationActivity_MembersInjector.injectFitnessClient(validationActivityParam, appComponentImpl.fitnessClientProvider.get());
      return validationActivityParam;
    }

    /**
     * activityProvider must be set before the next line, because the AuthManager factory captures
     * it.
     */
    private void initialize(final Activity activityParam) {
      this.activityProvider = InstanceFactory.create(activityParam);
      // Memoized per activity component, so PresetExportActivity and AdvancedSettingsActivity each
      // get one AuthManager bound to their own Activity.
      this.authManagerProvider = DoubleCheck.provider(AuthManagerProvider_Factory.create(activityProvider, appComponentImpl.baseAuthManagerProvider));
    }

    @CanIgnoreReturnValue
    private AdvancedSettingsActivity injectAdvancedSettingsActivity(
        AdvancedSettingsActivity advancedSettingsActivityParam) {
      BaseSettingsActivity_MembersInjector.injectRemoteConfig(advancedSettingsActivityParam, appComponentImpl.remoteConfigProvider.get());
      AdvancedSettingsActivity_MembersInjector.injectAuthManager(advancedSettingsActivityParam, authManagerProvider.get());
      AdvancedSettingsActivity_MembersInjector.injectAuthBackend(advancedSettingsActivityParam, appComponentImpl.baseAuthManagerProvider.get());
      return advancedSettingsActivityParam;
    }

    @CanIgnoreReturnValue
    private BaseSettingsActivity injectBaseSettingsActivity(
        BaseSettingsActivity baseSettingsActivityParam) {
      BaseSettingsActivity_MembersInjector.injectRemoteConfig(baseSettingsActivityParam, appComponentImpl.remoteConfigProvider.get());
      return baseSettingsActivityParam;
    }

    @CanIgnoreReturnValue
    private EditorActivity injectEditorActivity(EditorActivity editorActivityParam) {
      EditorActivity_MembersInjector.injectRemoteConfig(editorActivityParam, appComponentImpl.remoteConfigProvider.get());
      return editorActivityParam;
    }

    @CanIgnoreReturnValue
    private IconPackPickerActivity injectIconPackPickerActivity(
        IconPackPickerActivity iconPackPickerActivityParam) {
      IconPackPickerActivity_MembersInjector.injectIconPackRepository(iconPackPickerActivityParam, appComponentImpl.iconPackRepositoryProvider.get());
      IconPackPickerActivity_MembersInjector.injectIcomoonApi(iconPackPickerActivityParam, provideIcomoonManager());
      IconPackPickerActivity_MembersInjector.injectIconifyApi(iconPackPickerActivityParam, appComponentImpl.iconifyApiProvider.get());
      return iconPackPickerActivityParam;
    }

    // Flags keyed by view model class name.
    ImmutableMap viewModelKeyMap() {
      // The expected size of 9 matches the nine flag entries. Each value is the Boolean returned
      // by that module's KeyModule.provide(), and it is read each time this map is built.
      ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(9);
      builder.put(BitmapCropUiFlagKey.BITMAP_CROP_UI_ENABLED, BitmapCropUiModule.KeyModule.provide());
      builder.put(BitmapPickerFlagKey.BITMAP_PICKER_ENABLED, BitmapPickerModule.KeyModule.provide());
      builder.put(PackPickerFlagKey.PACK_PICKER_VIEW_MODEL_ENABLED, PackPickerHiltModules.KeyModule.provide());
      builder.put(IconPickerFlagKey.ICON_PICKER_VIEW_MODEL_ENABLED, IconPickerHiltModules.KeyModule.provide());
      builder.put(LoaderFlagKey.LOADER_VIEW_MODEL_ENABLED, LoaderViewModelHiltModules.KeyModule.provide());
      builder.put(AppSettingsFlagKey.APPSETTINGS_VIEW_MODEL_ENABLED, AppSettingsHiltModules.KeyModule.provide());
      builder.put(PresetExportViewModelHolder.PRESET_EXPORT_VIEW_MODEL_ENABLED, PresetExportUiModule.KeyModule.provide());
      builder.put(PresetImportLazyHolder.PRESET_IMPORT_VIEW_MODEL_ENABLED, PresetImportHiltModules.KeyModule.provide());
      builder.put(ValidationFlagKey.VALIDATION_VIEW_MODEL_ENABLED, ValidationUiModules.KeyModule.provide());
      return builder.build();
    }

    KSpaceId provideStorageSettings() {
      // Not cached; each call asks StorageModule again for this activity.
      return StorageModule.INSTANCE.provideSpaceId(activityInstance);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on each call. It pairs the flag map with a new ViewModelCBuilder
      // bound to this activity's retained component, not to the activity.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(appComponentImpl, activityRetainedCImpl));
    }

    @Override
    public void inject(IconPackPickerActivity iconPackPickerActivity) {
      // Delegates to the private injector, which sets the repository, a new IcomoonApi and the
      // shared IconifyApi.
      injectIconPackPickerActivity(iconPackPickerActivity);
    }

    @Override
    public void inject(LocationPickerSettingsActivity locationPickerSettingsActivity) {
      injectLocationPickerSettingsActivity(locationPickerSettingsActivity);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Views built from this builder keep references to this activity component and its parents.
      return new ViewComponentBuilderImpl(appComponentImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void inject(ValidationActivity validationActivity) {
      injectValidationActivity(validationActivity);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragments built here share this activity component, including its memoized AuthManager.
      return new FragmentComponentBuilderImpl(appComponentImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void inject(BaseSettingsActivity baseSettingsActivity) {
      injectBaseSettingsActivity(baseSettingsActivity);
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Wraps the name-keyed flag map so lookups by Class resolve through the class name.
      return LazyClassKeyMap.of(viewModelKeyMap());
    }

    @Override
    public void inject(BitmapCropActivity bitmapCropActivity) {
    }

    @Override
    public void inject(BitmapPickerActivity bitmapPickerActivity) {
    }

    @Override
    public void inject(PresetExportActivity presetExportActivity) {
      injectPresetExportActivity(presetExportActivity);
    }

    @Override
    public void inject(EditorActivity editorActivity) {
      injectEditorActivity(editorActivity);
    }

    @Override
    public void inject(OnBoardingActivity onBoardingActivity) {
    }

    @Override
    public void inject(IconPickerActivity iconPickerActivity) {
      injectIconPickerActivity(iconPickerActivity);
    }

    @Override
    public void inject(PresetImportActivity presetImportActivity) {
    }

    @Override
    public void inject(LoaderActivity loaderActivity) {
    }

    @Override
    public void inject(AdvancedSettingsActivity advancedSettingsActivity) {
      injectAdvancedSettingsActivity(advancedSettingsActivity);
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Also bound to this activity's retained component, just as getHiltInternalFactoryFactory
      // is.
      return new ViewModelCBuilder(appComponentImpl, activityRetainedCImpl);
    }

    File provideCacheDir() {
      // Returns StorageModule's storage directory for this activity on each call, without caching.
      return StorageModule.INSTANCE.provideStorageDir(activityInstance);
    }

    FileSources provideStorage() {
      // Builds a new FileSources on every call from the app settings singleton, this activity's
      // space id and its storage directory.
      return ArchiveStorageFactory.provideArchiveStorage(appComponentImpl.appSettingsProvider.get(), provideStorageSettings(), provideCacheDir());
    }

    IcomoonApi provideIcomoonManager() {
      // Takes the context straight from the module and constructs new storage and a new API on
      // every call. For example, one IconPackPickerActivity injection leads to one provideStorage
      // call and one new IcomoonApi.
      return IcomoonApiFactory.create(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.getApplicationModule()), provideStorage());
    }
  }

  // Holds only parent references and adds no bindings; the View passed to it is not kept.
  private static final class ViewCImpl extends AppComponent.ViewComponent {
    private final ViewCImpl viewCImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    ViewCImpl(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;

    }
  }

  // Adds no bindings of its own. View model creation is delegated to the enclosing activity
  // component.
  private static final class FragmentCImpl extends AppComponent.FragmentComponent {
    private final FragmentCImpl fragmentCImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    FragmentCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;

    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments reuse the activity's flag map and retained-scoped view model builder, so a
      // fragment and its activity resolve view models the same way.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes this fragment component along so that views inside it keep the whole parent chain.
      return new ViewWithFragmentComponentBuilderImpl(appComponentImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Like ViewCImpl, it stores only the parent chain, here including the fragment component.
  private static final class ViewWithFragmentCImpl extends AppComponent.ViewWithFragmentComponent {
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    ViewWithFragmentCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;

    }
  }

  // Builds the service component; setService must be called before build().
  private static final class ServiceComponentBuilderImpl implements AppComponent.ServiceComponent.Builder {
    private Service service;

    private final AppComponentImpl appComponentImpl;

    @Override
    public AppComponent.ServiceComponent build() {
      // Throws IllegalStateException when setService was never called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Returns a FitnessServiceComponentImpl whichever Service was supplied.
      return new FitnessServiceComponentImpl(appComponentImpl, service);
    }

    @Override
    public ServiceComponentBuilderImpl setService(Service serviceParam) {
      this.service = Preconditions.checkNotNull(serviceParam);
      return this;
    }

    private ServiceComponentBuilderImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }
  }

  // Both the handle and the lifecycle are required, and each must be set once before build().
  private static final class ViewModelCBuilder implements AppComponent.ViewModelComponent.Builder {
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public AppComponent.ViewModelComponent build() {
      // Each missing value makes build() throw IllegalStateException, checked in this order.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // A new ViewModelCImpl per build, so view models built from separate calls never share
      // providers.
      return new ViewModelCImpl(appComponentImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }

    @Override
    public ViewModelCBuilder setSavedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder setViewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
      return this;
    }

    private ViewModelCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  private static final class ViewComponentBuilderImpl implements AppComponent.ViewComponent.Builder {
    private View view;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    @Override
    public AppComponent.ViewComponent build() {
      // Fails with IllegalStateException if setView was not called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(appComponentImpl, activityRetainedCImpl, activityCImpl, view);
    }

    @Override
    public ViewComponentBuilderImpl setView(View viewParam) {
      this.view = Preconditions.checkNotNull(viewParam);
      return this;
    }

    private ViewComponentBuilderImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  // Same rules as ViewComponentBuilderImpl, but it also carries the fragment component into the
  // built view.
  private static final class ViewWithFragmentComponentBuilderImpl implements AppComponent.ViewWithFragmentComponent.Builder {
    private View view;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    @Override
    public AppComponent.ViewWithFragmentComponent build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(appComponentImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }

    @Override
    public ViewWithFragmentComponentBuilderImpl setView(View viewParam) {
      this.view = Preconditions.checkNotNull(viewParam);
      return this;
    }

    private ViewWithFragmentComponentBuilderImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  private static final class FragmentComponentBuilderImpl implements AppComponent.FragmentComponent.Builder {
    private Fragment fragment;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    @Override
    public AppComponent.FragmentComponent build() {
      // Fails with IllegalStateException if setFragment was not called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(appComponentImpl, activityRetainedCImpl, activityCImpl, fragment);
    }

    @Override
    public FragmentComponentBuilderImpl setFragment(Fragment fragmentParam) {
      this.fragment = Preconditions.checkNotNull(fragmentParam);
      return this;
    }

    private FragmentComponentBuilderImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  // Creates an activity component under a fixed retained component, and requires a non-null
  // Activity.
  private static final class ActivityComponentBuilderImpl implements AppComponent.ActivityComponent.Builder {
    private Activity activity;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public ActivityComponentBuilderImpl setActivity(Activity activityParam) {
      this.activity = Preconditions.checkNotNull(activityParam);
      return this;
    }

    @Override
    public AppComponent.ActivityComponent build() {
      // The check guards the case where setActivity was never called, because null is already
      // rejected by the setter.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(appComponentImpl, activityRetainedCImpl, activity);
    }

    private ActivityComponentBuilderImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  // Requires a SavedStateHandleHolder; null is rejected by the setter and a missing holder is
  // rejected at build().
  private static final class ActivityRetainedComponentBuilderImpl implements AppComponent.ActivityRetainedComponent.Builder {
    private SavedStateHandleHolder savedStateHandleHolder;

    private final AppComponentImpl appComponentImpl;

    @Override
    public AppComponent.ActivityRetainedComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each build gives a new retained component with its own lifecycle, sharing the app graph.
      return new ActivityRetainedCImpl(appComponentImpl, savedStateHandleHolder);
    }

    @Override
    public ActivityRetainedComponentBuilderImpl setSavedStateHandleHolder(
        SavedStateHandleHolder holder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
      return this;
    }

    private ActivityRetainedComponentBuilderImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }
  }
}
