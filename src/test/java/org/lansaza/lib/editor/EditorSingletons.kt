package org.lansaza.lib.editor

/**
 * Test helper: the editor's preset manager and context are process-wide singletons that keep the
 * first Application they saw; Robolectric makes a new one per test, so a test that opens the
 * editor drops them first and the next getInstance builds them on its own Application.
 */
fun resetEditorSingletons() {
    for (type in listOf(EditorPresetManager::class.java, EditorContext::class.java)) {
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}
