/*
 * Assigns a given NotifyPresenter directly into a WpGLService instance's field through one static
 * method.
 */
package org.lansaza.wallpaper;

import c.b_2;

import org.lansaza.lib.notify.NotifyPresenter;

public final class WpGLService_MembersInjector implements b_2<WpGLService> {
    public static void injectNotifyPresenter(WpGLService instance, NotifyPresenter notifyPresenter) {
        // Overwrites any earlier presenter, and a null argument is stored unchanged.
        instance.notifyPresenter = notifyPresenter;
    }
}
