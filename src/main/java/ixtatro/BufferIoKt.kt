/*
 * Adds readInto, which passes the receiver and buffer to a0_2.g.
 */
package ixtatro

import java.nio.ByteBuffer

import kotlinx.io.a0_2
import kotlinx.io.x_2

fun x_2.readInto(bb: ByteBuffer) {
  a0_2.g(this, bb)
}
