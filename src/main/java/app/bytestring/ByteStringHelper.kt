/*
 * Hands a block a ByteArray taken from a ByteString, or builds a ByteString from a ByteArray.
 */
package app.bytestring

import kotlinx.io.bytestring.ByteString

@ExecutionPolicy
object ByteStringHelper {

    inline fun withByteArray(byteString: ByteString, block: (bytes: ByteArray) -> Unit) {
        block(byteString.f())
    }

    fun toByteString(array: ByteArray): ByteString {
        return ByteString.b(array)
    }

}
