package org.lansaza.lib.parser.functions

import b.h.c.d.IIcon
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.engine.R
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.CellState
import org.lansaza.lib.brokers.ConnectivityBroker
import org.lansaza.lib.brokers.SignalBroker
import org.lansaza.lib.brokers.WifiState
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.permission.Permission
import java.util.EnumSet

/**
 * `$nc(mode[, num])$`
 *
 * Returns network connectivity information
 *
 *  * `csig` : Get the present cellular signal level.
 *  * `operator` : Get the carrier's name.
 *  * `dtype` : Get the data type.
 *  * `dtypes` : Get the data types.
 *  * `ssid` : Get the SSID of the connected Wi-Fi network.
 *  * `wsig` : Get the present Wi-Fi signal level.
 *  * `csiga` : Get the present cellular Signal level as ASU.
 *  * `csigd` : Get the present cellular Signal level as DBM.
 *  * `wrssi` : Get the present Wi-Fi RSSI.
 *  * `wspeed` : Get the present Wi-Fi link speed.
 *  * `bt` : Get the present Bluetooth state.
 *  * `airplane` : Get airplane mode state.
 *  * `cid` : Get the basestation ID
 *  * `lac` : Get the LAC
 *  * `ifname[, num]` : Get the name of a given interface
 *  * `ifip[, num]` : Get the inet address of a given interface
 *
 */

class NetworkConnectivity() : DocumentedFunction("nc", R.string.function_network, 1, 2) {

    init {
        addArgument(ArgType.TEXT, "text", R.string.function_network_arg_type, false)
        addExample("csig", R.string.function_network_example_csig)
        addExample("operator", R.string.function_network_example_operator)
        addExample("dtype", R.string.function_network_example_dtype)
        addExample("dtypes", R.string.function_network_example_dtypes)
        addExample("ssid", R.string.function_network_example_ssid)
        addExample("wsig", R.string.function_network_example_wsig)
        addExample("csiga", R.string.function_network_example_csiga)
        addExample("csigd", R.string.function_network_example_csigd)
        addExample("wrssi", R.string.function_network_example_wrssi)
        addExample("wspeed", R.string.function_network_example_wspeed)
        addExample("bt", R.string.function_network_example_bt)
        addExample("airplane", R.string.function_network_example_airplane)
        addExample("ifip", R.string.function_network_example_if_ip)
        addExample("ifname", R.string.function_network_example_if_name)
        addExample("ifip, 1", R.string.function_network_example_if_ip_1)
        addExample("cid", R.string.function_network_example_cid)
        addExample("lac", R.string.function_network_example_lac)
        addEnumExample("\$nc(cell)\$", R.string.function_network_example_cell, EnumSet.allOf(
            CellState::class.java
        ))
        addEnumExample("\$nc(wifi)\$", R.string.function_network_example_wifi, EnumSet.allOf(
            WifiState::class.java
        ))

    }

    override val icon: IIcon
        get() = CommunityMaterial.Icon.cmd_signal_variant

    override fun getPermission(): Permission? {
        return Permission.PHONE_STATE
    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, c: ExpressionContext): Any {
        // Register the update and feature flags this function depends on
        if (c.hasUpdateFlags()) {
            c.updateInterval = 512L
            c.updateInterval = 1024L
            c.updateInterval = 524288L
            c.setFeatureFlag(4096)
        }
        try {
            val key = parseACIIArgument(arguments)?:""
            val mode = key.toLowerCase()

            val connectivityBroker = connectivityBroker(c.kContext)

            return when (mode) {
                "csig" -> signalStatus(c.kContext).phoneLevel
                "operator" -> operatorName(c.kContext)
                "dtype" -> connectivityBroker.dataType
                "dtypes" -> connectivityBroker.dataTypes
                "ssid" -> ssid(c.kContext)
                "wsig" -> signalStatus(c.kContext).wifiLevel
                "csiga" -> signalStatus(c.kContext).phoneAsuLevel
                "csigd" -> signalStatus(c.kContext).phoneDbm
                "wrssi" -> signalStatus(c.kContext).wifiRssi
                "wspeed" -> connectivityBroker.wifiSpeed
                "bt" -> connectivityBroker.bluetoothState
                "airplane" -> if (connectivityBroker(c.kContext).isAirplaneMode)  "1" else "0"
                "wifi" -> connectivityBroker.getWifiState()
                "cell" -> connectivityBroker.getCellState()
                "ifip" -> {
                    val broker = connectivityBroker(c.kContext)
                    var ifNum = 0
                    if (arguments.hasNext()) {
                        ifNum = parseACIIArgument(arguments).toIntOrNull()?:0
                    }
                    broker.interfaceIp(ifNum)
                }
                "cid" -> connectivityBroker(c.kContext).cellId
                "lac" -> connectivityBroker(c.kContext).lac
                "ifname" -> {
                    val broker = connectivityBroker(c.kContext)
                    var ifNum = 0
                    if (arguments.hasNext()) {
                        ifNum = parseACIIArgument(arguments).toIntOrNull()?:0
                    }
                    broker.interfaceName(ifNum)
                }
                else -> throw FunctionException("Invalid network mode: $mode")
            }
        } catch (ex: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }

    companion object {

        private fun ssid(context: KContext): String {
            val bc = context.getBroker(BrokerType.CONNECTIVITY) as ConnectivityBroker
            return bc.ssid.takeIf {
                it?.isNotEmpty() == true
            } ?: (if (context.isEditor) "noSSID" else "")
        }

        private fun operatorName(context: KContext): String {
            val bc = context.getBroker(BrokerType.CONNECTIVITY) as ConnectivityBroker
            return bc.operatorName.takeIf {
                it?.isNotEmpty() == true
            } ?: (if (context.isEditor) "NoOperator" else "")
        }

        private fun signalStatus(context: KContext): SignalBroker.SignalStatus {
            val bc = context.getBroker(BrokerType.SIGNAL) as SignalBroker
            return bc.status
        }

        private fun connectivityBroker(context: KContext): ConnectivityBroker {
            return context.getBroker(BrokerType.CONNECTIVITY) as ConnectivityBroker
        }

    }
}
