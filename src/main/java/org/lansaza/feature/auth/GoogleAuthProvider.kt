/*
 * Implements SignInClient by bridging Google sign-in into Firebase authentication. The caller
 * launches the intent from getSignInIntent, then passes the returned intent to handleSignInResult.
 * That method exchanges the Google ID token for a Firebase credential and, once Firebase signs in,
 * reads the account back through the injected AuthBackend. Outcomes go to the onComplete callback
 * rather than being returned.
 */
package org.lansaza.feature.auth

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import resources.R

class GoogleAuthProvider @Inject constructor(
    private val authBackend: AuthBackend,
    private val activity: Activity,
) : SignInClient {

    private val TAG = getTypeName()

    /**
     * The ID token is requested for the web client ID held in resources, because
     * handleSignInResult needs that token to build the Firebase credential.
     */
    private val signInOptions = GoogleSignInOptions.Builder(
        GoogleSignInOptions.DEFAULT_SIGN_IN
    ).requestIdToken(activity.getString(R.string.default_web_client_id))
        .requestEmail()
        .requestProfile()
        .build()

    override fun signOut(onComplete: (Result<Unit>) -> Unit) {
        // Only the Firebase session is cleared here, and success is reported at once.
        FirebaseAuth.getInstance().signOut()
        onComplete(Result.success(Unit))
    }

    override fun handleSignInResult(intent: Intent?, onComplete: (Result<AccountInfo>) -> Unit) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            // getResult throws ApiException when the Google sign-in did not succeed, and the first
            // catch below reports it.
            val account = task.getResult(ApiException::class.java)
            if (account == null) {
                throw IllegalArgumentException("Account is not valid")
            }
            AppLogger.info(TAG, "FirebaseAuthWithGoogle: " + account.getId())
            val credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(account.idToken, null)
            // The listener runs later, so exceptions inside it escape the catch blocks below; its
            // failures are reported through Result.failure instead.
            FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener { authResult ->
                    if (authResult.isSuccessful) {
                        // Success is reported only when the backend can read the now signed-in
                        // user; a null there becomes a generic failure.
                        val user = authBackend.getCurrentUser()
                        if (user != null) {
                            onComplete(Result.success(user))
                        } else {
                            onComplete(Result.failure(Exception("Unable to perform login, unknown error")))
                        }
                    } else {
                        onComplete(Result.failure(IllegalArgumentException("Invalid credentials")))
                    }
                }
        } catch (e: ApiException) {
            AppLogger.warnWithException(TAG, "Unable to perform login", e)
            onComplete(Result.failure(e))
        } catch (e: Exception) {
            AppLogger.warnWithException(TAG, "Unable to perform login", e)
            onComplete(Result.failure(e))
        }
    }

    override fun getSignInIntent(): Intent {
        return GoogleSignIn.getClient(activity, signInOptions)
            .signInIntent
    }

    override fun getIconRes(): Int = R.drawable.ic_google
}
