/*
 * Builds the app's object graph. Builder takes the KApp and creates the three modules, and
 * initialize then wires providers from the KApp to a Context, and from that Context to a
 * NotifyPresenter and a KEditorConfig. inject(KApp) passes the app to d_2.a together with an
 * injector. That injector is built from a map of subcomponent factory providers keyed by class.
 * Each factory makes a subcomponent that sets fields on its target: NotifyClickActivity and
 * WpGLService receive the presenter, and WpKustomIntro receives the editor config.
 */
package org.lansaza.lib.inject;

import android.content.Context;

import c.a.b_2;
import c.a.d_2;
import c.a.f_2;
import c.b.e_2;

import e.a.a_2;

import java.util.Collections;
import java.util.Map;

import org.lansaza.lib.KApp;
import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.inject.EnvModule_BindWpKustomIntro.WpKustomIntroSubcomponent;
import org.lansaza.lib.inject.EnvModule_BindWpService.WpGLServiceSubcomponent;
import org.lansaza.lib.inject.NotifyActivitiesModule_BindNotifyClickActivity.NotifyClickActivitySubcomponent;
import org.lansaza.lib.intro.KustomIntroPage_MembersInjector;
import org.lansaza.lib.intro.WpKustomIntro;
import org.lansaza.lib.notify.NotifyClickActivity;
import org.lansaza.lib.notify.NotifyClickActivity_MembersInjector;
import org.lansaza.lib.notify.NotifyPresenter;
import org.lansaza.wallpaper.WpGLService;
import org.lansaza.wallpaper.WpGLService_MembersInjector;

public final class DaggerAppComponent implements AppComponent {
  private a_2<KEditorConfig> kEditorConfigProvider;

  private a_2<KApp> kAppProvider;

  private a_2<Context> contextProvider;

  private a_2<NotifyPresenter> notifyPresenterProvider;

  private a_2<NotifyClickActivitySubcomponent.Factory> notifyClickActivitySubcomponentFactoryProvider;

  private a_2<WpGLServiceSubcomponent.Factory> wpGLServiceSubcomponentFactoryProvider;

  private a_2<WpKustomIntroSubcomponent.Factory> wpKustomIntroSubcomponentFactoryProvider;

  /**
   * A new map is built on each call. The 3 passed to e_2.a matches the three entries added.
   */
  private Map<Class<?>, a_2<b_2.b_3<?>>> subcomponentMap() {
    e_2 mapBuilder = e_2.a(3);
    mapBuilder.a(NotifyClickActivity.class, notifyClickActivitySubcomponentFactoryProvider);
    mapBuilder.a(WpGLService.class, wpGLServiceSubcomponentFactoryProvider);
    mapBuilder.a(WpKustomIntro.class, wpKustomIntroSubcomponentFactoryProvider);
    return mapBuilder.a();
  }

  private DaggerAppComponent(AppModule appModuleParam, EditorModule editorModuleParam,
      NotifyModule notifyModuleParam, KApp applicationParam) {

    initialize(appModuleParam, editorModuleParam, notifyModuleParam, applicationParam);
  }

  /**
   * The second argument is an empty map, so only the class-keyed subcomponent entries are
   * supplied.
   */
  private c.a.e_2<Object> injectorMap() {
    return f_2.a(subcomponentMap(), Collections.emptyMap());
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Each injection gets a freshly built injector, because injectorMap makes a new map on every
   * call.
   */
  private KApp injectKApp(KApp instance) {
    d_2.a(instance, injectorMap());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final EditorModule editorModuleParam,
      final NotifyModule notifyModuleParam, final KApp applicationParam) {
    // The three factory providers hold no state and return a new factory object on every get().
    this.notifyClickActivitySubcomponentFactoryProvider =
        new a_2<NotifyClickActivitySubcomponent.Factory>() {
      @Override
      public NotifyClickActivitySubcomponent.Factory get() {
        return new NotifyClickActivitySubcomponentFactory();
      }
    };
    this.wpGLServiceSubcomponentFactoryProvider =
        new a_2<WpGLServiceSubcomponent.Factory>() {
      @Override
      public WpGLServiceSubcomponent.Factory get() {
        return new WpGLServiceSubcomponentFactory();
      }
    };
    this.wpKustomIntroSubcomponentFactoryProvider =
        new a_2<WpKustomIntroSubcomponent.Factory>() {
      @Override
      public WpKustomIntroSubcomponent.Factory get() {
        return new WpKustomIntroSubcomponentFactory();
      }
    };
    // Order matters: contextProvider needs kAppProvider, and the presenter and config providers
    // both take contextProvider. Each provider must therefore be assigned before it is passed on.
    this.kAppProvider = c.b.d_2.a(applicationParam);
    this.contextProvider = c.b.b_2.a(AppModule_ProvideApplicationFactory.create(appModuleParam, kAppProvider));
    this.notifyPresenterProvider = c.b.b_2.a(NotifyModule_ProvideNotifyPresenterFactory.create(notifyModuleParam, contextProvider));
    this.kEditorConfigProvider = c.b.b_2.a(EditorModule_ProvideKEditorConfigFactory.create(editorModuleParam, contextProvider));
  }

  @Override
  public void inject(KApp app) {
    injectKApp(app);
  }

  private static final class Builder extends AppComponent.Builder {
    private KApp app;

    @Override
    public void app(KApp app) {
      c.b.f_2.a(app);
      this.app = app;
    }

    @Override
    public AppComponent build() {
      c.b.f_2.a(app, KApp.class);
      // Each build creates new AppModule, EditorModule and NotifyModule instances; only the KApp
      // comes from outside.
      return new DaggerAppComponent(new AppModule(), new EditorModule(), new NotifyModule(), app);
    }
  }

  /**
   * The factories are inner classes, so the subcomponents they create can read the outer
   * component's providers.
   */
  private final class NotifyClickActivitySubcomponentFactory implements NotifyClickActivitySubcomponent.Factory {
    @Override
    public NotifyClickActivitySubcomponent a(NotifyClickActivity activity) {
      c.b.f_2.a(activity);
      return new NotifyClickActivitySubcomponentImpl(activity);
    }
  }

  private final class WpGLServiceSubcomponentFactory implements WpGLServiceSubcomponent.Factory {
    @Override
    public WpGLServiceSubcomponent a(WpGLService service) {
      c.b.f_2.a(service);
      return new WpGLServiceSubcomponentImpl(service);
    }
  }

  private final class WpKustomIntroSubcomponentFactory implements WpKustomIntroSubcomponent.Factory {
    @Override
    public WpKustomIntroSubcomponent a(WpKustomIntro intro) {
      c.b.f_2.a(intro);
      return new WpKustomIntroSubcomponentImpl(intro);
    }
  }

  private final class NotifyClickActivitySubcomponentImpl implements NotifyClickActivitySubcomponent {
    /**
     * The activity argument is not stored; a(activity) injects whichever instance it is given.
     */
    private NotifyClickActivitySubcomponentImpl(NotifyClickActivity notifyClickActivity) {

    }

    private NotifyClickActivity injectNotifyClickActivity(NotifyClickActivity instance) {
      // The presenter is read through the component's provider at injection time, which works only
      // because initialize has already assigned it.
      NotifyClickActivity_MembersInjector.injectNotifyPresenter(instance, notifyPresenterProvider.get());
      return instance;
    }

    @Override
    public void a(NotifyClickActivity activity) {
      injectNotifyClickActivity(activity);
    }
  }

  private final class WpGLServiceSubcomponentImpl implements WpGLServiceSubcomponent {
    private WpGLServiceSubcomponentImpl(WpGLService wpGLService) {

    }

    private WpGLService injectWpGLService(WpGLService instance) {
      WpGLService_MembersInjector.injectNotifyPresenter(instance, notifyPresenterProvider.get());
      return instance;
    }

    @Override
    public void a(WpGLService service) {
      injectWpGLService(service);
    }
  }

  private final class WpKustomIntroSubcomponentImpl implements WpKustomIntroSubcomponent {
    private WpKustomIntroSubcomponentImpl(WpKustomIntro wpKustomIntro) {

    }

    private WpKustomIntro injectWpKustomIntro(WpKustomIntro instance) {
      // WpKustomIntro is injected through KustomIntroPage_MembersInjector, so the config goes into
      // the field that injector sets.
      KustomIntroPage_MembersInjector.injectEditorConfig(instance, kEditorConfigProvider.get());
      return instance;
    }

    @Override
    public void a(WpKustomIntro intro) {
      injectWpKustomIntro(intro);
    }
  }
}
