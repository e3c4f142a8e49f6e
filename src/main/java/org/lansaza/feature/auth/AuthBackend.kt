package org.lansaza.feature.auth

/**
 * Reads the account signed in to the app's sign-in backend.
 */
interface AuthBackend {

    /** The signed-in account, or null when nobody is signed in. */
    fun getCurrentUser(): AccountInfo?
}
