/*
 * Keeps the current input source in Compose state so that readers see changes. It asks the
 * supplied predicate whether a raw source value is accepted.
 */
package app.input

import androidx.compose.runtime.mutableStateOf

class FilteredInputState(
    inputSource: InputSource,
    private val predicate: (InputSource) -> Boolean
) : InputSourceHolder {

    private val state = mutableStateOf(inputSource)

    override fun accepts(inputSource: Int): Boolean = predicate(InputSource(inputSource))

    override var source: Int
        get() = state.value.value
        set(value) {
            // The setter stores any value without consulting the predicate.
            state.value = InputSource(value)
        }
}
