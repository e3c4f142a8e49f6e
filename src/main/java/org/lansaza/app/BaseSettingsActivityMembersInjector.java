/*
 * Fills the remoteConfig field of BaseSettingsActivity. create wraps a RemoteConfig provider, and
 * each call to a gets a value from it and passes that value to injectRemoteConfig.
 */
package org.lansaza.app;

import dagger.g_2;
import dagger.internal.e_2;
import dagger.internal.k_2;
import dagger.internal.w_2;
import dagger.internal.z_2;

import org.lansaza.lib.remoteconfig.RemoteConfig;

@e_2
@z_2
public final class BaseSettingsActivityMembersInjector implements g_2<BaseSettingsActivity> {
    private final w_2<RemoteConfig> remoteConfigProvider;

    private BaseSettingsActivityMembersInjector(w_2<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static g_2<BaseSettingsActivity> create(w_2<RemoteConfig> remoteConfigProvider) {
        return new BaseSettingsActivityMembersInjector(remoteConfigProvider);
    }

    @Override
    public void a(BaseSettingsActivity instance) {
        // get() runs on every call to a, not once in create, so each injection takes whatever the
        // provider returns at that moment.
        injectRemoteConfig(instance, remoteConfigProvider.get());
    }


    @k_2("org.lansaza.app.BaseSettingsActivity.remoteConfig")
    public static void injectRemoteConfig(BaseSettingsActivity instance, RemoteConfig remoteConfig) {
        // The field is assigned exactly as given, with no null check and no copy.
        instance.remoteConfig = remoteConfig;
    }
}
