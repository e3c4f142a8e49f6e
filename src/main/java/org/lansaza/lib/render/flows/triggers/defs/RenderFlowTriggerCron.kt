package org.lansaza.lib.render.flows.triggers.defs

import com.cronutils.model.Cron
import com.cronutils.model.time.ExecutionTime
import flow.params.BaseParam
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.triggers.FlowTrigger
import org.lansaza.lib.render.flows.triggers.FlowTriggerWrapper
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerDef
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec
import java.time.ZonedDateTime
import resources.R

/**
 * Fires on a cron schedule (UNIX syntax), checked on each minute tick by [RenderFlowTriggerCronCheck].
 */
internal object RenderFlowTriggerCron : RenderFlowTriggerDef {
    val cronParam = BaseParam.CronString(
        "cron_string",
        R.string.flow_param_cron_string,
        BaseParam.CronString.fromExpression("0 0 * * *"),
    )

    override val definition: RenderFlowTriggerSpec = RenderFlowTriggerSpec(
        titleResId = R.string.flow_trigger_cron,
        iconResId = R.drawable.ic_function_tu,
        params = listOf(cronParam),
    )

    override val trigger: FlowTrigger = FlowTriggerWrapper(RenderFlowTriggerCronCheck)

    /** The schedule is checked on minute ticks, so the preset asks for them before the first check. */
    override fun validate(fc: RenderFlowTaskContext) {
        fc.applyFlags(ContentFlags(ContentFlags.FLAG_TICK_MINUTE))
    }

    /** The epoch second of the schedule's next run after [now]. */
    fun nextTrigger(cron: Cron, now: ZonedDateTime): Long =
        ExecutionTime.forCron(cron).nextExecution(now).get().toEpochSecond()
}
