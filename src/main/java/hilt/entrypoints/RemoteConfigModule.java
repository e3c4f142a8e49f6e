/*
 * Records the remote-config module against SingletonComponent; the class itself is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.remoteconfig.RemoteConfigModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class RemoteConfigModule {
}
