package app.color

/**
 * Colour harmonies: colours whose hue stands at fixed angles on the colour wheel from a given
 * colour, with its saturation, value and alpha.
 */
object ColorHarmony {

    private fun rotate(color: Int, degrees: Float): Int {
        val hsv = color.toHsvColor()
        return hsv.copy(hue = ((hsv.hue + degrees) % 360f + 360f) % 360f).argb
    }

    /** The colour opposite on the wheel (180 degrees). */
    fun complement(color: Int): Int = rotate(color, 180f)

    /** The two neighbours of the complement (150 and 210 degrees). */
    fun splitComplements(color: Int): List<Int> = listOf(rotate(color, 150f), rotate(color, 210f))

    /** The neighbours before the colour (60 and 30 degrees back). */
    fun analogousBefore(color: Int): IntArray = intArrayOf(rotate(color, -60f), rotate(color, -30f))

    /** The neighbours after the colour (30 and 60 degrees on). */
    fun analogousAfter(color: Int): IntArray = intArrayOf(rotate(color, 30f), rotate(color, 60f))
}
