package app.passkey

import androidx.annotation.RestrictTo

/**
 * User entity of a public key credential
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public data class PublicKeyCredentialUserEntity(
    val name: String,
    val id: ByteArray,
    val displayName: String
)
