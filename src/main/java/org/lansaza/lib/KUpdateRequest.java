package org.lansaza.lib;

import org.lansaza.lib.annotation.Event;

/**
 * An update request carrying the {@link KUpdateFlags} to be processed.
 */

@Event
public class KUpdateRequest {
    private final KUpdateFlags updateFlags;

    /**
     * Keeps the passed flags instance itself rather than a copy, so later changes to it show
     * through getKUpdateFlags.
     */
    public KUpdateRequest(KUpdateFlags mode) {
        this.updateFlags = mode;
    }

    public KUpdateRequest(int kUpdateMode) {
        this.updateFlags = new KUpdateFlags(kUpdateMode);
    }

    public KUpdateFlags getKUpdateFlags() {
        return updateFlags;
    }
}
