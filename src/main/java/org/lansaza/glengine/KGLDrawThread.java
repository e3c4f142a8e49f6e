/*
 * Runs a worker thread that sleeps until woken. Then, if the engine offers an EGL context, it
 * makes a shared context current and runs queued tasks in order before calling finishPreDraw. post
 * queues a task and wakes the loop, and requestStop sets a flag and wakes it. A wakeup flag
 * guarded by drawLock keeps a wakeup from being lost when it arrives while the loop is busy, and
 * the shared context is released on this thread when the loop ends.
 */
package org.lansaza.glengine;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLContext;

import org.lansaza.lib.KLog;

public class KGLDrawThread extends Thread {
    private static final String logTag = KLog.makeLogTag(KGLDrawThread.class);
    private KGLEngine engine;
    final Queue<Runnable> preDrawTasks = new ConcurrentLinkedQueue<>();
    private final Object drawLock = new Object();
    private final Object contextLock = new Object();
    private boolean wakeupMissed = false;
    private final KEGLSharedDrawContext sharedDrawContext = new KEGLSharedDrawContext();
    private final AtomicBoolean stopped = new AtomicBoolean(false);

    public KGLDrawThread() {
        setName("KGL Draw");
    }

    public void requestStop() {
        this.stopped.set(true);
        // The wakeup lets a waiting loop finish its current pass, draining any queued tasks,
        // before the loop check sees the flag and exits.
        wakeUp();
    }

    /**
     * The flag is set first, so a wakeup that comes while the loop is not waiting lets the next
     * loop pass skip one wait.
     */
    public void wakeUp() {
        synchronized (this.drawLock) {
            this.wakeupMissed = true;
            try {
                this.drawLock.notify();
            } catch (IllegalMonitorStateException ignored) {
                this.wakeupMissed = true;
            }
        }
    }

    @Override
    public void run() {
        KLog.v(logTag, "Draw called", new Object[0]);
        while (!this.stopped.get()) {
            if (!this.wakeupMissed) {
                synchronized (this.drawLock) {
                    try {
                        // Rechecked under the lock because wakeUp may have set the flag after the
                        // unlocked check, and waiting then would miss that wakeup.
                        if (!this.wakeupMissed) {
                            this.drawLock.wait();
                        }
                        this.wakeupMissed = false;
                    } catch (InterruptedException ignored) {
                        KLog.v(logTag, "Interrupted");
                        break;
                    }
                }
            } else {
                this.wakeupMissed = false;
            }
            synchronized (this.contextLock) {
                if (this.engine != null) {
                    EGLContext context = this.engine.getEGLContext();
                    // Without an engine or a context the queue is left untouched, so tasks wait
                    // for a later wakeup.
                    if (context != null && this.sharedDrawContext.ensureDrawContext(context)) {
                        while (true) {
                            Runnable task = this.preDrawTasks.poll();
                            if (task != null) {
                                try {
                                    task.run();
                                } catch (Exception e) {
                                    KLog.e(logTag, "Error while running pre draw task", e);
                                }
                            } else {
                                this.engine.finishPreDraw();
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Runs on this thread so the context it made current can be unbound before it is
        // destroyed.
        this.sharedDrawContext.releaseDrawContext();
    }

    public void setEngine(KGLEngine engine) {
        this.engine = engine;
    }

    public void post(Runnable runnable) {
        // The task is queued before the wakeup, so the pass triggered by that wakeup sees it.
        this.preDrawTasks.add(runnable);
        wakeUp();
    }
}
