/*
 * Supplies the KConfig. get() passes module and a Context from contextProvider to provideKConfig.
 * That method calls EngineModule.provideConfig, hands the result to f_2.a with a non-null message,
 * and returns it.
 */
package org.lansaza.lib.inject;

import android.content.Context;

import c.b.c_2;
import c.b.f_2;

import e.a.a_2;

import org.lansaza.lib.KConfig;

public final class EngineModule_ProvideKConfigFactory implements c_2<KConfig> {
  private final EngineModule module;

  private final a_2<Context> contextProvider;

  public EngineModule_ProvideKConfigFactory(EngineModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static EngineModule_ProvideKConfigFactory create(EngineModule module,
      a_2<Context> contextProvider) {
    return new EngineModule_ProvideKConfigFactory(module, contextProvider);
  }

  /**
   * Being static, this lets a caller that holds a module and a Context get the config without
   * making a factory.
   */
  public static KConfig provideKConfig(EngineModule instance, Context context) {
    KConfig config = instance.provideConfig(context);
    f_2.a(config, "Cannot return null from a non-@Nullable @Provides method");
    return config;
  }

  @Override
  public KConfig get() {
    return provideKConfig(module, contextProvider.get());
  }
}
