/*
 * Gives a NotifyClickActivity its NotifyPresenter by assigning the activity's notifyPresenter
 * field directly.
 */
package org.lansaza.lib.notify;

import c.b_2;

public final class NotifyClickActivity_MembersInjector
		implements b_2<NotifyClickActivity> {

	public static void injectNotifyPresenter(NotifyClickActivity activity, NotifyPresenter notifyPresenter) {
		activity.notifyPresenter = notifyPresenter;
	}
}
