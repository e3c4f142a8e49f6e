/*
 * Supplies the KEditorConfig. get() fetches a Context from contextProvider and passes it with
 * module to provideKEditorConfig. That method asks EditorModule.provideEditorConfig for the
 * config, hands it to f_2.a with a non-null message, and returns it.
 */
package org.lansaza.lib.inject;

import android.content.Context;

import c.b.c_2;
import c.b.f_2;

import e.a.a_2;

import org.lansaza.lib.KEditorConfig;

public final class EditorModule_ProvideKEditorConfigFactory implements c_2<KEditorConfig> {
  private final EditorModule module;

  private final a_2<Context> contextProvider;

  public EditorModule_ProvideKEditorConfigFactory(EditorModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static EditorModule_ProvideKEditorConfigFactory create(EditorModule module,
      a_2<Context> contextProvider) {
    return new EditorModule_ProvideKEditorConfigFactory(module, contextProvider);
  }

  public static KEditorConfig provideKEditorConfig(EditorModule instance, Context context) {
    KEditorConfig config = instance.provideEditorConfig(context);
    f_2.a(config, "Cannot return null from a non-@Nullable @Provides method");
    return config;
  }

  @Override
  public KEditorConfig get() {
    // The context is fetched again on every get(). In DaggerAppComponent, that provider is the one
    // built from AppModule.
    return provideKEditorConfig(module, contextProvider.get());
  }
}
