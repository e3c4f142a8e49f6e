/*
 * Trigger for flows started only by the user. Its checker never fires on its own, and its
 * descriptor holds just a label and an icon.
 */
package app.flow.trigger

import org.lansaza.lib.render.flows.triggers.ActionDescriptor
import org.lansaza.lib.render.flows.triggers.TriggerChecker
import uc.AppResources.DrawableRes
import uc.AppResources.StringResources

object ManualTrigger : FlowTrigger {

    private val manualDescriptor: ActionDescriptor

    private val manualChecker = TriggerChecker.create {
        // Manual trigger is not automatically triggered
        Result.success(false)
    }

    override fun getChecker(): TriggerChecker {
        return manualChecker
    }

    override fun getDescriptor(): ActionDescriptor {
        return manualDescriptor
    }

    init {
        // No parameters are passed here, so this trigger has nothing for the user to configure.
        manualDescriptor = ActionDescriptor(
            label = StringResources.flow_trigger_manual,
            icon = DrawableRes.ic_touch,
        )
    }
}
