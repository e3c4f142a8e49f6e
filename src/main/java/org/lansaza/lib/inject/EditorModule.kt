/*
 * Provides KEditorConfig through getInstance on the Context tagged with AppContext.
 */
package org.lansaza.lib.inject

import android.content.Context
import org.lansaza.lib.KEditorConfig

class EditorModule {

    fun provideEditorConfig(@AppContext context: Context): KEditorConfig =
            KEditorConfig.getInstance(context)
}
