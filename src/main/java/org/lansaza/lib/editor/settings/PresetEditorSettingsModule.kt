/*
 * A Hilt module that makes PresetEditorSettings, built from the application context, injectable in
 * the singleton component.
 */
package org.lansaza.lib.editor.settings

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object PresetEditorSettingsModule {

    /**
     * Without a scope annotation, every injection gets a new instance, but all of them share the
     * DataStore.
     */
    @Provides
    fun provideSettings(
        @ApplicationContext
        context: Context,
    ) = PresetEditorSettings(context)
}
