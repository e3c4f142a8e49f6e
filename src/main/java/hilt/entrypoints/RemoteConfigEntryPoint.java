/*
 * Names the remote-config entry point under SingletonComponent; the class carries only the
 * annotation.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.lib.remoteconfig.RemoteConfigEntryPoint",
        components = "dagger.hilt.components.SingletonComponent"
)
public class RemoteConfigEntryPoint {
}
