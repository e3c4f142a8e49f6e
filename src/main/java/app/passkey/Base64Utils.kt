package app.passkey

import android.os.Build
import android.util.Base64
import androidx.annotation.RestrictTo
import androidx.credentials.provider.t_2
import java.security.NoSuchAlgorithmException

/**
 * Utility wrapper class to call the corresponding methods from java or from kotlin
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Base64Utils {
    /**
     * Helper that contains base 64 utility methods and the APK key hash lookup,
     * which depends on the SDK level
     */
    public companion object Base64Helper {
        /**
         * Extract APK certificate and extract its base64 encoded SHA-256 value
         * and return the corresponding [String] in the required format
         * (android:apk-key-hash:<base64 hash>)
         *
         * @param [info] contains the calling app info
         *
         * @return corresponding [String] in the required format
         * (android:apk-key-hash:<base64 hash>), or an empty string below API 28
         */
        @Throws(NoSuchAlgorithmException::class)
        public fun getApkKeyHash(info: t_2): String {
            // The version check keeps ApkKeyHash, which requires API 28, from being reached on
            // older devices; callers get an empty string there and must handle it.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ApkKeyHash.computeApkKeyHash(info)
            } else {
                // Below API 28, return an empty string as we don't have a way to obtain the certificate
                ""
            }
        }

        /**
         * Decodes a base64 string into a byte array
         * based on the URL_SAFE, NO_WRAP and NO_PADDING flags
         */
        public fun decodeBase64(str: String): ByteArray {
            // Input is expected in the URL-safe alphabet ('-' and '_'), without line breaks or '='
            // padding, matching what encodeBase64 produces.
            return Base64.decode(str, Base64.URL_SAFE or
                    Base64.NO_WRAP or Base64.NO_PADDING)
        }

        /**
         * Encodes a byte array into a base64 string
         * based on the URL_SAFE, NO_WRAP and NO_PADDING flags
         */
        public fun encodeBase64(data: ByteArray): String {
            // Example: a 32-byte SHA-256 digest encodes to 43 characters with no trailing '='.
            return Base64.encodeToString(data, Base64.URL_SAFE or
                Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }
}
