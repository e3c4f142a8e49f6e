/*
 * Closed set of sources a load request reads from; only RestoreMode carries no data, and the load
 * request maps each case to a state.
 */
package presetmanager.io

import java.io.InputStream

sealed class PresetIoMode {
    object RestoreMode : PresetIoMode()

    data class Archive(
        val archive: String
    ) : PresetIoMode()

    data class JsonStream(
        val inputStream: InputStream
    ) : PresetIoMode()

    data class JsonData(
        val data: String
    ) : PresetIoMode()
}
