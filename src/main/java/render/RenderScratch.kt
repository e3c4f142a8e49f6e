package render

import android.graphics.RenderNode
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * A display list kept between frames, so a hardware canvas replays the recorded root instead of
 * issuing every module's draw calls again into the surface.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class RenderScratch {
    val node = RenderNode("root")
}
