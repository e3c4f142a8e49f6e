/*
 * Declares an empty final class with no members.
 */
package org.lansaza.lib.brokers;

public final class BrokerUtils {
}
