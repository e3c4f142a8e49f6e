/*
 * Dagger members injector for WpKustomIntro; injectMembers leaves the instance untouched.
 */
package org.lansaza.lib.intro;

import dagger.MembersInjector;

public final class WpKustomIntro_MembersInjector implements MembersInjector<WpKustomIntro> {
  @Override
  public void injectMembers(WpKustomIntro instance) {
    // Nothing to inject
  }
}
