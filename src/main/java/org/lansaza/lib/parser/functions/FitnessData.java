/*
 * Answers the "fd" function by asking the fitness broker for one metric over a time window. The
 * first argument picks the metric. The optional second and third arguments replace the window's
 * start and end, which otherwise default from the context's current time. A fourth argument is
 * either an activity name or, when it parses as an integer, a segment index; after an activity
 * name, a fifth argument can give the segment. The window is checked, reduced to the two long
 * values the broker calls take, and the metric name is matched case-insensitively to a broker
 * call, with argument shortages surfacing as FunctionException.
 */
package org.lansaza.lib.parser.functions;

import com.mikepenz.iconics.typeface.IIcon;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.joda.time.DateTime;

import org.lansaza.engine.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.FitnessBroker;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.UnitHelper;

public class FitnessData extends DocumentedFunction {
    public FitnessData() {
        // Takes one to five arguments. The examples pass dates in the same letter spec as dp, such
        // as r1d or a0d.
        super("fd", R.string.function_fitness, 1, 5);
        addArgument(ArgType.OPTION, "type", R.string.function_fitness_arg_param, false);
        addArgument(ArgType.DATE, "start", R.string.function_dateformat_arg_date, false);
        addArgument(ArgType.DATE, "end", R.string.function_dateformat_arg_date, false);
        addArgument(ArgType.OPTION, "activity/segment", R.string.function_fitness_arg_activity, false);
        addArgument(ArgType.OPTION, "segment", R.string.function_fitness_arg_segment, false);
        addExample("steps", R.string.function_fitness_example_stoday);
        addExample("cals", R.string.function_fitness_example_ctoday);
        addExample("cals, a0d, a0d, inactive", R.string.function_fitness_example_ctodayi);
        addExpressionExample("$fd(dista)$$fd(distu)$", R.string.function_fitness_example_dtoday);
        addExample("dist", R.string.function_fitness_example_dtodaym);
        addDurationExample("time", R.string.function_fitness_example_atime);
        addExample("steps, r1d, r1d", R.string.function_fitness_example_syesterday);
        addExample("cals, a0d, a0d, walk", R.string.function_fitness_example_wcals);
        addDurationExample("time, a0d, a0d, walk", R.string.function_fitness_example_wtime);
        addExample("count", R.string.function_fitness_example_segcount);
        addExpressionExample("Last activity: $fd(activity, r1d, r0d, -1)$ for $tf(fd(time, r1d, r0d, -1))$ $df(\"hh:mma\", fd(start, r1d, r0d, -1))$", R.string.function_fitness_example_seglast);
        addExpressionExample("$fd(steps, 1w) / mu(abs, (tf(1w, D) + 1))$", R.string.function_fitness_example_sweek);
        addDurationExample("time, r1d, r1d, in_vehicle", R.string.function_fitness_example_vtime);
        addExpressionExample("Active for $tf(fd(time), H)$ hours and $tf(fd(time), m)$ minutes", R.string.function_fitness_example_atime2);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext expCtx) throws FunctionException {
        // The flags are merged only while the context is tracking; the query below runs either
        // way.
        if (expCtx.isTracking()) {
            expCtx.mergeUpdateFlags(4194304L);
            expCtx.mergeUpdateFlags(16L);
            expCtx.addFeatureFlags(512);
        }

        try {
            // A call with no arguments fails on this next(), and the catch below turns that into
            // the argument-count error.
            String type = args.next().toString().trim();
            FitnessBroker fitnessBroker = (FitnessBroker) expCtx.getKContext().getBroker(BrokerType.FITNESS);
            DateTime start = expCtx.getKContext().getDateTime().j(0).l(0);
            DateTime end = expCtx.getKContext().getDateTime().j(23).l(59);
            String activity = null;
            // Integer.MIN_VALUE is the no-segment value. It is also the default handed to
            // MathHelper.parseInt, so text that does not parse leaves the segment unset.
            int segment = Integer.MIN_VALUE;

            if (args.hasNext()) {
                start = parseDateArg(args.next(), expCtx, start);
            }
            if (args.hasNext()) {
                end = parseDateArg(args.next(), expCtx, end);
            }
            if (args.hasNext()) {
                activity = args.next().toString().trim();
            }
            // A numeric fourth argument is a segment index, not an activity
            segment = MathHelper.parseInt(activity, Integer.MIN_VALUE);
            // For example, fd(time, r1d, r0d, -1) makes -1 the segment and applies no activity
            // filter, while fd(cals, a0d, a0d, walk) keeps "walk" as the activity.
            if (segment != Integer.MIN_VALUE) {
                activity = null;
            } else if (activity != null) {
                // A fifth argument is read only after a non-numeric activity. After a numeric
                // fourth argument, any further argument is left unread.
                if (args.hasNext()) {
                    segment = MathHelper.parseInt(args.next().toString().trim(), Integer.MIN_VALUE);
                }
            }
            if (end.a(start) || end.d(start)) {
                // Thrown before any broker call, so an inverted window never reaches the broker.
                throw new FunctionException("End date cannot be before start");
            }

            long startMillis = start.rb();
            long endMillis = end.rb();

            // Names are tested in turn and the first match returns. An unknown name falls through
            // to the error at the end.
            if ("steps".equalsIgnoreCase(type)) {
                return fitnessBroker.getSteps(startMillis, endMillis, activity, segment);
            }
            if ("cals".equalsIgnoreCase(type)) {
                return fitnessBroker.getCalories(startMillis, endMillis, activity, segment);
            }
            if ("dist".equalsIgnoreCase(type)) {
                return fitnessBroker.getDistance(startMillis, endMillis, activity, segment);
            }
            if ("dista".equalsIgnoreCase(type)) {
                long distance = fitnessBroker.getDistance(startMillis, endMillis, activity, segment);
                if (isMetric(expCtx)) {
                    // The distance is treated as meters. Integer division by 10 comes first, so
                    // 12345 becomes 1234 and then 12.34: km truncated to two decimals, not
                    // rounded.
                    return ((float) (distance / 10)) / 100f;
                } else {
                    // The imperial path converts distance/1000 km to miles, multiplies by 100,
                    // cuts to an int and divides back, again truncating to two decimals.
                    return (float) (int) (UnitHelper.kmToMiles((float) distance / 1000f) * 100.0) / 100f;
                }
            }
            if ("time".equalsIgnoreCase(type)) {
                // The broker's active time is divided by 1000 and cast to int, which drops any
                // remainder: 90500 becomes 90.
                return (int) (fitnessBroker.getActiveTime(startMillis, endMillis, activity, segment) / 1000);
            }
            if ("start".equalsIgnoreCase(type)) {
                // Only this metric forwards the context's current time value to the broker, along
                // with the window and filters.
                return fitnessBroker.getSegmentStart(startMillis, endMillis, activity, segment, expCtx.getKContext().getDateTime().b());
            }
            if ("count".equalsIgnoreCase(type)) {
                // The segment count ignores any segment index and uses only the window and
                // activity.
                return fitnessBroker.getSegmentCount(startMillis, endMillis, activity);
            }
            if ("activity".equalsIgnoreCase(type)) {
                // The activity lookup ignores the activity filter. A null answer is returned as an
                // empty string.
                String act = fitnessBroker.getActivity(startMillis, endMillis, segment);
                return act == null ? "" : act;
            }
            if ("distu".equalsIgnoreCase(type)) {
                // Gives the unit label for dista, using the same isMetric check so the number and
                // its label agree.
                return isMetric(expCtx) ? "km" : "mi";
            }
            throw new FunctionException("Invalid fitness parameter: " + type);
        } catch (NumberFormatException e) {
            throw new FunctionException(e.getMessage());
        } catch (NoSuchElementException | NullPointerException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_heart;
    }

}
