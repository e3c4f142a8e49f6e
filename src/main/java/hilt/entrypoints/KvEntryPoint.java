/*
 * Names the kvdb package's KVEntryPoint under SingletonComponent; the class has no members.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.kvdb.KVEntryPoint",
        components = "dagger.hilt.components.SingletonComponent"
)
public class KvEntryPoint {
}
