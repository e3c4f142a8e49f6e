/*
 * Chooses the app-wide FitnessProvider once: the Booster client when Booster is installed,
 * otherwise the empty fallback.
 */
package org.lansaza.feature.fitness

import android.content.Context
import booster.BoosterChecker
import booster.BoosterFitnessClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import javax.inject.Singleton
import org.lansaza.lib.preset.validation.PermissionRequirement
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object FitnessModule {

    private fun isFitnessAvailable(ctx: Context): Boolean {
        return BoosterChecker.isInstalled(ctx) && BoosterChecker.hasFeature(ctx, "fitness") &&
                BoosterFitnessClient.isAvailable(ctx)
    }

    @Provides
    @Singleton
    fun provideFitnessProvider(@ApplicationContext context: Context): FitnessProvider {
        return if (BoosterChecker.isInstalled(context)) {
            // Setting this global check is a side effect of providing. Installation alone picks
            // the Booster client, but the check also requires the fitness feature and client
            // availability.
            PermissionRequirement.check = {
                isFitnessAvailable(it)
            }
            BoosterFitnessClient(context)
        } else {
            EmptyFitnessProvider(context)
        }
    }

}
