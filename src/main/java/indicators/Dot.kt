package indicators

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * One dot of a loading indicator: a filled circle of the given size and colour.
 */
@Composable
fun Dot(modifier: Modifier = Modifier, size: Dp, color: Color) {
    Box(modifier.size(size).background(color, CircleShape))
}
