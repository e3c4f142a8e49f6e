/*
 * Creates a new NotifyPresenter on each call from the AppContext-tagged Context, and marks the
 * method for API 23 through TargetApi.
 */
package org.lansaza.lib.inject

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import org.lansaza.lib.notify.NotifyPresenter

class NotifyModule {

    @TargetApi(Build.VERSION_CODES.M)
    fun provideNotifyPresenter(@AppContext context: Context) =
            NotifyPresenter(context)

}
