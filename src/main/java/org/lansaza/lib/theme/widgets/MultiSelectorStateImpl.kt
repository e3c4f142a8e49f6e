/*
 * Holds the animated state of a selector: a float position that moves toward the chosen index, and
 * two width values that animate between 50 and 15 depending on whether the selection is at the
 * first or the last option. selectOption launches three separate coroutines in the caller's scope,
 * all with the same 500 ms ease-in-out tween, so they run at the same time. Text colors are
 * derived from the animated position, so they change on every animation frame and tint each option
 * by its distance from that position.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The selection of a [MultiSelector]: the animated position of the selected option and the text
 * color of each option.
 */
@Stable
interface MultiSelectorState {
    val selectedPosition: Float
    val textColors: List<Color>
    fun selectOption(scope: CoroutineScope, index: Int)
}

@Stable
internal class MultiSelectorStateImpl(
    options: List<String>,
    initialIndex: Int,
    private val selectedColor: Color,
    private val unselectedColor: Color,
) : MultiSelectorState {
    /**
     * The start index is clamped into 0..lastIndex, so an initialIndex of 7 with 5 options starts
     * at 4. With an empty options list, coerceIn(0, -1) throws IllegalArgumentException.
     */
    private var positionAnim: Animatable<Float, AnimationVector1D> = Animatable(
        initialIndex.coerceIn(0, options.lastIndex).toFloat(),
    )
    /**
     * The start width targets 50 only while the selection is the first option, and 15 otherwise.
     */
    private var startWidthAnim: Animatable<Float, AnimationVector1D> = Animatable(
        if (initialIndex == 0) 50f else 15f,
    )
    private var endWidthAnim: Animatable<Float, AnimationVector1D> = Animatable(
        if (initialIndex == options.lastIndex) 50f else 15f,
    )
    /**
     * derivedStateOf computes lazily on first read, so buildColors sees count even though count is
     * declared below. It reads the Animatable's state-backed value, so it recomputes as the
     * position animates.
     */
    private var colors: State<List<Color>> = derivedStateOf { buildColors() }
    private val count: Int = options.size
    private val animationSpec: AnimationSpec<Float> = tween(
        durationMillis = 500,
        easing = EaseInOut,
    )

    override val selectedPosition: Float
        get() = positionAnim.value

    /**
     * Calling this again mid-animation restarts each Animatable from its current value toward the
     * new target, because animateTo cancels any animation already running on the same Animatable.
     */
    override fun selectOption(
        scope: CoroutineScope,
        index: Int,
    ) {
        scope.launch {
            positionAnim.animateTo(index.toFloat(), animationSpec)
        }
        scope.launch {
            startWidthAnim.animateTo(
                if (index == 0) 50f else 15f,
                animationSpec,
            )
        }
        scope.launch {
            // The end width targets 50 only when the last option is chosen.
            endWidthAnim.animateTo(
                if (index == count - 1) 50f else 15f,
                animationSpec,
            )
        }
    }

    private fun buildColors(): List<Color> {
        return MutableList(count) { index ->
            // Interpolate color based on distance from animated alpha
            val distance = abs(selectedPosition - index)
            // Only options within one step of the position get any tint. With position 1.25, index 1
            // gets factor 0.75, index 2 gets 0.25 and index 0 gets 0.
            val factor = (1f - distance.coerceAtMost(1f))
            // A factor of 0 gives unselectedColor and a factor of 1 gives selectedColor.
            lerp(unselectedColor, selectedColor, factor)
        }
    }

    override val textColors: List<Color>
        get() = colors.value

    /**
     * Compares the two colors, the three Animatable instances, the option count and the spec. The
     * option strings are not compared, only their number.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MultiSelectorStateImpl
        if (selectedColor != other.selectedColor) return false
        if (unselectedColor != other.unselectedColor) return false
        if (positionAnim != other.positionAnim) return false
        if (startWidthAnim != other.startWidthAnim) return false
        if (endWidthAnim != other.endWidthAnim) return false
        if (count != other.count) return false
        if (animationSpec != other.animationSpec) return false
        return true
    }

    /**
     * Combines the same fields that equals compares, so instances that are equal also hash equal.
     */
    override fun hashCode(): Int {
        var result = selectedColor.hashCode()
        result = 31 * result + unselectedColor.hashCode()
        result = 31 * result + positionAnim.hashCode()
        result = 31 * result + startWidthAnim.hashCode()
        result = 31 * result + endWidthAnim.hashCode()
        result = 31 * result + count
        result = 31 * result + animationSpec.hashCode()
        return result
    }
}
