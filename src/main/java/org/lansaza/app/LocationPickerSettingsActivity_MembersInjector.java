/*
 * Sets the two dependency fields of a LocationPickerSettingsActivity from providers kept since
 * construction. injectMembers reads one value from each provider on every call. It hands the
 * remote config to the base settings class's setter and the AppSettingsHelper to
 * injectPlaceFinder.
 */
package org.lansaza.app;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import org.lansaza.lib.appsettings.utils.AppSettingsHelper;
import org.lansaza.lib.remoteconfig.RemoteConfig;

@DaggerGenerated
@QualifierMetadata
public final class LocationPickerSettingsActivity_MembersInjector implements MembersInjector<LocationPickerSettingsActivity> {
    private final Provider<RemoteConfig> remoteConfigProvider;

    private final Provider<AppSettingsHelper> appSettingsHelperProvider;

    private LocationPickerSettingsActivity_MembersInjector(Provider<RemoteConfig> remoteConfigProvider, Provider<AppSettingsHelper> appSettingsHelperProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
        this.appSettingsHelperProvider = appSettingsHelperProvider;
    }

    @Override
    public void injectMembers(LocationPickerSettingsActivity instance) {
        // The base class's remote config field is set first, through that class's own injector.
        BaseSettingsActivity_MembersInjector.setRemoteConfig(instance, remoteConfigProvider.get());
        injectPlaceFinder(instance, appSettingsHelperProvider.get());
    }

    /**
     * The constructor is private, so this is the only way to build one. The providers stay
     * unresolved until injectMembers runs.
     */
    public static MembersInjector<LocationPickerSettingsActivity> create(Provider<RemoteConfig> remoteConfigProvider, Provider<AppSettingsHelper> appSettingsHelperProvider) {
        return new LocationPickerSettingsActivity_MembersInjector(remoteConfigProvider, appSettingsHelperProvider);
    }

    /**
     * Static, so code that already holds a helper can set the field without going through a
     * provider.
     */
    @InjectedFieldSignature("org.lansaza.app.LocationPickerSettingsActivity.placeFinder")
    public static void injectPlaceFinder(LocationPickerSettingsActivity instance, AppSettingsHelper placeFinder) {
        instance.placeFinder = placeFinder;
    }
}
