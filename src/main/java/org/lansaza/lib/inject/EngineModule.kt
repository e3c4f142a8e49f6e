/*
 * Provides KConfig through getInstance on the Context tagged with AppContext.
 */
package org.lansaza.lib.inject

import android.content.Context
import org.lansaza.lib.KConfig

class EngineModule {

    fun provideConfig(@AppContext context: Context): KConfig =
            KConfig.getInstance(context)
}
