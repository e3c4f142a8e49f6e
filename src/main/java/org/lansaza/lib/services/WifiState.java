/*
 * Three wifi states; their declared order fixes the ordinals DISABLED < ENABLED < CONNECTED.
 */
package org.lansaza.lib.services;

public enum WifiState {
    DISABLED,
    ENABLED,
    CONNECTED
}
