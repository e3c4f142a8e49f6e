/*
 * Fills the dependency fields of an AdvancedSettingsActivity for Dagger from three providers that
 * are kept from construction. injectMembers reads one value from each provider on every call. It
 * passes the remote config to the base settings class's setter, then the auth manager and the auth
 * backend to the static setters below. Those setters can also be called on their own with values
 * already in hand.
 */
package org.lansaza.app;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import org.lansaza.feature.auth.AuthBackend;
import org.lansaza.feature.auth.AuthManager;
import org.lansaza.lib.remoteconfig.RemoteConfig;

@DaggerGenerated
@QualifierMetadata
public final class AdvancedSettingsActivity_MembersInjector implements MembersInjector<AdvancedSettingsActivity> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<AuthBackend> authBackendProvider;

  private AdvancedSettingsActivity_MembersInjector(Provider<RemoteConfig> remoteConfigProvider,
      Provider<AuthManager> authManagerProvider, Provider<AuthBackend> authBackendProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.authManagerProvider = authManagerProvider;
    this.authBackendProvider = authBackendProvider;
  }

  /**
   * The constructor is private, so this is the only way to build an injector. The providers are
   * stored unresolved, so nothing is fetched until injectMembers runs.
   */
  public static MembersInjector<AdvancedSettingsActivity> create(Provider<RemoteConfig> remoteConfigProvider,
      Provider<AuthManager> authManagerProvider, Provider<AuthBackend> authBackendProvider) {
    return new AdvancedSettingsActivity_MembersInjector(remoteConfigProvider, authManagerProvider, authBackendProvider);
  }

  @Override
  public void injectMembers(AdvancedSettingsActivity instance) {
    // The remote config field belongs to the base settings class, so its setter is in that class's
    // injector rather than here.
    BaseSettingsActivity_MembersInjector.setRemoteConfig(instance, remoteConfigProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectAuthBackend(instance, authBackendProvider.get());
  }

  @InjectedFieldSignature("org.lansaza.app.AdvancedSettingsActivity.authManager")
  public static void injectAuthManager(AdvancedSettingsActivity instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  @InjectedFieldSignature("org.lansaza.app.AdvancedSettingsActivity.authBackend")
  public static void injectAuthBackend(AdvancedSettingsActivity instance, AuthBackend authBackend) {
    instance.authBackend = authBackend;
  }
}
