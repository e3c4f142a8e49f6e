package org.lansaza.feature.auth

/**
 * A signed-in account as the backend reports it.
 */
data class AccountInfo(
    val userId: String,
    val name: String,
    val email: String,
)
