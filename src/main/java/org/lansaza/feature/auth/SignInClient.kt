package org.lansaza.feature.auth

import android.content.Intent

/**
 * A sign-in provider: the intent that asks the user to pick an account and the handling of its
 * result.
 */
interface SignInClient {

    fun signOut(onComplete: (Result<Unit>) -> Unit)

    fun handleSignInResult(intent: Intent?, onComplete: (Result<AccountInfo>) -> Unit)

    fun getSignInIntent(): Intent

    /** The provider's icon. */
    fun getIconRes(): Int
}
