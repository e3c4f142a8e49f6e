/*
 * Wraps a raw EGLImageKHR handle in its own type so it cannot be mixed up with other handle
 * wrappers. Equality and hashing depend only on the stored long.
 */
package egl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type-safe wrapper for an EGLImageKHR handle.
 */
public final class EglImage implements EglHandle {
    private final long nativeHandle;

    public EglImage(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public long getNativeHandle() {
        return nativeHandle;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EglImage)) {
            return false;
        }
        return getNativeHandle() == ((EglImage) o).getNativeHandle();
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so a handle of 0x100000001 hashes to 0.
        return Long.hashCode(getNativeHandle());
    }

    @Override
    @NotNull
    public String toString() {
        return "EGLImageKHR(nativeHandle=" + getNativeHandle() + ")";
    }
}
