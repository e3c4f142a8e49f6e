/*
 * Wraps a raw EGLSyncKHR handle as an immutable long, comparing and hashing by that value alone.
 */
package egl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type-safe wrapper for an EGLSyncKHR handle.
 */
public final class EglSync implements EglHandle {
    /**
     * Set once at construction; the wrapper never validates or releases the handle.
     */
    private final long nativeHandle;

    public EglSync(long nativeHandle) {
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
        // The type check keeps an EglSync and an EglImage that hold the same number unequal,
        // because each class tests only for itself.
        if (!(o instanceof EglSync)) {
            return false;
        }
        return getNativeHandle() == ((EglSync) o).getNativeHandle();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getNativeHandle());
    }

    @Override
    @NotNull
    public String toString() {
        return "EGLSyncKHR(nativeHandle=" + getNativeHandle() + ")";
    }
}
