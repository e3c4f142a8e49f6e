package app.input

/** Holds the current input source and tells which sources it accepts (FilteredInputState). */
interface InputSourceHolder {
    var source: Int

    fun accepts(inputSource: Int): Boolean
}
