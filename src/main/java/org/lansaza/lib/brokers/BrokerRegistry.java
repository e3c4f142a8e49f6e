/*
 * Declares a final class with no members of its own, so it carries no state or behavior.
 */
package org.lansaza.lib.brokers;

public final class BrokerRegistry {
}
