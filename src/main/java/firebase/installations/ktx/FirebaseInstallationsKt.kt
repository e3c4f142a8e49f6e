/*
 * Kotlin extensions on Firebase that return FirebaseInstallations for the default app or for a
 * given FirebaseApp.
 */
package firebase.installations.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase

/**
 * The getter calls getInstance() again on every read.
 */
val Firebase.installations: FirebaseInstallations
    get() = FirebaseInstallations.getInstance()

fun Firebase.installations(app: FirebaseApp): FirebaseInstallations = FirebaseInstallations.getInstance(app)
