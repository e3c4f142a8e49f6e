/*
 * Supplies the application Context. get() fetches the KApp from applicationProvider and passes it
 * with module to provideApplication. That method asks AppModule.provideAppContext for the context,
 * hands it to f_2.a together with a message about non-null @Provides results, and then returns it.
 */
package org.lansaza.lib.inject;

import android.content.Context;

import c.b.c_2;
import c.b.f_2;

import e.a.a_2;

import org.lansaza.lib.KApp;

public final class AppModule_ProvideApplicationFactory implements c_2<Context> {
  private final AppModule module;

  private final a_2<KApp> applicationProvider;

  public AppModule_ProvideApplicationFactory(AppModule module,
      a_2<KApp> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static AppModule_ProvideApplicationFactory create(AppModule module,
      a_2<KApp> applicationProvider) {
    return new AppModule_ProvideApplicationFactory(module, applicationProvider);
  }

  /**
   * Being static, this lets a caller that holds a module and a KApp get the context without making
   * a factory.
   */
  public static Context provideApplication(AppModule instance, KApp application) {
    Context context = instance.provideAppContext(application);
    f_2.a(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }

  @Override
  public Context get() {
    return provideApplication(module, applicationProvider.get());
  }
}
