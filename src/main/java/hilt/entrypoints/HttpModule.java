/*
 * Records the HTTP module, spelled HTTPModule in the string, against SingletonComponent; the class
 * is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.http.HTTPModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class HttpModule {
}
