/*
 * Hilt entry point in AppScopeComponent that lets code outside injection obtain the RemoteConfig
 * instance.
 */
package org.lansaza.lib.remoteconfig;

import components.AppScopeComponent;
import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;

import org.jetbrains.annotations.NotNull;

@EntryPoint
@InstallIn(AppScopeComponent.class)
public interface RemoteConfigComponent {

    @NotNull
    RemoteConfig getRemoteConfig();

}
