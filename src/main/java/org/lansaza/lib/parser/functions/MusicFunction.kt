/*
 * Returns one item of playback information chosen by a single text argument, such as track
 * metadata, position, cover path or media volume. The volume request is answered by the volume
 * broker before anything else. Every other request goes to the music broker, after first marking
 * the context with the music status flag, notifying its listener and recording that notification
 * access is needed. Position, percent and cover requests also set their own flags, and an unknown
 * parameter ends in a FunctionException.
 */
package org.lansaza.lib.parser.functions

import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.MusicBroker
import org.lansaza.lib.brokers.VolumeBroker
import org.lansaza.lib.music.MediaState
import org.lansaza.lib.options.VolumeStream
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.ServiceRequirement
import res.R
import java.util.EnumSet
import java.util.NoSuchElementException

class MusicFunction : DocumentedFunction(
    "mi", R.string.function_music_title,
    R.string.function_music_desc, 1
) {

    /**
     * Parameter words accepted as the argument and matched ignoring case; they are also used to
     * build the examples in init.
     */
    companion object {

        private const val ARTIST_PARAM = "artist"

        private const val ALBUM_PARAM = "album"

        private const val TITLE_PARAM = "title"

        private const val LEN_PARAM = "len"

        private const val VOL_PARAM = "vol"

        private const val POS_PARAM = "pos"

        private const val PERCENT_PARAM = "percent"

        private const val STATE_PARAM = "state"

        private const val COVER_PARAM = "cover"

        private const val PACKAGE_PARAM = "package"

        private const val TRACK_PARAM = "track"
    }


    init {

        addArgument(
            ArgType.OPTION,
            "type",
            R.string.function_music_arg_param,
            false
        )

        addFunctionExample(ALBUM_PARAM, R.string.function_music_example_album)
        addFunctionExample(ARTIST_PARAM, R.string.function_music_example_artist)
        addFunctionExample(TITLE_PARAM, R.string.function_music_example_title)
        // These examples show len and pos passed through tf with an mm:ss pattern.
        addExample("\$tf(mi($LEN_PARAM), mm:ss)\$", R.string.function_music_example_len_mmss)
        addExample("\$tf(mi($POS_PARAM), mm:ss)\$", R.string.function_music_example_pos_mmss)
        addFunctionExample(LEN_PARAM, R.string.function_music_example_len)
        addFunctionExample(POS_PARAM, R.string.function_music_example_pos)
        addFunctionExample(VOL_PARAM, R.string.function_music_example_vol)
        addFunctionExample(PERCENT_PARAM, R.string.function_music_example_percent)
        addFunctionExample(COVER_PARAM, R.string.function_music_example_covertart)
        addFunctionExample(PACKAGE_PARAM, R.string.function_music_example_pkg)
        addFunctionExample(TRACK_PARAM, R.string.function_music_example_track)
        addExample("\$ni(mi(package), bicon)\$", R.string.function_music_example_pkg_icon)
        // The state example lists every MediaState value as its options.
        addExampleWithOptions(
            "\$mi(state)\$",
            R.string.function_music_example_state, EnumSet.allOf(
                MediaState::class.java
            )
        )


    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, context: ExpressionContext): Any {
        try {
            // The argument is read with next and trimmed, so a missing argument raises
            // NoSuchElementException, which is caught below.
            val streamParam = arguments.next().toString().trim()
            // Volume is handled first and returns before the music broker is fetched, so it sets
            // only the volume flag and records no notification access requirement. Flags are set
            // only when the context carries them.
            if (VOL_PARAM.equals(streamParam, ignoreCase = true)) {
                if (context.hasFlags()) {
                    context.setFlagBits(ContentFlags.FLAG_VOLUME)
                }
                return (context.kContext.getBroker(BrokerType.VOLUME) as VolumeBroker)
                    .getVolume(
                        VolumeStream.MEDIA.mainStreamType
                    )
            }
            val musicBroker = context.kContext.getBroker(BrokerType.MUSIC) as MusicBroker
            if (context.hasFlags()) {
                context.setFlagBits(ContentFlags.FLAG_MUSIC_STATUS)
                context.notifyListener(256)
            }
            // The requirement is recorded for every non-volume parameter, including an unknown one
            // that throws below.
            context.addServiceRequirement(
                ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                "Function: " + getDescription(context.appContext)
            )
            if (ARTIST_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.artist
            }
            if (ALBUM_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.album
            }
            if (TITLE_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.trackTitle
            }
            if (LEN_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.durationSeconds
            }
            if (STATE_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.mediaState
            }
            if (PACKAGE_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.packageName
            }
            if (TRACK_PARAM.equals(streamParam, ignoreCase = true)) {
                return musicBroker.titleIndex
            }
            // Position and percent add the progress flag on top of the music status flag set
            // above.
            if (POS_PARAM.equals(streamParam, ignoreCase = true)) {
                if (context.hasFlags()) {
                    context.setFlagBits(ContentFlags.FLAG_MUSIC_PROGRESS)
                }
                return musicBroker.positionSeconds
            }
            if (PERCENT_PARAM.equals(streamParam, ignoreCase = true)) {
                if (context.hasFlags()) {
                    context.setFlagBits(ContentFlags.FLAG_MUSIC_PROGRESS)
                }
                // A zero duration returns the integer 0 instead of dividing by zero. Otherwise the
                // result is a Double: duration 200 and position 50 give 100.0 / 200 * 50 = 25.0.
                return if (musicBroker.durationSeconds == 0) {
                    0
                } else {
                    100.0 / musicBroker.durationSeconds * musicBroker.positionSeconds
                }
            }
            if (COVER_PARAM.equals(streamParam, ignoreCase = true)) {
                if (context.hasFlags()) {
                    context.setFlagBits(ContentFlags.FLAG_MUSIC_COVER)
                }
                return musicBroker.coverPath
            }
            // This FunctionException is not caught by the NoSuchElementException handler, so it
            // reaches the caller unchanged.
            throw FunctionException("Invalid music parameter: $streamParam")
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }

    override fun getIcon(): Int =
        R.drawable.ic_function_mi

}
