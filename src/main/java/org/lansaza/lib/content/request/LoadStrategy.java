/*
 * Enumerates two request load strategies, NEVER_QUEUE and ALWAYS_QUEUE, with no extra data.
 */
package org.lansaza.lib.content.request;

public enum LoadStrategy {
    NEVER_QUEUE,
    ALWAYS_QUEUE
}
