/*
 * Declares two location modes, AUTOMATIC and FIXED, with no other members.
 */
package org.lansaza.lib.location;

public enum KLocationType {
    AUTOMATIC,
    FIXED
}
