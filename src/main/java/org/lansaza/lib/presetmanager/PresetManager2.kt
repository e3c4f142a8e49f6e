/*
 * Starts, at most once per process, a coroutine on the main dispatcher. It collects the default
 * editor's PresetManager update flow and posts a copy of each ContentFlags to the default
 * EventBus. Nothing is reposted until init has run.
 */
package org.lansaza.lib.presetmanager

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.lansaza.lib.ContentFlags

object PresetManager2 {
    @Volatile
    private var initialized = false

    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    fun init(context: Context) {
        if (initialized) return
        synchronized(this) {
            // The second check under the lock stops two racing callers from each launching a
            // collector.
            if (initialized) return
            initialized = true
            PresetManager.getInstance(context, PresetManager.getDefaultEditorTag()).also {
                scope.launch {
                    it.updateFlow.collect(RenderStateCollector)
                }
            }
        }
    }

    fun createPresetSource(context: Context): PresetHolder {
        return ContextPresetSource(context)
    }

    private object RenderStateCollector : FlowCollector<ContentFlags> {
        override suspend fun emit(value: ContentFlags) {
            EventBus.getDefault().post(value.copy())
        }
    }
}
