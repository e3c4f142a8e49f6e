/*
 * Lists the sources a preset load can read from: a named archive, a JSON string, a JSON input
 * stream, or a restore that carries no payload.
 */
package app.presetmanager.request

import java.io.InputStream

internal sealed class PresetManagerIOMode {
    data class ArchiveMode(
        val archive: String
    ) : PresetManagerIOMode() {
        override fun toString() = "Archive(archive=$archive)"
    }

    data class JsonDataMode(
        val data: String
    ) : PresetManagerIOMode() {
        override fun toString() = "JsonData(data=$data)"
    }

    data class JsonStreamMode(
        val inputStream: InputStream
    ) : PresetManagerIOMode() {
        override fun toString() = "JsonStream(inputStream=$inputStream)"
    }

    /**
     * Holds no data, so one shared instance serves every restore.
     */
    object RestoreMode : PresetManagerIOMode()
}
