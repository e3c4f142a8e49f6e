/*
 * Final class with no members. It holds no state and provides nothing.
 */
package org.lansaza.config;

public final class ConfigModule2 {
}
