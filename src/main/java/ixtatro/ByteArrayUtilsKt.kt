/*
 * Helpers for byte arrays: a deprecated alias, a big-endian writer and a scoped allocator.
 */
package ixtatro

@Deprecated(message = "ByteArray instead", replaceWith = ReplaceWith(expression = "ByteArray", imports = []))
typealias byteArray = ByteArray

/**
 * Most significant byte first: 0x01020304 gives 01 02 03 04.
 */
inline fun ByteArray.writeIntBigEndian(
  index: Int,
  value: Int,
) {
  this[index] = (value shr 24).toByte()
  this[index + 1] = (value shr 16).toByte()
  this[index + 2] = (value shr 8).toByte()
  this[index + 3] = (value).toByte()
}

internal inline fun <T> withByteArray(size: Int, block: (ByteArray) -> T): T {
  return block(ByteArray(size))
}
