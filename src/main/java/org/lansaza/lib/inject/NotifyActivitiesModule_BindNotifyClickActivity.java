/*
 * Declares the subcomponent and factory interfaces for NotifyClickActivity. DaggerAppComponent
 * implements them and keys the factory by NotifyClickActivity.class.
 */
package org.lansaza.lib.inject;

import c.a.b_2;

import org.lansaza.lib.notify.NotifyClickActivity;

public abstract class NotifyActivitiesModule_BindNotifyClickActivity {
  private NotifyActivitiesModule_BindNotifyClickActivity() {}

  public interface NotifyClickActivitySubcomponent extends b_2<NotifyClickActivity> {
    interface Factory extends b_2.b_3<NotifyClickActivity> {}
  }
}
