/*
 * Names the editor activity's generated injector as an ActivityComponent entry point; the class
 * has no members.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.lib.editor.EditorActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class EditorActivityEntryPoint {
}
