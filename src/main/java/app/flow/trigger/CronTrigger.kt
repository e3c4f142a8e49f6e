/*
 * Decides, at each check, whether a cron-scheduled flow should fire. It keeps the next due time as
 * epoch seconds in the flow's state under a fixed key. The checker parses the cron parameter once
 * and caches the result in the flow context. It then compares the stored due time with the current
 * time. The first check only schedules; once the due time has passed, it reports a trigger and
 * stores the following occurrence.
 */
package app.flow.trigger

import com.cronutils.model.field.CronFieldName
import com.cronutils.model.time.ExecutionTime
import cron.CronSchedule
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.flows.triggers.ActionDescriptor
import org.lansaza.lib.render.flows.triggers.TriggerChecker
import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.r_2
import te.FlowParam
import uc.AppResources.DrawableRes
import uc.AppResources.StringResources

object CronTrigger : FlowTrigger {

    private val nextTriggerKey = "next_trigger"

    private val cronDescriptor: ActionDescriptor

    val cronParam =
        FlowParam.Cron("cron_string", StringResources.flow_param_cron_string, FlowParam.Cron.text("0 0 * * *"))

    private val cronChecker = TriggerChecker.create {
        val now = ZonedDateTime.N0(r_2.v(it.timeMillis))
        it.update(UpdateFlags.TICK_MINUTE_FLAGS)

        // Parsed cron is cached in the flow context
        val cron = it.cache[cronParam.id] as? CronSchedule
            ?: (cronParam.parse(it.paramValue(cronParam.id))).also { cron -> it.cache[cronParam.id] = cron }
        cron.definition.enableSeconds(CronFieldName.SECOND)
        // A missing or non-Long stored value becomes 0, which here means nothing is scheduled yet.
        val nextTrigger = (it.state.values[nextTriggerKey] as? Long) ?: 0
        val triggerDiff = nextTrigger - now.toEpochSecond()
        it.log.debug("Cron check@$now, next:${triggerDiff}s")
        // The first check only schedules and never fires, so a cron that matches right now waits
        // for its next occurrence.
        if (nextTrigger == 0L) {
            val next = nextCronEpoch(cron, now)
            it.log.info("Cron scheduled in ${next - now.toEpochSecond()}s")
            it.state.values[nextTriggerKey] = nextCronEpoch(cron, now)
            Result.success(false)
        } else {
            val nextTriggerDate = ZonedDateTime.ofInstant(Instant.ofEpochSecond(nextTrigger), now.A())
            // The comparison is strict, so a due time equal to now fires on a later check. The new
            // due time is computed from now, so several occurrences missed between checks produce
            // a single trigger.
            if (nextTriggerDate.isBefore(now)) {
                val next = nextCronEpoch(cron, now)
                it.log.info("Cron schedule triggered: $nextTriggerDate < $now, next in ${next - now.toEpochSecond()}s")
                it.state.values[nextTriggerKey] = next
                Result.success(true)
            } else {
                Result.success(false)
            }
        }
    }

    private fun nextCronEpoch(cron: CronSchedule, now: ZonedDateTime): Long {
        // Asks cron-utils for the execution that follows now and converts it to epoch seconds.
        return ExecutionTime.forCron(cron).nextExecution(now).f().toEpochSecond()
    }

    override fun getChecker(): TriggerChecker {
        return cronChecker
    }

    override fun getDescriptor(): ActionDescriptor {
        return cronDescriptor
    }

    init {
        cronDescriptor = ActionDescriptor(
            label = StringResources.flow_action_cron,
            icon = DrawableRes.ic_function_tu,
            parameters = listOf(cronParam)
        )
    }
}
