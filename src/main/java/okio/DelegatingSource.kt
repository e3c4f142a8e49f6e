/*
 * Wraps another Source and forwards read, close and timeout to it unchanged, so subclasses
 * override only the calls they need; toString shows the subclass name and the delegate.
 */
package okio

/**
 * A [Source] which forwards calls to another source.
 */
abstract class DelegatingSource(@get:JvmName("delegate") val delegate: Source) : Source {
  override fun read(sink: Buffer, byteCount: Long): Long = delegate.read(sink, byteCount)

  @JvmName("-deprecated_delegate")
  @Deprecated(
    message = "moved to val", replaceWith = ReplaceWith("delegate"),
    level = DeprecationLevel.ERROR)
  fun delegate(): Source = delegate

  override fun close() = delegate.close()

  override fun timeout(): Timeout = delegate.timeout()

  override fun toString(): String = "${javaClass.simpleName}($delegate)"
}
