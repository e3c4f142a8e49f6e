package org.lansaza.feature.fitness

import android.content.Context
import booster.BoosterConfig
import booster.BoosterFitnessClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import inject.Singleton
import org.lansaza.lib.preset.validation.PermissionRequirement
import qualifiers.InjectedContext
import singletons.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object FitnessModule {

    /**
     * All three conditions must hold.
     */
    private fun isFitnessAvailable(ctx: Context): Boolean {
        val config = BoosterConfig
        return config.isInstalled(ctx) && config.hasCapability(ctx, "fitness") &&
                BoosterFitnessClient.isAvailable(ctx)
    }

    @Provides
    @Singleton
    fun provideFitnessProvider(@InjectedContext context: Context): FitnessProvider {
        // Checked once, when the singleton is created; this choice of provider holds for the
        // singleton's lifetime.
        return if (BoosterConfig.isInstalled(context)) {
            // The registered check tests install state, the fitness capability and client
            // availability again each time it runs.
            PermissionRequirement.registerFitnessCheck {
                isFitnessAvailable(it)
            }
            BoosterFitnessClient(context)
        } else {
            EmptyFitnessProvider(context)
        }
    }

}
