/*
 * Supplies an OkHttpClient for dependency injection: each get() reads the application Context from
 * the injected provider and passes it to HttpModule's provider method to obtain the client. The
 * private constructor leaves create() as the only way to obtain a factory.
 */
package org.lansaza.http;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private OkHttpClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(contextProvider.get());
  }

  public static OkHttpClientFactory create(Provider<Context> contextProvider) {
    return new OkHttpClientFactory(contextProvider);
  }

  public static OkHttpClient provideOkHttpClient(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so injection sites never receive
    // a null client.
    return Preconditions.checkNotNullFromProvides(HttpModule.INSTANCE.provideOkHttpClient(context));
  }
}
