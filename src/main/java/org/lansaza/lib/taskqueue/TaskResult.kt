/*
 * Carries a task id with a result or an exception, both null by default.
 */
package org.lansaza.lib.taskqueue

internal data class TaskResult<T> (
    val id: String,
    val result: T? = null,
    val exception: Throwable? = null
)
