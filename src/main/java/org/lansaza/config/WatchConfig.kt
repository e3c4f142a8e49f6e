/*
 * Reads and writes watch settings held as strings in a ConfigStore: getters parse the stored text
 * into ints, enums and maps, and setters write text back. The interactive refresh interval is
 * derived from the refresh rate and cached until onSettingsChanged clears it. Sync nodes are kept
 * as one comma-joined text of id:name entries, and node info as one JSON object keyed by node id.
 * Both are updated by reading the whole value, changing one entry and writing it all back.
 * Instances come from the companion, a LazyValue given the private constructor.
 */
package org.lansaza.config

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.options.RefreshRate
import org.lansaza.lib.options.WatchSyncMode
import org.lansaza.lib.utils.LazyValue

class WatchConfig private constructor(
    context: Context
) : ConfigStore(context, true) {

    companion object : LazyValue<WatchConfig, Context>(::WatchConfig) {

        const val REFRESH_RATE_KEY = "settings_refresh_rate"
        const val SYNC_NODES_KEY = "settings_sync_nodes"
        const val CURRENT_SPACE_ID_KEY = "settings_current_space_id"
        const val NODES_INFO_KEY = "settings_nodes_info"
        const val SYNC_DATA_MODE_KEY = "settings_sync_data_mode"
        const val SYNC_GLOBALS_MODE_KEY = "settings_sync_globals_mode"
        const val PICK_DEVICES_KEY  = "settings_pick_devices"

        private val DEFAULT_SIZE = WatchSize(720, 1.0f)

        fun getDefaultSize() = DEFAULT_SIZE

    }

    private var cachedRefreshMillis: Long? = null

    @Serializable
    data class NodeInfo(
        @SerialName("id") val id: String,
        @SerialName("network_available") val networkAvailable: Boolean = true,
        @SerialName("last_rsync") val lastRsync: Long = 0L
    )

    @Serializable
    private data class NodeInfoMap(
        @SerialName("nodes") val nodes: Map<String, NodeInfo> = emptyMap()
    )

    val hasCurrentSpace: Boolean
        get() = getString(CURRENT_SPACE_ID_KEY).toIntOrNull() != null

    val currentSpaceId: Int
        get() = getString(CURRENT_SPACE_ID_KEY).toIntOrNull() ?: 0

    val syncGlobalsMode: WatchSyncMode
        get() = getEnum(SYNC_GLOBALS_MODE_KEY, WatchSyncMode::class)

    val syncDataMode: WatchSyncMode
        get() = getEnum(SYNC_DATA_MODE_KEY, WatchSyncMode::class)

    val refreshRate: RefreshRate
        get() = getEnum(REFRESH_RATE_KEY, RefreshRate::class)

    val interactiveRefreshMillis: Long
        get() {
            // The first computed value is kept and reused until onSettingsChanged resets it to
            // null.
            return cachedRefreshMillis ?: run {
                refreshRate.watchInteractiveRefreshMillis
                    .also { cachedRefreshMillis = it }
            }
        }

    // Stored as comma separated "id:name" entries
    val syncNodes: Map<String, String>
        get() {
            // Example: " a:Phone, ,b:Watch" gives {a=Phone, b=Watch}. An entry with no colon maps
            // the id to itself, because substringAfter returns the whole string when the delimiter
            // is missing. For duplicate ids, the last entry wins.
            return getString(SYNC_NODES_KEY)
                .nullIfEmpty()
                ?.split(",")
                ?.map { it.trim() }
                ?.filter { it.nullIfEmpty() != null }
                ?.associate {
                    it.substringBefore(":") to it.substringAfter(":")
                } ?: emptyMap()
        }

    override fun onSettingsChanged() {
        cachedRefreshMillis = null
    }

    fun getActiveSpaceKey(spaceId: PresetSpace): String {
        return spaceId.presetVariant.formatKey(spaceId.index, "active.${spaceId.presetVariant.keySuffix()}")
    }

    fun setCurrentSpaceId(id: Int) {
        setString(CURRENT_SPACE_ID_KEY, id.toString())
    }

    fun getNodeInfo(nodeId: String): NodeInfo {
        val map = loadNodeInfoMap()
        // An unknown id yields a default NodeInfo, with network available and last rsync 0,
        // without storing it.
        return map.nodes[nodeId] ?: NodeInfo(
            id = nodeId
        )
    }

    fun putNodeInfo(nodeId: String, nodeInfo: NodeInfo) {
        val map = loadNodeInfoMap()
        val newNodes = map.nodes.toMutableMap()
        newNodes[nodeId] = nodeInfo
        val newMap = NodeInfoMap(newNodes)
        setString(NODES_INFO_KEY, json.encodeToString(newMap))
    }

    fun setRefreshRate(value: RefreshRate) {
        setString(REFRESH_RATE_KEY, value.toString())
    }

    fun toggleSyncNode(nodeId: String, nodeName: String) {
        val mutableMap = syncNodes.toMutableMap()
        // Removal ignores nodeName. Entries keep their insertion order because both associate and
        // toMutableMap produce linked maps.
        if (mutableMap.containsKey(nodeId)) {
            mutableMap.remove(nodeId)
        } else {
            mutableMap.put(nodeId, nodeName)
        }
        val joined = mutableMap.entries.joinToString(",") { (key, value) ->
            "$key:$value"
        }
        setString(SYNC_NODES_KEY, joined)
    }


    private fun loadNodeInfoMap(): NodeInfoMap =
        getString(NODES_INFO_KEY)
            .nullIfEmpty()
            ?.let {
                // Decode failures are swallowed, so corrupt JSON reads as an empty map and is
                // overwritten by the next putNodeInfo.
                try {
                    json.decodeFromString<NodeInfoMap>(it)
                } catch (e: Exception) {
                    null
                }
            } ?: NodeInfoMap()

    data class WatchSize(val width: Int, val scaling: Float)

}
