/*
 * Pairs Hilt's FragmentGetContextFix wrapper module with SingletonComponent through
 * @HiltModuleInfo; the class has no members.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class FragmentGetContextFixModule {
}
