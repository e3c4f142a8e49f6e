/*
 * Supplies the NotifyPresenter. get() fetches a Context from contextProvider and passes it with
 * module to provideNotifyPresenter. That method asks NotifyModule for the presenter, hands it to
 * f_2.a with a non-null message, and returns it.
 */
package org.lansaza.lib.inject;

import android.content.Context;

import c.b.c_2;
import c.b.f_2;

import e.a.a_2;

import org.lansaza.lib.notify.NotifyPresenter;

public final class NotifyModule_ProvideNotifyPresenterFactory implements c_2<NotifyPresenter> {
  private final NotifyModule module;

  private final a_2<Context> contextProvider;

  public NotifyModule_ProvideNotifyPresenterFactory(NotifyModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static NotifyModule_ProvideNotifyPresenterFactory create(NotifyModule module,
      a_2<Context> contextProvider) {
    return new NotifyModule_ProvideNotifyPresenterFactory(module, contextProvider);
  }

  public static NotifyPresenter provideNotifyPresenter(NotifyModule instance, Context context) {
    NotifyPresenter presenter = instance.provideNotifyPresenter(context);
    f_2.a(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }

  @Override
  public NotifyPresenter get() {
    // DaggerAppComponent wraps this factory with c.b.b_2.a. Injection for both NotifyClickActivity
    // and WpGLService reads through that wrapped provider.
    return provideNotifyPresenter(module, contextProvider.get());
  }
}
