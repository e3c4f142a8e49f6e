package org.lansaza.lib.taskqueue

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Named queue that runs submitted tasks one at a time on its own thread. A task waits the debounce
 * delay first and is dropped when another one is submitted meanwhile; each run is reported to the
 * observers as a [TaskResult] carrying the result or the exception.
 */
internal class TaskManager<T> private constructor(
    val name: String,
    private val scheduler: Scheduler
) {
    private val results = PublishSubject.create<TaskResult<T>>().toSerialized()
    private var delayMs = 0L
    private var pending: Disposable? = null

    fun observe(): Observable<TaskResult<T>> = results

    fun debounce(delayMs: Int) {
        this.delayMs = delayMs.toLong()
    }

    private val queued = java.util.concurrent.ConcurrentHashMap<String, Disposable>()

    @Synchronized
    fun submit(request: TaskRequest<T>) {
        if (request.requiresUnique) pending?.dispose()
        pending = scheduler.scheduleDirect(
            { queued.remove(request.id); run(request) },
            if (request.ignoreDelay) 0L else delayMs,
            TimeUnit.MILLISECONDS
        ).also { queued[request.id] = it }
    }

    /**
     * Cancels the queued tasks whose id starts with [prefix] and have not started yet.
     */
    fun cancelPrefixed(prefix: String) {
        queued.keys.filter { it.startsWith(prefix) }.forEach { queued.remove(it)?.dispose() }
    }

    private fun run(request: TaskRequest<T>) {
        results.onNext(
            try {
                TaskResult(request.id, request.task.execute())
            } catch (e: Exception) {
                TaskResult(request.id, exception = e)
            }
        )
    }

    companion object {
        fun <T> create(name: String): TaskManager<T> =
            TaskManager(name, Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, name) }))

        /** Runs the tasks on the given scheduler, side by side when it has several threads. */
        fun <T> create(name: String, scheduler: Scheduler): TaskManager<T> = TaskManager(name, scheduler)
    }
}
