/*
 * Fills a PresetExportActivity's authManager and authBackend fields from a SignInClient provider
 * and an AuthBackend provider. Instances come only from the static create() factory. Each
 * injectMembers() call asks both providers for a value, setting authManager before authBackend.
 */
package org.lansaza.app;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import org.lansaza.feature.auth.AuthBackend;
import org.lansaza.feature.auth.SignInClient;

@QualifierMetadata
@DaggerGenerated
public final class PresetExportActivityMembersInjector implements MembersInjector<PresetExportActivity> {
  private final Provider<SignInClient> authManagerProvider;

  private final Provider<AuthBackend> authBackendProvider;

  /**
   * Keeps the providers, not their values; nothing is fetched until injectMembers() runs.
   */
  private PresetExportActivityMembersInjector(Provider<SignInClient> authManagerProvider,
      Provider<AuthBackend> authBackendProvider) {
    this.authManagerProvider = authManagerProvider;
    this.authBackendProvider = authBackendProvider;
  }

  public static MembersInjector<PresetExportActivity> create(
      Provider<SignInClient> authManagerProvider, Provider<AuthBackend> authBackendProvider) {
    return new PresetExportActivityMembersInjector(authManagerProvider, authBackendProvider);
  }

  @Override
  public void injectMembers(PresetExportActivity instance) {
    // get() is called here on each injection, so repeated injections receive whatever each
    // provider returns at that moment.
    injectAuthManager(instance, authManagerProvider.get());
    injectAuthBackend(instance, authBackendProvider.get());
  }

  /**
   * Writes the field directly; callers can use this static method alone to set only the backend.
   */
  @InjectedFieldSignature("org.lansaza.app.PresetExportActivity.authBackend")
  public static void injectAuthBackend(PresetExportActivity instance, AuthBackend authBackend) {
    instance.authBackend = authBackend;
  }

  @InjectedFieldSignature("org.lansaza.app.PresetExportActivity.authManager")
  public static void injectAuthManager(PresetExportActivity instance, SignInClient authManager) {
    instance.authManager = authManager;
  }
}
