/*
 * Dagger factory for RemoteConfig: get reads the application Context from the stored provider and
 * passes it to the static provideRemoteConfig, which delegates to RemoteConfigModule.INSTANCE and
 * passes the result through Preconditions.f. The constructor is private, so instances come only
 * from create.
 */
package org.lansaza.lib.remoteconfig;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RemoteConfigModule_ProvideFactory implements Factory<RemoteConfig> {
  private final Provider<Context> contextProvider;

  private RemoteConfigModule_ProvideFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteConfig get() {
    return provideRemoteConfig(contextProvider.get());
  }

  public static RemoteConfigModule_ProvideFactory create(Provider<Context> contextProvider) {
    return new RemoteConfigModule_ProvideFactory(contextProvider);
  }

  public static RemoteConfig provideRemoteConfig(Context context) {
    return Preconditions.f(RemoteConfigModule.INSTANCE.provideRemoteConfig(context));
  }
}
