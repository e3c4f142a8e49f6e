/*
 * Fills EditorActivity's injected field: the injector holds one RemoteConfig provider, and each
 * injectMembers call takes a value from it and stores it in the activity's remoteConfig field. The
 * static setter lets a given value be written without a provider.
 */
package org.lansaza.lib.editor;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import org.lansaza.lib.remoteconfig.RemoteConfig;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EditorActivityMembersInjector implements MembersInjector<EditorActivity> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private EditorActivityMembersInjector(Provider<RemoteConfig> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static MembersInjector<EditorActivity> create(
      Provider<RemoteConfig> remoteConfigProvider) {
    return new EditorActivityMembersInjector(remoteConfigProvider);
  }

  @Override
  public void injectMembers(EditorActivity instance) {
    injectRemoteConfig(instance, remoteConfigProvider.get());
  }

  @InjectedFieldSignature("org.lansaza.lib.editor.EditorActivity.remoteConfig")
  public static void injectRemoteConfig(EditorActivity instance, RemoteConfig remoteConfig) {
    // Direct package-private field access works because this class shares the activity's package.
    instance.remoteConfig = remoteConfig;
  }
}
