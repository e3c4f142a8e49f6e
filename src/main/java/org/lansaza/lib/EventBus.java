package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds events posted between two drawn frames of the live wallpaper; the engine hands them to
 * the subscribers of the default bus once a visible frame is drawn.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    private final ConcurrentLinkedQueue<Object> pending = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Object> queued = new ConcurrentLinkedQueue<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(@NonNull Object event) {
        pending.add(event);
    }

    /**
     * Delivers the events posted since the last frame. Events posted while delivering wait for
     * dispatchQueued.
     */
    public void dispatchPending(@NonNull Context context) {
        int count = pending.size();
        for (int i = 0; i < count; i++) {
            Object event = pending.poll();
            if (event != null) {
                queued.add(event);
            }
        }
        deliver(queued, count);
    }

    public void dispatchQueued(@NonNull Context context) {
        deliver(pending, pending.size());
    }

    private static void deliver(ConcurrentLinkedQueue<Object> events, int count) {
        for (int i = 0; i < count; i++) {
            Object event = events.poll();
            if (event == null) {
                break;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }
}
