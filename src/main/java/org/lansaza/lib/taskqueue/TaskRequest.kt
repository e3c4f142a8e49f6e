package org.lansaza.lib.taskqueue

/**
 * The id names the request, and ignoreDelay defaults to false.
 */
internal data class TaskRequest<T> (
    val id: String,
    val task: TaskRunner<T>,
    val ignoreDelay: Boolean = false)
