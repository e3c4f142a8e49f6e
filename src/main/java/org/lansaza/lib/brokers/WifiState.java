/*
 * Enumerates three Wi-Fi states, ordered by ordinal as DISABLED, ENABLED, CONNECTED.
 */
package org.lansaza.lib.brokers;

public enum  WifiState {
    DISABLED,
    ENABLED,
    CONNECTED
}
