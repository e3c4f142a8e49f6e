package leak;

import android.util.CloseGuard;

/**
 * Factory to create CloseGuard instances.
 */
public final class CloseGuardFactory {

    /**
     * Returns a new instance on every call; nothing is cached or shared here.
     */
    public static CloseGuard create() {
        return new CloseGuard();
    }

}
