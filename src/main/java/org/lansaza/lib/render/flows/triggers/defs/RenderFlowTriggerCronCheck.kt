/*
 * Decides whether a cron-scheduled flow fires, keeping the next due time in the flow state under
 * next_trigger as epoch seconds. The first check only schedules and returns false. Later checks
 * return true once the stored time has passed, and store the next occurrence at the same moment.
 * The parsed cron expression is cached in the context so that it is parsed only once.
 */
package org.lansaza.lib.render.flows.triggers.defs

import com.cronutils.model.Cron
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

internal object RenderFlowTriggerCronCheck :
    (RenderFlowTaskContext) -> Result<Boolean> {

    override fun invoke(
        fc: RenderFlowTaskContext
    ): Result<Boolean> {
        // Taken in the context's zone, so the cron occurrences and the comparison below both use
        // that zone.
        val now = ZonedDateTime.now(ZoneId.of(fc.getZoneId()))
        fc.applyFlags(ContentFlags(ContentFlags.FLAG_TICK_MINUTE))
        val param = RenderFlowTriggerCron.cronParam
        // Reuses a Cron already stored under the parameter id, and parses the raw value and stores
        // it only when none is cached.
        val cached: Any? = fc.parsedValues[param.id] as? Cron
            ?: param.parseValue(fc.getParamValue(param.id)).also {
                fc.parsedValues[param.id] = it
            }
        val cron = cached as Cron
        // A missing or non-Long value becomes 0, which means nothing is scheduled yet.
        val nextTrigger = fc.state.state["next_trigger"] as? Long
            ?: 0L
        fc.logger
            .debug("Cron check@$now, next:${nextTrigger - now.toEpochSecond()}s")
        return Result.success(
            if (nextTrigger == 0L) {
                val nextTimestamp = RenderFlowTriggerCron.nextTrigger(cron, now)
                fc.logger
                    .info("Cron scheduled in ${nextTimestamp - now.toEpochSecond()}s")
                fc.state.state["next_trigger"] =
                    RenderFlowTriggerCron.nextTrigger(cron, now)
                false
            } else {
                val nextDt = ZonedDateTime.ofInstant(Instant.ofEpochSecond(nextTrigger), now.zone)
                // The due time must be strictly earlier than now: with next_trigger 1000 and now
                // 1060, this returns true and stores the next occurrence, but with now exactly
                // 1000 it returns false.
                if (nextDt.isBefore(now)) {
                    val nextTimestamp = RenderFlowTriggerCron.nextTrigger(cron, now)
                    fc.logger
                        .info("Cron schedule triggered: $nextDt < $now, next in ${nextTimestamp - now.toEpochSecond()}s")
                    fc.state.state["next_trigger"] = nextTimestamp
                    true
                } else {
                    false
                }
            }
        )
    }

}
