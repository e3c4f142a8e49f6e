/*
 * Fills a FitnessService's fitnessClient field from a provider. create wraps the provider, and
 * each call to a takes a value from the provider and passes it to the static injectFitnessClient.
 */
package org.lansaza.lib.services;

import dagger.g_2;
import dagger.internal.k_2;
import dagger.internal.w_2;
import dagger.internal.z_2;

import org.lansaza.feature.fitness.FitnessProvider;

@dagger.internal.e_2
@z_2
public final class FitnessServiceMembersInjector implements g_2<FitnessService> {
    private final w_2<FitnessProvider> fitnessClientProvider;

    private FitnessServiceMembersInjector(w_2<FitnessProvider> fitnessClientProvider) {
        this.fitnessClientProvider = fitnessClientProvider;
    }

    public static g_2<FitnessService> create(w_2<FitnessProvider> fitnessClientProvider) {
        return new FitnessServiceMembersInjector(fitnessClientProvider);
    }

    @Override
    public void a(FitnessService instance) {
        injectFitnessClient(instance, this.fitnessClientProvider.get());
    }

    @k_2("org.lansaza.lib.services.FitnessService.fitnessClient")
    public static void injectFitnessClient(FitnessService instance, FitnessProvider fitnessClient) {
        // The field is assigned directly, so it must be accessible from this package.
        instance.fitnessClient = fitnessClient;
    }
}
