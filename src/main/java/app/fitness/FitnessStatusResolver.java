package app.fitness;

import org.jetbrains.annotations.NotNull;
import org.lansaza.feature.fitness.model.FitnessClientStatus;

public final class FitnessStatusResolver {
    /** Maps an ordinal back to its status, or INVALID when none matches. */
    @NotNull
    public static final FitnessClientStatus statusForOrdinal(int rawValue) {
        for (FitnessClientStatus fitnessClientStatus : FitnessClientStatus.getEntries()) {
            if (rawValue == fitnessClientStatus.ordinal()) {
                return fitnessClientStatus;
            }
        }
        // Any value outside the known ordinals, including negatives, yields INVALID instead of
        // throwing.
        return FitnessClientStatus.INVALID;
    }
}
