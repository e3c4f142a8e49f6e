/*
 * Reads from the music broker's queue. With len it returns the broker's queueIndex; with title or
 * sub it reads an index argument and returns that entry's title or subtitle. The music status
 * flag, listener notification and notification access requirement are applied before any argument
 * is read, so they take effect even when the call then fails.
 */
package org.lansaza.lib.parser.functions

import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.MusicBroker
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.ServiceRequirement
import res.R
import java.util.NoSuchElementException

class MusicQueueFunction : DocumentedFunction(
    "mq",
    R.string.function_music_queue_title,
    R.string.function_music_queue_desc,
    1, 2
) {

    companion object {

        private const val TITLE_PARAM = "title"

        private const val SUB_PARAM = "sub"

        private const val LEN_PARAM = "len"
    }

    init {

        addArgument(
            ArgType.OPTION,
            "type",
            R.string.function_music_queue_arg_index,
            false
        )

        addArgument(
            ArgType.OPTION,
            "index",
            R.string.function_music_queue_arg_param,
            true
        )

        // The examples compute the index from mi(track), giving entries next to the current
        // track's value.
        addFunctionExample(
            String.format("%s, mi(track) + 1", TITLE_PARAM),
            R.string.function_music_queue_example_title
        )

        addFunctionExample(
            String.format("%s, mi(track) - 1", SUB_PARAM),
            R.string.function_music_queue_example_sub
        )

        addFunctionExample(
            LEN_PARAM,
            R.string.function_music_queue_example_len
        )

    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, context: ExpressionContext): Any {

        val musicBroker = context.kContext.getBroker(BrokerType.MUSIC) as MusicBroker
        if (context.hasFlags()) {
            context.setFlagBits(ContentFlags.FLAG_MUSIC_STATUS)
            context.notifyListener(256)
        }

        context.addServiceRequirement(
            ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
            "Function: " + getDescription(context.appContext)
        )

        try {
            val streamParam = nextText(arguments)
            // Parameter words are compared case-sensitively here, unlike in MusicFunction. len
            // returns without reading an index.
            if (LEN_PARAM == streamParam) {
                return musicBroker.queueIndex
            }

            // The index is read before the parameter is checked, so an unknown parameter still
            // consumes it before the FunctionException below.
            val trackIndex = nextInt(arguments)

            if (TITLE_PARAM == streamParam) {
                return musicBroker.getQueueTitle(trackIndex)

            }

            if (SUB_PARAM == streamParam) {
                return musicBroker.getQueueSubTitle(trackIndex)
            }

            throw FunctionException("Invalid music queue parameter: $streamParam")

        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }

    }

    override fun getIcon(): Int =
        R.drawable.ic_function_mq

}
