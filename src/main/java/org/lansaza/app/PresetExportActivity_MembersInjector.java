/*
 * Injects the auth manager and auth backend fields of a PresetExportActivity from two providers
 * stored at construction. Each injectMembers call reads a fresh value from both providers and
 * assigns them through the static setters. Unlike the settings activities, no remote config or
 * other base-class field is set here.
 */
package org.lansaza.app;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import org.lansaza.feature.auth.AuthBackend;
import org.lansaza.feature.auth.AuthManager;

@DaggerGenerated
@QualifierMetadata
public final class PresetExportActivity_MembersInjector implements MembersInjector<PresetExportActivity> {
    private final Provider<AuthManager> authManagerProvider;

    private final Provider<AuthBackend> authBackendProvider;

    private PresetExportActivity_MembersInjector(Provider<AuthManager> authManagerProvider, Provider<AuthBackend> authBackendProvider) {
        this.authManagerProvider = authManagerProvider;
        this.authBackendProvider = authBackendProvider;
    }

    @Override
    public void injectMembers(PresetExportActivity instance) {
        // The auth manager is assigned before the auth backend, in the same order as the providers
        // are read.
        injectAuthManager(instance, authManagerProvider.get());
        injectAuthBackend(instance, authBackendProvider.get());
    }

    /**
     * This is the only way to build an injector, because the constructor is private. The providers
     * are held unresolved until injection.
     */
    public static MembersInjector<PresetExportActivity> create(Provider<AuthManager> authManagerProvider,
            Provider<AuthBackend> authBackendProvider) {
        return new PresetExportActivity_MembersInjector(authManagerProvider, authBackendProvider);
    }

    @InjectedFieldSignature("org.lansaza.app.PresetExportActivity.authManager")
    public static void injectAuthManager(PresetExportActivity instance, AuthManager authManager) {
        instance.authManager = authManager;
    }

    /**
     * Like injectAuthManager, this can be called directly with a ready value and does no null
     * check.
     */
    @InjectedFieldSignature("org.lansaza.app.PresetExportActivity.authBackend")
    public static void injectAuthBackend(PresetExportActivity instance, AuthBackend authBackend) {
        instance.authBackend = authBackend;
    }
}
