/*
 * Fires a flow on the first check only. The checker records the wall-clock time of that first
 * trigger in the flow's state. Every later check sees the stored value and declines.
 */
package app.flow.trigger

import org.lansaza.lib.render.flows.triggers.ActionDescriptor
import org.lansaza.lib.render.flows.triggers.TriggerChecker
import uc.AppResources.DrawableRes
import uc.AppResources.StringResources

object OnceTrigger : FlowTrigger {

    private val lastTriggerKey = "last_trigger"

    private val onceDescriptor: ActionDescriptor

    private val onceChecker = TriggerChecker.create {
        // Zero or a missing value marks the trigger as unused. Storing the current milliseconds
        // makes the value nonzero, so the trigger stays consumed for as long as the state is kept.
        val lastTrigger = (it.state.values[lastTriggerKey] as? Long) ?: 0
        if (lastTrigger == 0L) {
            it.log.info("Consumed")
            it.state.values[lastTriggerKey] = System.currentTimeMillis()
            Result.success(true)
        } else {
            Result.success(false)
        }
    }

    override fun getChecker(): TriggerChecker {
        return onceChecker
    }

    override fun getDescriptor(): ActionDescriptor {
        return onceDescriptor
    }

    init {
        onceDescriptor = ActionDescriptor(
            label = StringResources.flow_trigger_once,
            icon = DrawableRes.ic_download,
            sortOrder = 270f
        )
    }
}
