package app.fitness;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

/**
 * Abstracts the clock so callers can supply a fixed or shifted instant.
 */
public interface InstantProvider {
    @NotNull
    Instant currentInstant();
}
