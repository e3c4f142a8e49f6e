/*
 * Sets a LocationPickerSettingsActivity's remote config and place finder fields from two
 * providers. create() is the only way to build one. Each injectMembers() call pulls a value from
 * each provider and assigns the remote config, through the shared
 * BaseSettingsActivityMembersInjector helper, before the place finder.
 */
package org.lansaza.app;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import org.lansaza.lib.appsettings.utils.LocationSearch;
import org.lansaza.lib.remoteconfig.RemoteConfig;

@QualifierMetadata
@DaggerGenerated
public final class LocationPickerSettingsActivityMembersInjector implements MembersInjector<LocationPickerSettingsActivity> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<LocationSearch> placeFinderProvider;

  /**
   * Private, so instances come only from create().
   */
  private LocationPickerSettingsActivityMembersInjector(Provider<RemoteConfig> remoteConfigProvider,
      Provider<LocationSearch> placeFinderProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.placeFinderProvider = placeFinderProvider;
  }

  public static MembersInjector<LocationPickerSettingsActivity> create(
      Provider<RemoteConfig> remoteConfigProvider, Provider<LocationSearch> placeFinderProvider) {
    return new LocationPickerSettingsActivityMembersInjector(remoteConfigProvider, placeFinderProvider);
  }

  @Override
  public void injectMembers(LocationPickerSettingsActivity instance) {
    BaseSettingsActivityMembersInjector.injectRemoteConfig(instance, remoteConfigProvider.get());
    injectPlaceFinder(instance, placeFinderProvider.get());
  }

  /**
   * Static and public, so it can be called without an injector instance; the value is assigned as
   * given, with no null check.
   */
  @InjectedFieldSignature("org.lansaza.app.LocationPickerSettingsActivity.placeFinder")
  public static void injectPlaceFinder(LocationPickerSettingsActivity instance,
      LocationSearch placeFinder) {
    instance.placeFinder = placeFinder;
  }
}
