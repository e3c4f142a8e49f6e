package org.lansaza.lib.editor

import org.lansaza.lib.idleUntil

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

private val openedEditors = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

/** Test helper: the wallpaper editor for [intent], set up as Android starts it; [closeEditors] closes it. */
fun setupEditor(intent: android.content.Intent): org.robolectric.android.controller.ActivityController<WpAdvancedEditorActivity> =
    org.robolectric.Robolectric.buildActivity(WpAdvancedEditorActivity::class.java, intent).setup().also { openedEditors.add(it) }

/**
 * Test helper for a tearDown: closes the editors the test opened, then drops the brokers, crash
 * handler and Rx hooks they set. A save or validation result still on its way would otherwise
 * reach a live editor of the finished test and lay out its views while the next test starts
 * (Robolectric has no activity thread yet then: NullPointerException).
 */
fun closeEditors() {
    for (editor in openedEditors) {
        val state = (editor.get() as androidx.lifecycle.LifecycleOwner).lifecycle.currentState
        if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) editor.pause()
        if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) editor.stop()
        editor.destroy()
    }
    openedEditors.clear()
    org.lansaza.lib.brokers.BrokerManager.clearInstance()
    Thread.setDefaultUncaughtExceptionHandler(null)
    io.reactivex.rxjava3.plugins.RxJavaPlugins.reset()
}
