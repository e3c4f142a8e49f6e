package app.randomcode

import kotlin.random.Random

/*
 * 2  3  4  5  6  7  8  9
 * a  b  c  d  e  f  g  h  j  k  m  n  p  q  r  s  t  v  w  x  y  z
 */
private const val alphabet = "23456789abcdefghjkmnpqrstvwxyz"

/**
 * Generates a string containing [length] random alphanumeric characters that could be used for labeling
 * or identifying objects, like for example random codes like 68gsp5.
 * @receiver Defines the random source to use for code generation. This must be a secure random source if the generated code should be used in security relevant context!
 * @throws IllegalArgumentException if the given number of characters is negative.
 */
fun Random.randomString(length: Int): String =
    if(length < 0) throw IllegalArgumentException("invalid length: $length")
    else {
        val chars = ArrayList<Char>()

        // Each character is drawn independently from the 30-character alphabet, so a 6-character
        // code has 30^6 = 729,000,000 values; length 0 returns "".
        repeat(length){ chars.add(alphabet.random(this)) }

        chars.joinToString("")
    }
