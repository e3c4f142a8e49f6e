/*
 * Deduplicates KFile load requests. enqueue adds a file to a shared queue and posts a KFileRequest
 * on the bus only if that file is not already pending. An asynchronous subscriber then loads the
 * file through its KFileManager. If the manager returns a file, it requests a draw update with the
 * given flags. It then drops the file from the queue so that the file can be enqueued again. The
 * broker registers on the bus when constructed and unregisters in onDestroy.
 */
package org.lansaza.lib.brokers;

import android.support.annotation.NonNull;

import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.lansaza.lib.KBus;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.utils.CrashHelper;

/**
 * A {@link KBroker} that handle KFile caching features
 */
public class KFileBroker extends KBroker implements KBus.BusExceptionHandler {

    private final LinkedList<KFile> mQueue = new LinkedList<>();

    protected KFileBroker(KBrokerManager mgr) {
        super(mgr);
        KEnv.registerOnBus(this);
    }

    @Override
    protected void onVisibilityChanged(boolean mIsVisible) {

    }

    @Override
    protected void onDestroy() {
        KEnv.unregisterFromBus(this);
    }

    @Override
    public void onSubscriberExceptionEvent(@NonNull SubscriberExceptionEvent event) {
        // Bus subscriber exceptions are passed to CrashHelper.handleSilentException with this
        // broker's context.
        CrashHelper.handleSilentException(getContext(), event.throwable);
    }

    public void enqueue(@NonNull KFileManager manager, @NonNull KFile file, KUpdateFlags flags) {
        synchronized (mQueue) {
            // The check relies on KFile equality, so a file that is already waiting for its async
            // load is not posted again.
            if (!mQueue.contains(file)) {
                mQueue.add(file);
                KEnv.postOnBus(new KFileRequest(file, manager, flags));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onKFileRequest(KFileRequest request) {
        if (request.mKFileManager.getFile(request.mKFile) != null) {
            requestDrawUpdate(request.mKUpdateFlags, 200L);
        }
        synchronized (mQueue) {
            // The file is removed whether or not getFile returned null, so a file that failed to
            // load can be enqueued again later.
            mQueue.remove(request.mKFile);
        }
    }

    public static class KFileRequest {
        private final KFile mKFile;
        private final KFileManager mKFileManager;
        private final KUpdateFlags mKUpdateFlags;

        public KFileRequest(KFile kFile, KFileManager KFileManager, KUpdateFlags KUpdateFlags) {
            mKFile = kFile;
            mKFileManager = KFileManager;
            mKUpdateFlags = KUpdateFlags;
        }
    }
}
