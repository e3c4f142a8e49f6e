/*
 * Runs the given block and returns how long it took in whole seconds.
 */
package org.lansaza.lib.taskqueue

internal class TimeTask(private val task: () -> Unit) : TaskRunner<Int> {

    override fun execute(): Int {
        val start = System.currentTimeMillis()
        task()
        val end = System.currentTimeMillis()

        // Integer division truncates, so 1999 ms gives 1 and anything under a second gives 0.
        return ((end - start) / 1000).toInt()
    }
}
