package org.lansaza.lib.content.events;

import org.lansaza.lib.annotation.Event;

/**
 * Event sent when the content queue has been modified
 */
@Event
public class ContentQueueDirtyEvent {
}
