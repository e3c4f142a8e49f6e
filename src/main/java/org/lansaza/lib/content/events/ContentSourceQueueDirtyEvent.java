package org.lansaza.lib.content.events;

import org.lansaza.lib.annotation.Event;

/**
 * Event sent when the content source queue has been modified
 */
@Event
public class ContentSourceQueueDirtyEvent {
}
