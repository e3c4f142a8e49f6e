/*
 * Dagger members injector for KustomIntroPage: injectMembers changes nothing, and the static
 * injectEditorConfig writes the given KEditorConfig straight into the page's editorConfig field.
 */
package org.lansaza.lib.intro;

import dagger.MembersInjector;

import org.lansaza.lib.KEditorConfig;

public final class KustomIntroPage_MembersInjector implements MembersInjector<KustomIntroPage> {
  @Override
  public void injectMembers(KustomIntroPage instance) {
    // The editor config is set through injectEditorConfig
  }

  public static void injectEditorConfig(KustomIntroPage instance, KEditorConfig editorConfig) {
    instance.editorConfig = editorConfig;
  }
}
