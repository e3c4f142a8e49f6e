/*
 * Provides the ts expression function, which reports network traffic from the traffic broker as
 * formatted sizes. evaluate reads a type, an optional unit and optional start and end dates, in
 * that order. With no start it returns the broker's current rates, adding "/s" under the automatic
 * unit. Otherwise it returns the sum recorded between start and end. Both formatters share nine
 * type names, matched ignoring case, and each w type is derived as total minus mobile.
 */
package org.lansaza.lib.parser.functions

import org.joda.time.DateTime
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.TrafficStatsBroker
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.traffic.TrafficInfo
import org.lansaza.lib.utils.UnitHelper
import resources.R

class TrafficFunction : DocumentedFunction("ts", R.string.function_traffic_title, R.string.function_traffic_desc, 1, 4) {

    /**
     * Arguments are positional and only type is required, so an end can be given only after a unit
     * and a start.
     */
    init {
        addArgument(ArgType.TEXT, "type", R.string.function_traffic_arg_type, false)
        addArgument(ArgType.TEXT, "unit", R.string.function_traffic_arg_unit, true)
        addArgument(ArgType.DATE, "start", R.string.function_traffic_arg_start, true)
        addArgument(ArgType.DATE, "end", R.string.function_traffic_arg_end, true)
        addFunctionExample("trx", R.string.function_traffic_example_trx)
        addFunctionExample("ttx", R.string.function_traffic_example_ttx)
        addFunctionExample("mt, a, r0d", R.string.function_traffic_example_mt)
        addFunctionExample("mt, a, r1d, r1d", R.string.function_traffic_example_mty)
        addFunctionExample("mt, a, r1w", R.string.function_traffic_example_mtw)
        addFunctionExample("mt, a, 2d", R.string.function_traffic_example_mtm)
        addFunctionExample("mt, a, 1dr1M, 1dr1d", R.string.function_traffic_example_mtm2)
    }

    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, c: ExpressionContext): Any {

        // Mark the flags this expression depends on
        if (c.hasFlags()) {
            c.setFlagBits(ContentFlags.FLAG_CONNECTION)
            c.setFlagBits(ContentFlags.FLAG_TICK_MINUTE)
            c.setFlagBits(ContentFlags.FLAG_VISIBILITY)
            c.notifyListener(1024)
        }

        try {
            // The type is trimmed but keeps its case; the formatters compare it ignoring case, so
            // " MT " selects the mt branch.
            val typeArg = arguments.next().toString().trim()
            // The cast needs the broker registered for BrokerType.TRAFFIC to be a
            // TrafficStatsBroker; any other type throws ClassCastException.
            val broker = c.kContext.getBroker(BrokerType.TRAFFIC) as TrafficStatsBroker

            // AUTO is used when only the type is given; it also decides whether a live rate gets
            // the "/s" suffix.
            var unit = UnitHelper.SizeUnit.AUTO
            if (arguments.hasNext()) {
                unit = UnitHelper.SizeUnit.fromString(arguments.next().toString().trim())
            }

            // End defaults to the context's current time and is replaced only when a fourth
            // argument is present.
            var end = c.kContext.getTime()
            var start: DateTime? = null

            if (arguments.hasNext()) {
                start = toDateTime(arguments.next(), c)
            }
            if (arguments.hasNext()) {
                end = toDateTime(arguments.next(), c)
            }

            // With no start there is no range, so the live per-second rates are returned, and
            // second ticks are added to the flags.
            if (start == null) {
                if (c.hasFlags()) {
                    c.setFlagBits(ContentFlags.FLAG_TICK_SECOND)
                }
                return formatBrokerTraffic(broker, typeArg, unit)
            }

            // Moves the end one second later before querying, so the queried range reaches one
            // second past the given end.
            end = end.plusSeconds(1)
            return formatTrafficInfo(broker.getTrafficSum(start, end), typeArg, unit)
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }

    }

    @Throws(DocumentedFunction.FunctionException::class)
    private fun formatBrokerTraffic(broker: TrafficStatsBroker, typeArg: String, unit: UnitHelper.SizeUnit): Any {
        var result: Any

        if (TRX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.totalRxRate.toLong(), unit)
        } else if (TTX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.totalTxRate.toLong(), unit)
        } else if (TT_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.totalRxRate.toLong() + broker.totalTxRate.toLong(), unit)
        } else if (MRX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.mobileRxRate.toLong(), unit)
        } else if (MTX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.mobileTxRate.toLong(), unit)
        } else if (MT_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.mobileRxRate.toLong() + broker.mobileTxRate.toLong(), unit)
        } else if (WRX_TYPE.equals(typeArg, ignoreCase = true)) {
            // w values are total minus mobile; for example, totalRxRate 5000 and mobileRxRate 1200
            // give 3800 before formatting.
            result = UnitHelper.formatSize(broker.totalRxRate.toLong() - broker.mobileRxRate.toLong(), unit)
        } else if (WTX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.totalTxRate.toLong() - broker.mobileTxRate.toLong(), unit)
        } else if (WT_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(broker.totalRxRate.toLong() + broker.totalTxRate.toLong() - broker.mobileRxRate.toLong() - broker.mobileTxRate.toLong(), unit)
        } else {
            // An unknown type is rejected only here, after evaluate has already set flags and
            // looked up the broker.
            throw FunctionException("Invalid traffic type: $typeArg")
        }

        // Only AUTO gets "/s" to mark the value as a rate; with a fixed unit, the formatted size
        // is returned unchanged.
        if (unit == UnitHelper.SizeUnit.AUTO) {
            result = "$result/s"
        }
        return result
    }

    @Throws(DocumentedFunction.FunctionException::class)
    private fun formatTrafficInfo(trafficInfo: TrafficInfo, typeArg: String, unit: UnitHelper.SizeUnit): Any {
        val result: Any

        if (TRX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getTotalRx(), unit)
        } else if (TTX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getTotalTx(), unit)
        } else if (TT_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getTotalRx() + trafficInfo.getTotalTx(), unit)
        } else if (MRX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getMobileRx(), unit)
        } else if (MTX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getMobileTx(), unit)
        } else if (MT_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getMobileRx() + trafficInfo.getMobileTx(), unit)
        } else if (WRX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getTotalRx() - trafficInfo.getMobileRx(), unit)
        } else if (WTX_TYPE.equals(typeArg, ignoreCase = true)) {
            result = UnitHelper.formatSize(trafficInfo.getTotalTx() - trafficInfo.getMobileTx(), unit)
        } else if (WT_TYPE.equals(typeArg, ignoreCase = true)) {
            // wt adds both directions and subtracts both mobile values; for example, rx 800 and tx
            // 200 with mobile rx 300 and tx 100 give 600.
            result = UnitHelper.formatSize(trafficInfo.getTotalRx() + trafficInfo.getTotalTx() - trafficInfo.getMobileRx() - trafficInfo.getMobileTx(), unit)
        } else {
            throw FunctionException("Invalid traffic type: $typeArg")
        }
        return result
    }

    override fun getIcon(): Int = R.drawable.ic_function_ts

    companion object {

        /**
         * Type names are matched ignoring case by both formatters; any other value raises Invalid
         * traffic type.
         */
        private const val TRX_TYPE = "trx"
        private const val TTX_TYPE = "ttx"
        private const val TT_TYPE = "tt"
        private const val MRX_TYPE = "mrx"
        private const val MTX_TYPE = "mtx"
        private const val MT_TYPE = "mt"
        private const val WRX_TYPE = "wrx"
        private const val WTX_TYPE = "wtx"
        private const val WT_TYPE = "wt"
    }
}
