/*
 * Submits two requests within one 100 ms debounce window on a virtual-time scheduler and records
 * each result.
 */
package org.lansaza.lib.taskqueue

import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class TaskManagerTest {

    private fun runTwo(requiresUnique: Boolean): List<String> {
        val scheduler = TestScheduler()
        val manager = TaskManager.create<String>("test", scheduler)
        manager.debounce(100)
        val results = manager.observe().map { it.result.orEmpty() }.test()
        manager.submit(TaskRequest("a", { "a" }, requiresUnique = requiresUnique))
        manager.submit(TaskRequest("b", { "b" }, requiresUnique = requiresUnique))
        // Advancing the TestScheduler by exactly the debounce window releases the pending work;
        // nothing runs before that.
        scheduler.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        return results.values()
    }

    @Test
    fun uniqueRequestReplacesThePendingOneWhileOthersAllRun() {
        // With unique requests, "b" replaces the pending "a"; otherwise both run, in order.
        assertEquals(listOf("b"), runTwo(requiresUnique = true))
        assertEquals(listOf("a", "b"), runTwo(requiresUnique = false))
    }
}
