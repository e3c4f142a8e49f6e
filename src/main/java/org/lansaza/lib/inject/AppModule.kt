/*
 * Supplies the KApp instance itself as the Context tagged with AppContext.
 */
package org.lansaza.lib.inject

import android.content.Context
import org.lansaza.lib.KApp

class AppModule {

    @AppContext
    fun provideAppContext(app: KApp): Context = app
}
