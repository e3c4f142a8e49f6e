/*
 * Exposes the Kotlin top-level function toFloatArray to Java through one shared instance,
 * returning whatever float array it produces for an int.
 */
package org.lansaza.glengine.shaders;

import org.jetbrains.annotations.NotNull;
import app.shader2.ShaderUniformsKt;

public final class FloatArrayProvider {

    @NotNull
    public static final FloatArrayProvider INSTANCE = new FloatArrayProvider();

    private FloatArrayProvider() {}

    @NotNull
    public final float[] getValues(int i) {
        return ShaderUniformsKt.toFloatArray(i);
    }
}
