/*
 * Dagger members injector for ValidationActivity. It holds a FitnessClient provider and, on each
 * injectMembers call, fetches a client from it and assigns it to the activity's fitnessClient
 * field.
 */
package org.lansaza.app;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.e_2;
import dagger.internal.z_2;

import org.lansaza.feature.fitness.FitnessClient;

@e_2
@z_2
public final class ValidationActivityMembersInjector implements MembersInjector<ValidationActivity> {
    /**
     * Asked for a client each time injectMembers runs.
     */
    private final Provider<FitnessClient> fitnessClientProvider;

    private ValidationActivityMembersInjector(Provider<FitnessClient> provider) {
        fitnessClientProvider = provider;
    }

    /**
     * Static factory, the only way to build an instance since the constructor is private.
     */
    public static MembersInjector<ValidationActivity> create(Provider<FitnessClient> fitnessClient) {
        return new ValidationActivityMembersInjector(fitnessClient);
    }

    @InjectedFieldSignature("org.lansaza.app.ValidationActivity.fitnessClient")
    public static void injectFitnessClient(ValidationActivity instance, FitnessClient fitnessClient) {
        instance.fitnessClient = fitnessClient;
    }

    @Override
    public void injectMembers(ValidationActivity instance) {
        // Gets a fresh value from the provider on every call and assigns it.
        injectFitnessClient(instance, fitnessClientProvider.get());
    }
}
