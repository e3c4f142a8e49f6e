package org.lansaza.lib.editor.settings

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import qualifiers.ApplicationQualifier
import http.HttpClientQualifier
import di.AppScopeComponent

@Module
@InstallIn(AppScopeComponent::class)
object PresetEditorSettingsModule {

    /**
     * Every injection builds a new instance. All instances share the one DataStore held in the
     * companion.
     */
    @Provides
    @HttpClientQualifier
    fun provideSettings(
        @ApplicationQualifier
        context: Context,
    ) = PresetEditorSettings(context)
}
