package org.lansaza.feature.auth

/**
 * The signed-in account as the auth backend reports it (FirebaseAuthBackend.getCurrentUser).
 */
data class AccountInfo(
    val userId: String,
    val name: String,
    val email: String,
)
