package org.lansaza.lib.content.events;

import android.content.Context;
import android.support.annotation.NonNull;

import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.annotation.Event;
import org.lansaza.lib.content.request.ContentManager;
import org.lansaza.lib.content.request.ContentRequest;

/**
 * Event that checks the {@link ContentManager} queues
 */

@Event
public class ContentCheckEvent {

    /**
     * Process {@link ContentManager} content load and sources
     *
     * @param context the context
     * @return a {@link KUpdateFlags} containing content update flags
     */
    @NonNull
    public KUpdateFlags processQueue(@NonNull Context context) {
        // Starts empty and is returned empty when neither queue is dirty; both load passes and the
        // source check add into it.
        KUpdateFlags updateFlags = new KUpdateFlags();

        if (ContentManager.queueDirty()) {
            ContentManager.processLoadQueue(context, updateFlags);
        }

        // Check the request sources and collect the update flags of the returned requests
        if (ContentManager.sourceQueueDirty(context)) {
            ContentRequest[] requests = ContentManager.checkRequestSources(context);
            if (requests.length > 0) {
                for (ContentRequest request : requests) {
                    updateFlags.add(request.getUpdateFlags());
                }
            }
        }

        // Checked again after the source check, so anything queued meanwhile is loaded in this
        // same call instead of waiting for the next one.
        if (ContentManager.queueDirty()) {
            ContentManager.processLoadQueue(context, updateFlags);
        }

        return updateFlags;
    }

}
