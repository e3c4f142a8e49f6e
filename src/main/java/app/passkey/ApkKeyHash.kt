/*
 * Builds the android:apk-key-hash string for a calling app. The first apkContentsSigners
 * certificate is hashed with SHA-256, and the hash is encoded as URL-safe Base64 without padding
 * or wrapping, so the 32-byte digest becomes 43 characters.
 */
package app.passkey

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.credentials.provider.t_2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Utility class to hash an apk signing certificate
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@RequiresApi(Build.VERSION_CODES.P)
public class ApkKeyHash {
    public companion object Hasher {
        @Throws(NoSuchAlgorithmException::class)
        public fun computeApkKeyHash(info: t_2): String {
            // Only index 0 is used, so an empty signer array throws.
            val cert = info.d().apkContentsSigners[0].toByteArray()
            val md = MessageDigest.getInstance("SHA-256")
            val certHash = md.digest(cert)

            return "android:apk-key-hash:${Base64Utils.encodeBase64(certHash)}"
        }
    }
}
