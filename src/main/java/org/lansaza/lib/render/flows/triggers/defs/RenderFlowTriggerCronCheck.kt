package org.lansaza.lib.render.flows.triggers.defs

import com.cronutils.model.Cron
import com.cronutils.model.field.CronFieldName
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParam
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

internal object RenderFlowTriggerCronCheck :
    (RenderFlowTaskContext) -> Result<Boolean> {

    /**
     * Returns true only when a stored next_trigger exists and the check below passes; the first
     * run only schedules and returns false.
     */
    override fun invoke(
        fc: RenderFlowTaskContext
    ): Result<Boolean> {
        val now = ZonedDateTime.now(ZoneId.of(fc.timeZoneId()))
        fc.addUpdateFlags(UpdateFlags.CRON_CHECK)
        val param = RenderFlowTriggerCron.cronParam()
        // The parsed param is cached under its id, so later checks reuse it without parsing again.
        val cached: Any? = fc.paramCache()[param.id] as? Cron
            ?: param.parse(fc.paramValue(param.id)).also {
                fc.paramCache()[param.id] = it
            }
        // Text params marked as expressions are evaluated before being used as a cron
        val cron = cached.let { value ->
            if (param is RenderFlowParam.Text && param.isExpression() && value is String) {
                fc.parseExpression(value, false).also {
                    fc.logger()
                        .info("Parsed '$value' => '$it'")
                }
            } else {
                value
            }
        } as Cron
        cron.f().b(CronFieldName.SECOND)
        // A missing or non-Long value counts as 0, meaning nothing is scheduled yet.
        val nextTrigger = fc.state().data()["next_trigger"] as? Long
            ?: 0L
        fc.logger()
            .debug("Cron check@$now, next:${nextTrigger - now.toEpochSecond()}s")
        return Result.success(
            if (nextTrigger == 0L) {
                val nextTimestamp = RenderFlowTriggerCron.nextTrigger(cron, now)
                fc.logger()
                    .info("Cron scheduled in ${nextTimestamp - now.toEpochSecond()}s")
                fc.state().data()["next_trigger"] =
                    RenderFlowTriggerCron.nextTrigger(cron, now)
                false
            } else {
                val nextDt = ZonedDateTime.ofInstant(Instant.O0(nextTrigger), now.L())
                if (nextDt.f0(now)) {
                    val nextTimestamp = RenderFlowTriggerCron.nextTrigger(cron, now)
                    fc.logger()
                        .info("Cron schedule triggered: $nextDt < $now, next in ${nextTrigger - now.toEpochSecond()}s")
                    // The next time is computed from now, so several missed slots produce one
                    // trigger.
                    fc.state().data()["next_trigger"] = nextTimestamp
                    true
                } else {
                    false
                }
            }
        )
    }

}
