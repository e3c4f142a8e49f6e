package app.shader2

import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Compiles AGSL sources into [RuntimeShader]s. Every call compiles anew; a bad source throws
 * IllegalArgumentException.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object RuntimeShaderFactory {

    @JvmStatic
    fun create(source: String): RuntimeShader = RuntimeShader(source)
}
