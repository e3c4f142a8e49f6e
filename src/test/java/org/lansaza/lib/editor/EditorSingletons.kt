package org.lansaza.lib.editor

/**
 * Test helper: the editor's preset manager and context are process-wide singletons that keep the
 * first Application they saw; Robolectric makes a new one per test, so a test that opens the
 * editor drops them first and the next getInstance builds them on its own Application. The
 * editor context's Context is the process-wide window context (`KContext.from`), which kept the
 * first test's Application: restore points went to that test's data folder.
 */
fun resetEditorSingletons() {
    for (type in listOf(EditorPresetManager::class.java, EditorContext::class.java)) {
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    org.lansaza.lib.WindowContextHolder.reset()
}

/**
 * Test helper: idles until an open editor has handled a finished load on the main thread (a
 * changed preset replaces the root pane then, so a pane opened before would be dropped). The
 * subscription comes after the editor's own (made in onResume), so its main-thread delivery of a
 * state queues behind the editor's; READY with the preset in place is the editor's reset after
 * handling the load. [loaded] must tell this load's preset from one an earlier test left.
 */
fun awaitEditorHandledLoad(context: android.content.Context, loaded: () -> Boolean) {
    val handled = java.util.concurrent.atomic.AtomicBoolean()
    val subscription = EditorPresetManager.getInstance(context).stateObservable
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe {
            if ((it.state == EditorPresetState.State.PRESET_LOADED || it.state == EditorPresetState.State.READY) && loaded()) handled.set(true)
        }
    try {
        idleUntil("editor handled its load") { handled.get() }
    } finally {
        subscription.dispose()
    }
}

/** Test helper: idles the main looper until [done] holds, for [timeoutMs] at most, then asserts it. */
fun idleUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < deadline) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    org.junit.Assert.assertTrue(what, done())
}
