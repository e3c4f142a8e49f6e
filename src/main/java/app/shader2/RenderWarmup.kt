package app.shader2

import android.os.Build
import androidx.annotation.RequiresApi
import org.lansaza.lib.options.ShaderDef
import org.lansaza.lib.options.ShaderSources

/**
 * Compiles every built-in shader once per process, so the driver has them ready before the first
 * effect is drawn. Later calls return at once.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object RenderWarmup {
    @Volatile
    private var warmedUp = false

    @JvmStatic
    @Synchronized
    fun warmUp() {
        if (warmedUp) return
        warmedUp = true
        for (def in ShaderDef.values()) {
            if (def != ShaderDef.NONE) {
                RuntimeShaderFactory.create(ShaderSources.getShaderSource(def))
            }
        }
    }
}
