/*
 * Implements the bp expression function, which loads an image given as text, extracts a Palette
 * from it and returns one colour as a hex string, or a caller-supplied default. evaluate reads the
 * mode, the image source and the optional default in that order, builds a palette request through
 * ContentRequestQueue, and passes the resulting Palette and the mode to findSwatchColor. A result
 * of 0 from findSwatchColor means no colour, so evaluate falls back to the default. Errors raised
 * while loading are recorded on the ExpressionContext through reportError rather than ending
 * evaluation.
 */
package org.lansaza.lib.parser.functions

import androidx.palette.graphics.Palette
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.extensions.withAlpha
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.utils.UnitHelper
import res.R

/**
 * Searchs for color on a bitmap
 */
class BitmapPaletteFunction :
    DocumentedFunction("bp", R.string.function_bitmappalette_title, R.string.function_bitmappalette_desc, 2, 3) {

    companion object {

        /**
         * Listener target for the palette request: records a load error on the context, and does
         * nothing when the callback passes null.
         */
        private fun reportError(context: ExpressionContext, e: Exception?) {
            e?.let {
                context.addError(it)
            }
        }

        /**
         * Maps a mode name to a colour: plain names give the swatch rgb, names ending in bc give
         * its bodyTextColor and names ending in tc its titleTextColor. Only muted and vibrant fall
         * back to the dominant swatch; the light and dark variants and all text colours give
         * nothing when their swatch is absent. dominantbtc returns the same value as dominantbc.
         * Unknown names, a null palette or a missing swatch give 0.
         */
        private fun findSwatchColor(palette: Palette?, name: String?): Int {
            val color: Int? = when (name) {
                "muted" -> (palette?.mutedSwatch ?: palette?.dominantSwatch)?.rgb
                "dominant" -> palette?.dominantSwatch?.rgb
                "vibrant" -> (palette?.vibrantSwatch ?: palette?.dominantSwatch)?.rgb
                "lmuted" -> palette?.lightMutedSwatch?.rgb
                "lvibrant" -> palette?.lightVibrantSwatch?.rgb
                "dmuted" -> palette?.darkMutedSwatch?.rgb
                "dvibrant" -> palette?.darkVibrantSwatch?.rgb
                "mutedbc" -> palette?.mutedSwatch?.bodyTextColor
                "mutedtc" -> palette?.mutedSwatch?.titleTextColor
                "vibrantbc" -> palette?.vibrantSwatch?.bodyTextColor
                "vibranttc" -> palette?.vibrantSwatch?.titleTextColor
                "lmutedbc" -> palette?.lightMutedSwatch?.bodyTextColor
                "lmutedtc" -> palette?.lightMutedSwatch?.titleTextColor
                "lvibrantbc" -> palette?.lightVibrantSwatch?.bodyTextColor
                "lvibranttc" -> palette?.lightVibrantSwatch?.titleTextColor
                "dmutedbc" -> palette?.darkMutedSwatch?.bodyTextColor
                "dmutedtc" -> palette?.darkMutedSwatch?.titleTextColor
                "dvibrantbc" -> palette?.darkVibrantSwatch?.bodyTextColor
                "dvibranttc" -> palette?.darkVibrantSwatch?.titleTextColor
                "dominantbc" -> palette?.dominantSwatch?.bodyTextColor
                "dominanttc" -> palette?.dominantSwatch?.titleTextColor
                "dominantbtc" -> palette?.dominantSwatch?.bodyTextColor
                else -> null
            }
            // Found colours pass through withAlpha(255); 0 is the not-found value that evaluate
            // checks before choosing the default.
            return color?.withAlpha(255) ?: 0
        }
    }

    /**
     * The order of these arguments is the order evaluate reads them: mode, then bitmap, then the
     * optional default, within the 2 to 3 argument range passed to the superclass.
     */
    init {
        addArgument(ArgType.OPTION, "mode", R.string.function_bitmappalette_arg_mode, false)
        addArgument(ArgType.OPTION, "bitmap", R.string.function_bitmappalette_arg_bitmap, false)
        addArgument(ArgType.OPTION, "default", R.string.function_bitmappalette_arg_default, true)

        addFunctionExample("muted, mi(cover)", R.string.function_bitmappalette_example_muted)
        addFunctionExample("vibrant, mi(cover)", R.string.function_bitmappalette_example_vibrant)
        addFunctionExample("dominant, mi(cover)", R.string.function_bitmappalette_example_dominant)
        addFunctionExample("mutedbc, mi(cover)", R.string.function_bitmappalette_example_mutedbc)
        addFunctionExample("vibrantbc, mi(cover)", R.string.function_bitmappalette_example_vibrantbc)
        addFunctionExample("mutedtc, mi(cover)", R.string.function_bitmappalette_example_mutedtc)
        addFunctionExample("vibranttc, mi(cover)", R.string.function_bitmappalette_example_vibranttc)
        addFunctionExample("dmuted, mi(cover)", R.string.function_bitmappalette_example_dmuted)
        addFunctionExample("dvibrant, mi(cover)", R.string.function_bitmappalette_example_dvibrant)
        addFunctionExample("dmutedbc, mi(cover)", R.string.function_bitmappalette_example_dmutedbc)
        addFunctionExample("dvibrantbc, mi(cover)", R.string.function_bitmappalette_example_dvibrantbc)
        addFunctionExample("dmutedtc, mi(cover)", R.string.function_bitmappalette_example_dmutedtc)
        addFunctionExample("dvibranttc, mi(cover)", R.string.function_bitmappalette_example_dvibranttc)
        addFunctionExample("lmuted, mi(cover)", R.string.function_bitmappalette_example_lmuted)
        addFunctionExample("lvibrant, mi(cover)", R.string.function_bitmappalette_example_lvibrant)
        addFunctionExample("lmutedbc, mi(cover)", R.string.function_bitmappalette_example_lmutedbc)
        addFunctionExample("lvibrantbc, mi(cover)", R.string.function_bitmappalette_example_lvibrantbc)
        addFunctionExample("lmutedtc, mi(cover)", R.string.function_bitmappalette_example_lmutedtc)
        addFunctionExample("lvibranttc, mi(cover)", R.string.function_bitmappalette_example_lvibranttc)
        addFunctionExample("dominanttc, mi(cover)", R.string.function_bitmappalette_example_dominanttc)
        addFunctionExample("dominantbc, mi(cover)", R.string.function_bitmappalette_example_dominantbtc)
    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ExpressionContext): Any {
        val default: String
        val option: String
        var customPalette: Palette? = null
        try {
            // Marks the expression as depending on a palette, but only when the context tracks
            // flags.
            if (context.hasFlags()) {
                context.setFlagBits(ContentFlags.FLAG_PALETTE)
            }
            option = nextText(arguments)
            var data = arguments.next().toString()
            // Strips every leading and trailing character up to and including space, so control
            // characters are removed along with blanks.
            data = data.trim { it <= ' ' }
            // Without a third argument the fallback is the empty string.
            default = if (arguments.hasNext()) nextText(arguments) else ""
            // When data is empty, no load is attempted and the default is returned.
            customPalette = if (StringUtils.isEmpty(data)) {
                null
            } else {
                // Requests the image at up to 1024x1024 with upscaling and a sample size of 1.
                // When the NO_FETCH_KEY variable is set, the request is limited to cached content.
                // getOutput supplies the Palette or null, and load failures reach reportError
                // through the listener.
                ContentRequestQueue.paletteBuilder(data)
                    .setPrimaryUri(data)
                    .setContext(context.kContext)
                    .addParams(ContentFlags.PALETTE)
                    .setSampleSize(1)
                    .setMaxWidth(1024)
                    .setMaxHeight(1024)
                    .setUpscale(true)
                    .setListener { e -> reportError(context, e) }
                    .setCacheOnly(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                    .build(context.appContext)
                    .getOutput(context.appContext)
            }
        } catch (e: NumberFormatException) {
            // Argument and loading failures become FunctionException: too few arguments, a bad
            // number, or a NullPointerException raised while loading.
            throw FunctionException("Invalid type of arguments: " + e.message)
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        } catch (e: NullPointerException) {
            throw FunctionException("Bitmap not found or not loaded")
        }

        // Any exception from the lookup is swallowed, so a bad palette gives the default instead
        // of failing the expression.
        if (customPalette != null) {
            try {
                val color = findSwatchColor(customPalette, option)
                if (color != 0) {
                    return UnitHelper.argbToHex(color)
                }
            } catch (ignore: Exception) {
            }
        }
        // Reached when there is no source, no palette, an unknown mode, a missing swatch or a
        // lookup exception.
        return default
    }

    override fun getIcon(): Int = R.drawable.ic_function_bp
}
