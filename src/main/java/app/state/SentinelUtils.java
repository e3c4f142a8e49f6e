package app.state;

import org.jetbrains.annotations.Nullable;

import observer.Observer;
import observer.Sentinel;

/**
 * Helpers for {@link Sentinel}.
 */
public final class SentinelUtils {

    /**
     * Tests if the given observer is a sentinel.
     *
     * @param observer the observer to test.
     * @return true if the item is a {@link Sentinel}, otherwise false.
     */
    public static final boolean isSentinel(@Nullable Observer observer) {
        // This compares identity, so only the single INSTANCE counts. Null gives false.
        return observer == Sentinel.INSTANCE;
    }

}
