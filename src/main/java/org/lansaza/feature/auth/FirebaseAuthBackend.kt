/*
 * Reads the signed-in Firebase user and maps it to an AccountInfo; any thrown exception is logged
 * as a warning and turned into a null result.
 */
package org.lansaza.feature.auth

import com.google.firebase.auth.FirebaseAuth
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

class FirebaseAuthBackend : AuthBackend {

    private val TAG = getTypeName()

    override fun getCurrentUser(): AccountInfo? {
        try {
            // No signed-in user yields null, and a missing display name or email becomes an empty
            // string.
            return FirebaseAuth.getInstance().currentUser?.let { user ->
                AccountInfo(
                    userId = user.uid,
                    name = user.displayName ?: "",
                    email = user.getEmail() ?: ""
                )
            }
        } catch (e: Exception) {
            AppLogger.warn(TAG, "Unable to get current logged in user")
            return null
        }
    }
}
