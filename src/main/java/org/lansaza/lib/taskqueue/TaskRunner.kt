/*
 * A single-method functional interface, so a Kotlin lambda can supply a task's work.
 */
package org.lansaza.lib.taskqueue

fun interface TaskRunner<T> {
    fun execute(): T
}
