/*
 * Provides the AppComponent graph with an IconPackPickerSettings built by
 * IconPackPickerSettings.create from the app context, bound under the ValueReader annotation.
 */
package app.iconpack

import android.content.Context
import component.AppComponent
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import org.lansaza.lib.iconpicker.pack.data.IconPackPickerSettings
import qualifier.AppContext
import scope.ValueReader

@Module
@InstallIn(AppComponent::class)
object IconPackModule {

    @Provides
    @ValueReader
    fun provideIconPack(@AppContext context: Context): IconPackPickerSettings {
        return IconPackPickerSettings.create(context)
    }
}
