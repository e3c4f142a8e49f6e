/*
 * Evaluates a template function that reads fitness data, such as steps, calories, distance, active
 * time, heart rate, sleep, elevation and floors, from the fitness broker over a time window and
 * returns one value. evaluate first marks the expression context with refresh flags and adds the
 * build and permission requirements. It then reads the type, an optional start and end date, and
 * an optional parameter and index from the argument iterator. Next it checks that the window is
 * not empty and sends the request to one branch chosen by type. Each branch adds its own
 * requirement through a private require helper and then asks the broker.
 */
package org.lansaza.lib.parser.functions

import android.content.Context
import android.text.format.DateUtils
import java.util.Locale
import org.lansaza.config.BoosterAccess
import org.lansaza.config.BuildEnv
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.FitnessServiceBroker
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.utils.NumberUtils
import org.lansaza.lib.utils.UnitHelper
import resources.R

/**
 * Registers the name "fd" with the values 1 and 5 next to five declared arguments; only the first
 * argument, the type, is added with false as its last flag. The examples registered in init are
 * strings shown to users and are not parsed here.
 */
class FitnessFunction : DocumentedFunction(
    "fd",
    R.string.function_fitness_title,
    R.string.function_fitness_desc, 1, 5
) {
    init {
        addArgument(
            ArgType.OPTION, "type",
            R.string.function_fitness_arg_param, false
        )
        addArgument(
            ArgType.DATE, "start",
            R.string.function_dateformat_arg_date, true
        )
        addArgument(
            ArgType.DATE, "end",
            R.string.function_dateformat_arg_date, true
        )
        addArgument(
            ArgType.OPTION, "activity/segment",
            R.string.function_fitness_arg_activity, true
        )
        addArgument(
            ArgType.OPTION, "segment",
            R.string.function_fitness_arg_segment, true
        )
        addFunctionExample(
            "steps",
            R.string.function_fitness_example_stoday
        )
        addFunctionExample("cals", R.string.function_fitness_example_ctoday)
        addFunctionExample(
            "calsr, a0d, a0d",
            R.string.function_fitness_example_ctodayi
        )
        addExample(
            "\$fd(dista)\$\$fd(distu)\$",
            R.string.function_fitness_example_dtoday
        )
        addFunctionExample(
            "dist",
            R.string.function_fitness_example_dtodaym
        )
        addTimeExample("time", R.string.function_fitness_example_atime)
        addFunctionExample(
            "steps, r1d, r1d",
            R.string.function_fitness_example_syesterday
        )
        addFunctionExample(
            "count",
            R.string.function_fitness_example_segcount
        )
        addExample(
            "Last activity: \$fd(activity, r1d, r0d, -1)\$ for \$tf(fd(time, r1d, r0d, -1))\$ \$df(\"hh:mma\", fd(start, r1d, r0d, -1))\$",
            R.string.function_fitness_example_seglast
        )
        addExample(
            "\$fd(steps, 1w) / mu(abs, (tf(1w, D) + 1))\$",
            R.string.function_fitness_example_sweek
        )
        addExample(
            "Active for \$tf(fd(time), H)\$ hours and \$tf(fd(time), m)\$ minutes",
            R.string.function_fitness_example_atime2
        )
        addExample(
            "Sleep:\$tf(fd(sleept, 22hr1d, r0h))\$",
            R.string.function_fitness_example_sleep
        )
        addExample(
            "Elevation:\$fd(elema)\$\$fd(elemu)\$",
            R.string.function_fitness_example_elevation
        )
        addExample(
            "Floors:\$fd(floors)\$",
            R.string.function_fitness_example_floors
        )
    }

    @Throws(FunctionException::class)
    override fun evaluate(args: Iterator<Any>, c: ExpressionContext): Any {
        // The flags are set only when the context tracks them, so the host can refresh fitness
        // content every minute. They are set before any argument is read, so they stay in place
        // even if evaluation later throws.
        if (c.hasFlags()) {
            c.setFlagBits(ContentFlags.FLAG_FITNESS)
            c.setFlagBits(ContentFlags.FLAG_TICK_MINUTE)
            c.notifyListener(512)
        }
        // Require build feature for all fitness operations
        c.applyRequirements(this::requireBuildFeature)
        // Require fit permission on play builds without the booster
        c.applyRequirements(this::requireFitPermission)
        try {
            // The type is trimmed but keeps its case. Later branches compare it
            // case-insensitively, and the inner when blocks lowercase it with Locale.ROOT before
            // matching.
            val type: String = args.next().toString().trim()
            val broker = c.kContext.getBroker(BrokerType.FITNESS) as FitnessServiceBroker
            // When no start is given, the window starts at hour 0, minute 0 of the context's
            // current time, and the end defaults to 23:59 of the same day. Seconds and millis are
            // left as the context time has them.
            val defaultDateStart =
                c.kContext.time.withHourOfDay(0).withMinuteOfHour(0)
            var dateFrom =
                if (args.hasNext()) toDateTimeWithDefault(
                    args.next(),
                    c,
                    defaultDateStart
                ) else defaultDateStart
            val defaultDateEnd =
                c.kContext.time.withHourOfDay(23).withMinuteOfHour(59)
            var dateTo = if (args.hasNext()) toDateTimeWithDefault(
                args.next(),
                c,
                defaultDateEnd
            ) else defaultDateEnd
            // A window shorter than two minutes also asks for a per-second tick. For example,
            // 10:00 to 10:01 is 60,000 ms, which is below 120,000.
            if (dateTo.millis - dateFrom.millis < (2 * DateUtils.MINUTE_IN_MILLIS)) {
                c.setFlagBits(ContentFlags.FLAG_TICK_SECOND)
            }
            // The fourth argument is either a numeric index or a text parameter. If it parses as
            // an int, it becomes the index and param is cleared. For example, fd(activity, r1d,
            // r0d, -1) gives param null and index -1. Otherwise, a fifth argument, if present, is
            // parsed as the index.
            var param: String? = null
            if (args.hasNext()) {
                param = args.next().toString().trim()
            }
            // Int.MIN_VALUE is the sentinel meaning "no index given". It is passed as is to the
            // broker calls that take an index.
            var index = NumberUtils.parseIntOrDefault(param, Int.MIN_VALUE)
            if (index != Int.MIN_VALUE) {
                param = null
            } else if (param != null && args.hasNext()) {
                index = NumberUtils.parseIntOrDefault(args.next().toString().trim(), Int.MIN_VALUE)
            }
            // Equal start and end also fail, so every window handed to the broker has a positive
            // length. This check runs after the tick flags were already set.
            if (dateTo.isBefore(dateFrom) || dateTo.isEqual(dateFrom)) {
                throw FunctionException("End date cannot be before start")
            }
            val dateFromMillis = dateFrom.millis
            val dateToMillis = dateTo.millis
            // Branch order matters because some tests use contains rather than equals. Any type
            // containing "cals" goes to the calories branch, and any type containing "hr" or
            // "sleep" that is not caught earlier goes to those branches.
            if (STEPS_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                // For steps the broker is queried before the requirement is applied, while most
                // other branches apply the requirement first.
                val steps = broker.getSteps(dateFromMillis, dateToMillis, param, index)
                c.applyRequirements { context, current -> requireStepsArg(type, context, current) }
                return steps
            } else if (type.contains(CALORIES_PARAM, ignoreCase = true)) {
                // Every calories type, including calst and calsr, adds only the active-calories
                // health requirement.
                c.applyRequirements { context, current -> requireCaloriesArg(type, context, current) }
                // The words active, inactive, resting and total pick a field of the result and are
                // never sent to the broker, which gets null in that case. Any other non-empty
                // parameter is passed through lowercased.
                val calories =
                    broker.getCalories(
                        dateFromMillis,
                        dateToMillis,
                        param?.lowercase(Locale.ROOT)?.trim()?.takeIf {
                            it.isNotEmpty() && it !in listOf("active", "inactive", "resting", "total")
                        },
                        index
                    )
                // A parameter that names a field wins over the type. For example, "calst" with
                // parameter "active" returns activeCaloriesValue. With no such word, the exact
                // type string picks the field, and a null broker result gives 0f.
                return calories?.let {
                    when (param?.lowercase(Locale.ROOT)?.trim()) {
                        "active" -> it.activeCaloriesValue
                        "inactive" -> it.inactiveCalories
                        "total" -> it.totalCaloriesValue
                        "resting" -> it.inactiveCalories  // Treat "resting" same as "inactive"
                        else -> when (type) {
                            // These cases compare the type as given, not lowercased, unlike the
                            // heart-rate, sleep and elevation branches.
                            CALORIES_PARAM -> it.activeCaloriesValue
                            CALORIES_TOTAL_PARAM -> it.totalCaloriesValue
                            CALORIES_RESTING_PARAM -> it.inactiveCalories
                            else -> throw FunctionException("Invalid calories parameter: $type")
                        }
                    }
                } ?: 0f
            } else if (DISTANCE_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                // "dist" returns the broker's distance unchanged, while "dista" below scales the
                // same broker call for display.
                c.applyRequirements { context, current -> requireDistanceArg(type, context, current) }
                return broker.getDistance(
                    dateFromMillis,
                    dateToMillis,
                    param,
                    index
                )
            } else if (DISTANCE_VALUE_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                c.applyRequirements { context, current -> requireDistanceValueArg(type, context, current) }
                // Each unit branch turns the broker value into a number with two decimals, and
                // only the non-metric branch truncates it through toInt.
                val value = broker.getDistance(
                    dateFromMillis,
                    dateToMillis,
                    param,
                    index
                )
                // Truncated to two decimals
                return (if (c.config.isMetric()) (value / 10).toFloat() else (UnitHelper.kmToMiles(
                    (value / 1000f).toDouble()
                ) * 100).toInt().toFloat()) / 100f
            } else if (TIME_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                c.applyRequirements { context, current -> requireTimeArg(type, context, current) }
                // The broker's time is narrowed with toInt, so callers always get an Int for this
                // type.
                return broker.getTime(dateFromMillis, dateToMillis, param, index)
                    .toInt()
            } else if (START_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                c.applyRequirements { context, current -> requireStartArg(type, context, current) }
                // Only the start lookup gets the context's time zone, alongside the same window,
                // parameter and index.
                return broker.getStart(
                    dateFromMillis,
                    dateToMillis,
                    param,
                    index,
                    c.kContext.time.zone
                )
            } else if (COUNT_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                c.applyRequirements { context, current -> requireCountArg(type, context, current) }
                // Count ignores the index, so a numeric fourth argument has no effect here except
                // clearing param.
                return broker.getCount(dateFromMillis, dateToMillis, param)
            } else if (ACTIVITY_PARAM.equals(
                    type,
                    ignoreCase = true
                )
            ) {
                c.applyRequirements { context, current -> requireActivityArg(type, context, current) }
                // A missing activity becomes an empty string, so text templates never receive
                // null.
                return broker.getActivity(dateFromMillis, dateToMillis, index) ?: ""
            } else if (type.contains(HEART_RATE_PARAM, ignoreCase = true)) {
                c.applyRequirements { context, current -> requireHeartRateArg(type, context, current) }
                val hr = broker.getHeartRate(dateFromMillis, dateToMillis, param, index)
                // Only hrmin, hrmax and hravg are accepted after lowercasing. Another type
                // containing "hr" reaches this when block and throws. A null broker result gives
                // 0.
                return when (type.lowercase(Locale.ROOT)) {
                    HR_MIN_PARAM -> hr?.minHeartRateValue ?: 0
                    HR_MAX_PARAM -> hr?.maxHeartRateValue ?: 0
                    HR_AVG_PARAM -> hr?.avgHeartRateValue ?: 0
                    else -> throw FunctionException("Invalid HR parameter: $type")
                }
            } else if (type.contains(SLEEP_PARAM, ignoreCase = true)) {
                c.applyRequirements { context, current -> requireSleepArg(type, context, current) }
                val sleep = broker.getSleep(dateFromMillis, dateToMillis)
                // Sleep reads no parameter or index, and sleept is the only accepted form. It
                // returns a Long, with 0L when the broker has no data.
                return when (type.lowercase(Locale.ROOT)) {
                    SLEEP_TOTAL_PARAM -> sleep?.durationSecondsValue ?: 0L
                    else -> throw FunctionException("Invalid sleep parameter: $type")
                }

            } else if (type.contains("elevation", ignoreCase = true) ||
                ELEVATION_PARAM.equals(type, ignoreCase = true) ||
                ELEVATION_GAIN_PARAM.equals(type, ignoreCase = true) ||
                FLOORS_PARAM.equals(type, ignoreCase = true)
            ) {
                // Floors and elevation share the getElevation call but add different requirements,
                // chosen by an exact lowercase match on floors.
                if (FLOORS_PARAM == type.lowercase(Locale.ROOT)) {
                    c.applyRequirements { context, current -> requireFloorsArg(type, context, current) }
                } else {
                    c.applyRequirements { context, current -> requireElevationArg(type, context, current) }
                }
                val elevation =
                    broker.getElevation(dateFromMillis, dateToMillis, param, index)
                // Elem returns raw meters whatever the unit setting. Elea picks meters or
                // elevationConverted according to isMetric. Any other type that only contains
                // "elevation" throws.
                return when (type.lowercase(Locale.ROOT)) {
                    ELEVATION_GAIN_PARAM -> elevation?.elevationMetersValue ?: 0
                    ELEVATION_PARAM -> if (c.config.isMetric())
                        elevation?.elevationMetersValue ?: 0f
                    else
                        elevation?.elevationConverted ?: 0f
                    FLOORS_PARAM -> elevation?.floorsValue ?: 0
                    else -> throw FunctionException("Invalid elevation parameter: $type")
                }
            } else if (DISTANCE_UNIT_PARAM.equals(type, ignoreCase = true)) {
                // The unit strings follow the same isMetric check as the value branches, so a
                // value and its unit stay consistent when used together.
                return if (c.config.isMetric()) "km" else "mi"
            } else if (ELEVATION_UNIT_PARAM.equals(type, ignoreCase = true)) {
                return if (c.config.isMetric()) "m" else "ft"
            } else {
                throw FunctionException("Invalid fitness parameter: $type")
            }
        } catch (e: NumberFormatException) {
            throw FunctionException(e.message)
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid response: ${e.message}")
        } catch (e: NullPointerException) {
            throw FunctionException("Invalid response: ${e.message}")
        }
    }

    /**
     * Reported as available in every build, although requirements are still added during
     * evaluation.
     */
    override fun isAvailable(): Boolean =
        true

    override fun getIcon(): Int =
        R.drawable.ic_google_fit

    /**
     * Require build feature for all fitness operations.
     */
    private fun requireBuildFeature(
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        // The plugin requirement is added only when BuildEnv.hasPluginSupport() is true. Otherwise
        // the set is returned unchanged.
        return if (BuildEnv.hasPluginSupport()) {
            // The reason records only the function name, since this check does not depend on the
            // type.
            current.withKboosterPlugin(RequirementReason.functionUsage(name))
        } else current
    }

    /**
     * Require fit permission on play builds without the booster installed.
     */
    private fun requireFitPermission(
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        // The activity requirement is joined with + here, while the per-type helpers call with*
        // methods on the current set.
        return if (BuildEnv.isPlayBuild() && !BoosterAccess.isBoosterInstalled(context)) {
            current + ValidationRequirementSet.forActivity(RequirementReason.functionUsage(name))
        } else current
    }

    /**
     * Count, activity, time and start all map to the same exercise requirement, with the reason
     * naming the exact type string.
     */
    private fun requireCountArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthExercise(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireActivityArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthExercise(RequirementReason.functionUsageWithArgument(name, type))
    }

    /**
     * Heart rate passes the raw type, not a constant, to forMetric, so the metric key keeps
     * whatever case the user typed.
     */
    private fun requireHeartRateArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current + ValidationRequirementSet.forMetric(type, RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireSleepArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthSleep(RequirementReason.functionUsageWithArgument(name, type))
    }

    /**
     * Floors gets its own requirement instead of the elevation one, although both read from the
     * same broker call.
     */
    private fun requireFloorsArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthFloors(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireElevationArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthElevation(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireStepsArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthSteps(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireCaloriesArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthActiveCalories(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireDistanceArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthDistance(RequirementReason.functionUsageWithArgument(name, type))
    }

    /**
     * "dista" needs the same distance requirement as "dist", since both read getDistance.
     */
    private fun requireDistanceValueArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthDistance(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireTimeArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthExercise(RequirementReason.functionUsageWithArgument(name, type))
    }

    private fun requireStartArg(
        type: String,
        context: Context,
        current: ValidationRequirementSet
    ): ValidationRequirementSet {
        return current.withHealthExercise(RequirementReason.functionUsageWithArgument(name, type))
    }

    /**
     * All constants are lowercase because the inner when blocks compare against
     * type.lowercase(Locale.ROOT). An uppercase constant would never match there.
     */
    companion object {
        private const val FLOORS_PARAM = "floors"
        /**
         * This key is matched by exact case-insensitive equality in the elevation branch, as are
         * elem, eleu and floors.
         */
        private const val ELEVATION_PARAM = "elea"
        private const val ELEVATION_GAIN_PARAM = "elem"
        private const val ELEVATION_UNIT_PARAM = "eleu"
        private const val STEPS_PARAM = "steps"
        /**
         * This prefix is tested with contains, so it also captures calst and calsr before the
         * later branches are checked.
         */
        private const val CALORIES_PARAM = "cals"
        private const val CALORIES_TOTAL_PARAM = "calst"
        private const val CALORIES_RESTING_PARAM = "calsr"
        private const val DISTANCE_PARAM = "dist"
        private const val DISTANCE_VALUE_PARAM = "dista"
        private const val DISTANCE_UNIT_PARAM = "distu"
        private const val TIME_PARAM = "time"
        private const val COUNT_PARAM = "count"
        private const val START_PARAM = "start"
        private const val ACTIVITY_PARAM = "activity"
        /**
         * Like cals and sleep, this is a substring test that sends any type containing it into the
         * heart-rate branch.
         */
        private const val HEART_RATE_PARAM = "hr"
        private const val HR_MIN_PARAM = "hrmin"
        private const val HR_MAX_PARAM = "hrmax"
        private const val HR_AVG_PARAM = "hravg"
        private const val SLEEP_PARAM = "sleep"
        private const val SLEEP_TOTAL_PARAM = "sleept"
    }
}
