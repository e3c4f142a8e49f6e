package org.lansaza.lib.extensions

/**
 * Writing system of a text, as the text function's "type" mode reports it.
 */
enum class UnicodeTextType {
    LATIN,
    CYRILLIC,
    GREEK,
    ARABIC,
    HEBREW,
    CJK,
    JAPANESE,
    KOREAN,
    THAI,
    DEVANAGARI,
    OTHER,
    NONE;

    companion object {
        fun of(script: Character.UnicodeScript): UnicodeTextType = when (script) {
            Character.UnicodeScript.LATIN -> LATIN
            Character.UnicodeScript.CYRILLIC -> CYRILLIC
            Character.UnicodeScript.GREEK -> GREEK
            Character.UnicodeScript.ARABIC -> ARABIC
            Character.UnicodeScript.HEBREW -> HEBREW
            Character.UnicodeScript.HAN -> CJK
            Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA -> JAPANESE
            Character.UnicodeScript.HANGUL -> KOREAN
            Character.UnicodeScript.THAI -> THAI
            Character.UnicodeScript.DEVANAGARI -> DEVANAGARI
            else -> OTHER
        }
    }
}

/**
 * The writing system most of the letters belong to; NONE when the text has no letters. Kana
 * anywhere makes Han text Japanese.
 */
fun String.detectUnicodeType(): UnicodeTextType {
    val counts = HashMap<UnicodeTextType, Int>()
    var i = 0
    while (i < length) {
        val cp = codePointAt(i)
        if (Character.isLetter(cp)) {
            val type = UnicodeTextType.of(Character.UnicodeScript.of(cp))
            counts[type] = (counts[type] ?: 0) + 1
        }
        i += Character.charCount(cp)
    }
    if (counts.isEmpty()) return UnicodeTextType.NONE
    if (counts.containsKey(UnicodeTextType.JAPANESE)) {
        counts[UnicodeTextType.JAPANESE] = counts.getValue(UnicodeTextType.JAPANESE) + (counts.remove(UnicodeTextType.CJK) ?: 0)
    }
    return counts.maxByOrNull { it.value }!!.key
}

/** 1 for true, 0 for false. */
fun Boolean.toInt(): Int = if (this) 1 else 0
