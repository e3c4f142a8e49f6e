/*
 * Declares WpGLService's subcomponent type and its nested factory type; DaggerAppComponent
 * implements both.
 */
package org.lansaza.lib.inject;

import c.a.b_2;

import org.lansaza.wallpaper.WpGLService;

public abstract class EnvModule_BindWpService {
  private EnvModule_BindWpService() {}

  public interface WpGLServiceSubcomponent extends b_2<WpGLService> {
    interface Factory extends b_2.b_3<WpGLService> {}
  }
}
