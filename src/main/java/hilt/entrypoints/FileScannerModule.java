/*
 * Records the file-scanner module against ActivityComponent; the class itself is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.storage.FileScannerModule",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class FileScannerModule {
}
