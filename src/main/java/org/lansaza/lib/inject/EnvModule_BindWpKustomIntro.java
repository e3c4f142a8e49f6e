/*
 * Holds only the nested subcomponent and factory interfaces for WpKustomIntro; the private
 * constructor stops instantiation.
 */
package org.lansaza.lib.inject;

import c.a.b_2;

import org.lansaza.lib.intro.WpKustomIntro;

public abstract class EnvModule_BindWpKustomIntro {
  private EnvModule_BindWpKustomIntro() {}

  public interface WpKustomIntroSubcomponent extends b_2<WpKustomIntro> {
    interface Factory extends b_2.b_3<WpKustomIntro> {}
  }
}
