/*
 * Maps the heart rate measurement characteristic UUID to a readable name, in a static table filled
 * when the class loads.
 */
package org.lansaza.lib.bt;

import java.util.HashMap;
import java.util.UUID;

public class BTGattAttributes {
    private static final HashMap<UUID, String> attributes = new HashMap<>();
    public static UUID heartRateMeasurement = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    static {
        attributes.put(heartRateMeasurement, "Heart Rate Measurement");
    }
}
