package org.lansaza.lib.taskqueue

/**
 * The id names the request, and ignoreDelay defaults to false. A request that is not unique
 * leaves the one still pending in place instead of replacing it.
 */
internal data class TaskRequest<T> @JvmOverloads constructor(
    val id: String,
    val task: TaskRunner<T>,
    val ignoreDelay: Boolean = false,
    val requiresUnique: Boolean = true)
