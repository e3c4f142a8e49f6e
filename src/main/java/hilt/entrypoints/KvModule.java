/*
 * Names the kvdb package's KVModule under SingletonComponent; the class has no members.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.kvdb.KVModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class KvModule {
}
