/*
 * Implements the nc expression function, which reads one connectivity value, named by its first
 * argument, from the connectivity broker. The key is lowercased and matched against the companion
 * constants. An optional second integer, 0 when absent, is passed to the broker calls that take an
 * index. When the expression context tracks flags, evaluation first records the content flags,
 * permission requirements and listener notifications the key needs, and only then fetches the
 * value. Companion helpers resolve the broker from the KContext and return preview placeholders
 * for an empty operator name or SSID.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import android.os.Build
import org.lansaza.config.BuildEnv
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.CellState
import org.lansaza.lib.brokers.ConnectivityBroker
import org.lansaza.lib.brokers.WifiState
import org.lansaza.lib.extensions.toInt
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.RequirementReason
import resources.R
import java.util.EnumSet

class NetworkFunction : DocumentedFunction("nc", R.string.function_network_title, R.string.function_network_desc, 1, 2) {

    /**
     * Declares the single required text argument and registers one example per key. The ", 1"
     * examples show the index argument, and the nc(svoice) and nc(sdata) examples feed the default
     * SIM index from one call into another.
     */
    init {
        addArgument(DocumentedFunction.ArgType.TEXT, "text", R.string.function_network_arg_type, false)
        addFunctionExample(CELL_SIGNAL, R.string.function_network_example_csig)
        addFunctionExample(OPERATOR, R.string.function_network_example_operator)
        addFunctionExample(DATA_TYPE, R.string.function_network_example_dtype)
        addFunctionExample(DATA_TYPES, R.string.function_network_example_dtypes)
        addFunctionExample(SSID, R.string.function_network_example_ssid)
        addFunctionExample(WIFI_SIGNAL, R.string.function_network_example_wsig)
        addFunctionExample(CELL_SIGNAL_ASU, R.string.function_network_example_csiga)
        addFunctionExample(CELL_SIGNAL_DBM, R.string.function_network_example_csigd)
        addFunctionExample(WIFI_RSSI, R.string.function_network_example_wrssi)
        addFunctionExample(WIFI_SPEED, R.string.function_network_example_wspeed)
        addFunctionExample(BLUETOOTH, R.string.function_network_example_bt)
        addFunctionExample(AUDIO_COUNT, R.string.function_network_example_audiodev_count)
        addFunctionExample(AUDIO_NAME + ", 0", R.string.function_network_example_audiodev_name)
        addFunctionExample(AUDIO_ADDRESS + ", 0", R.string.function_network_example_audiodev_addr)
        addFunctionExample(AUDIO_BATTERY + ", 0", R.string.function_network_example_audiodev_batt)
        addFunctionExample(AIRPLANE_MODE, R.string.function_network_example_airplane)
        addFunctionExample(SIM_COUNT, R.string.function_network_example_sim_count)
        addFunctionExample(IF_IP, R.string.function_network_example_if_ip)
        addFunctionExample(IF_NAME, R.string.function_network_example_if_name)
        addFunctionExample(IF_IP + ", 1", R.string.function_network_example_if_ip_1)
        addFunctionExample(CID, R.string.function_network_example_cid)
        addFunctionExample(LAC, R.string.function_network_example_lac)
        addFunctionExample(CARRIER + ", 0", R.string.function_network_example_sim_carrier)
        addFunctionExample(CELL_SIGNAL + ", 1", R.string.function_network_example_csig_dual)
        addFunctionExample(OPERATOR + ", 1", R.string.function_network_example_operator_dual)
        addFunctionExample(OPERATOR + ", nc(" + SIM_VOICE + ")", R.string.function_network_example_sim_voice_default)
        addFunctionExample(OPERATOR + ", nc(" + SIM_DATA + ")", R.string.function_network_example_sim_data_default)
        // The cell and wifi examples use the $...$ template form and attach every CellState or
        // WifiState constant as the example's options.
        addExampleWithOptions("\$nc(" + CELL + ")$", R.string.function_network_example_cell, EnumSet.allOf(CellState::class.java))
        addExampleWithOptions("\$nc(" + WIFI + ")$", R.string.function_network_example_wifi, EnumSet.allOf(WifiState::class.java))
    }

    @SuppressLint("DefaultLocale")
    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ExpressionContext): Any {
        // These two flags are set before any argument is read, so they are recorded even for calls
        // that later fail with an unknown key or a missing argument.
        if (context.hasFlags()) {
            context.setFlagBits(ContentFlags.FLAG_CONNECTION)
            context.setFlagBits(ContentFlags.FLAG_VISIBILITY)
        }
        try {
            // A null text becomes an empty string, which matches no key and ends in the
            // invalid-mode exception. lowercase() is locale-independent, so "CSIG" and "csig"
            // select the same branch.
            val type = nextText(arguments).orEmpty().lowercase()
            val param = nextIntOrDefault(arguments, 0)
            val broker = context.kContext.resolveBroker()
            // Bookkeeping is grouped by key. Telephony keys require phone state, and cell signal
            // keys also set the signal flag. Wi-Fi signal keys set the signal flag with no
            // permission. SSID, cid, lac and wifi need coarse location, and Bluetooth and
            // audio-device keys need Bluetooth connect. Keys in no group (airplane, wspeed, ifip,
            // ifname) get only the two flags set above.
            if (context.hasFlags()) {
                when (type) {
                    OPERATOR, CARRIER, DATA_TYPE, CELL, DATA_TYPES, SIM_VOICE, SIM_DATA, SIM_COUNT -> {
                        context.applyRequirements { c, r -> r.withPhoneState(RequirementReason.functionUsage(name)) }
                        context.setFlagBits(ContentFlags.FLAG_CONNECTION)
                        context.notifyListener(4096)
                    }

                    CELL_SIGNAL, CELL_SIGNAL_DBM, CELL_SIGNAL_ASU -> {
                        context.applyRequirements { c, r -> r.withPhoneState(RequirementReason.functionUsage(name)) }
                        context.setFlagBits(ContentFlags.FLAG_SIGNAL)
                        context.notifyListener(4096)
                    }

                    WIFI_SIGNAL, WIFI_RSSI -> {
                        context.setFlagBits(ContentFlags.FLAG_SIGNAL)
                        context.notifyListener(4096)
                    }

                    // The wifi state key sits in this location group, not with the Wi-Fi signal
                    // keys.
                    SSID, CID, LAC, WIFI -> {
                        context.applyRequirements { c, r -> r.withCoarseLocation(RequirementReason.functionUsage(name), BuildEnv.LOCATION_PRIVILEGES_REQUIRED) }
                        context.addContentFlags(ContentFlags.LOCATION)
                        context.notifyListener(524288)
                    }

                    BLUETOOTH, AUDIO_NAME, AUDIO_BATTERY, AUDIO_ADDRESS, AUDIO_COUNT -> {
                        context.applyRequirements { c, r -> r.withBluetoothConnect(RequirementReason.functionUsage(name)) }
                        context.addContentFlags(ContentFlags.BIT_32)
                        context.notifyListener(1048576)
                    }
                }
            }
            return when (type) {
                // The three cell signal keys make the same getPhoneSignalLevel call with the same
                // index and each pick a different field of the result.
                CELL_SIGNAL -> broker.getPhoneSignalLevel(param).level
                CELL_SIGNAL_DBM -> broker.getPhoneSignalLevel(param).dbm
                CELL_SIGNAL_ASU -> broker.getPhoneSignalLevel(param).asu
                // true asks for the default voice SIM and false for the default data SIM. The
                // returned index can be passed back as the second argument, as the svoice and
                // sdata examples do.
                SIM_VOICE -> broker.getDefaultSimIndex(true)
                SIM_DATA -> broker.getDefaultSimIndex(false)
                SIM_COUNT -> broker.simCount

                // The boolean is converted to an integer and then to text before being returned.
                AIRPLANE_MODE -> broker.isAirplaneModeOn().toInt().toString()

                // Operator goes through the preview-aware helper, while carrier returns the
                // broker's SIM operator name as is.
                OPERATOR -> getOperatorNameOrDefault(context.kContext, param)
                CARRIER -> broker.getSimOperatorName(param)

                DATA_TYPE -> broker.getDataNetworkTypeName(param)
                DATA_TYPES -> broker.getDataNetworkShortName(param)

                WIFI_SIGNAL -> broker.wifiSignalLevel
                WIFI_RSSI -> broker.wifiRssi
                WIFI_SPEED -> broker.wifiLinkSpeed

                SSID -> getSsidOrDefault(context.kContext)

                CID -> broker.getCellId(param)
                LAC -> broker.getLocationAreaCode(param)
                CELL -> broker.getCellState(param)
                WIFI -> broker.wifiState

                // A null address or interface name for the given index is returned as an empty
                // string.
                IF_IP -> broker.getIpAddress(param).orEmpty()
                IF_NAME -> broker.getInterfaceName(param).orEmpty()

                BLUETOOTH -> broker.bluetoothConnectionState

                AUDIO_NAME -> broker.getDeviceName(param)
                AUDIO_COUNT -> broker.audioDeviceCount
                // Below API 28 no address is read and an empty string is returned.
                AUDIO_ADDRESS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) broker.getDeviceAddress(param) else ""
                // The battery level is looked up by device address, so the address at index param
                // is read first. An empty address, or an API level below 28, yields an empty
                // string instead of a level.
                AUDIO_BATTERY ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val addr = broker.getDeviceAddress(param)
                        if (addr.isNotEmpty()) {
                            broker.getBluetoothBatteryLevel(addr)
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }

                else -> throw FunctionException("Invalid network mode: $type")

            }
        } catch (e: NoSuchElementException) {
            // Only a NoSuchElementException is converted here; the invalid-mode FunctionException
            // above propagates unchanged.
            throw FunctionException("Invalid number of arguments")
        }

    }

    override fun getIcon(): Int {
        return R.drawable.ic_function_nc
    }

    /**
     * Keys are compared with the lowercased first argument, so a constant with an uppercase letter
     * would make its branch unreachable.
     */
    companion object {
        private const val SIM_VOICE = "svoice"
        private const val SIM_DATA = "sdata"
        private const val SIM_COUNT = "simcount"
        private const val CARRIER = "carrier"
        private const val CELL_SIGNAL = "csig"
        private const val CELL_SIGNAL_DBM = "csigd"
        private const val CELL_SIGNAL_ASU = "csiga"
        private const val OPERATOR = "operator"
        private const val DATA_TYPE = "dtype"
        private const val DATA_TYPES = "dtypes"
        private const val SSID = "ssid"
        private const val WIFI_SIGNAL = "wsig"
        private const val WIFI_RSSI = "wrssi"
        private const val WIFI_SPEED = "wspeed"
        private const val LAC = "lac"
        private const val CID = "cid"
        private const val CELL = "cell"
        private const val WIFI = "wifi"
        private const val BLUETOOTH = "bt"
        private const val IF_NAME = "ifname"
        private const val IF_IP = "ifip"
        private const val AIRPLANE_MODE = "airplane"
        private const val AUDIO_COUNT = "acount"
        private const val AUDIO_NAME = "aname"
        private const val AUDIO_ADDRESS = "aaddr"
        private const val AUDIO_BATTERY = "abatt"

        /**
         * Returns the broker's SSID when non-empty. Otherwise a preview context gets the "noSSID"
         * placeholder and any other context gets an empty string.
         */
        private fun getSsidOrDefault(context: KContext): String {
            val bssid = context.resolveBroker().wifiSsid
            return when {
                bssid.isNotEmpty() -> bssid
                context.isPreview -> "noSSID"
                else -> ""
            }
        }

        /**
         * Uses the same fallback as the SSID helper: the operator name for subId, "NoOperator" in
         * preview when that name is empty, else an empty string.
         */
        private fun getOperatorNameOrDefault(context: KContext, subId: Int): CharSequence {
            val operator = context.resolveBroker().getOperatorName(subId)
            return when {
                operator.isNotEmpty() -> operator
                context.isPreview -> "NoOperator"
                else -> ""
            }
        }

        /**
         * Shared by evaluate and both helpers; the cast throws ClassCastException if the
         * CONNECTIVITY broker is of another type.
         */
        private fun KContext.resolveBroker(): ConnectivityBroker {
            return getBroker(BrokerType.CONNECTIVITY) as ConnectivityBroker
        }
    }
}
