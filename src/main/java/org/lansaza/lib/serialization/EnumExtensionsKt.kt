/*
 * Extension helpers that turn enum constants into labels and lowercase names, and that parse
 * strings or ordinals back into constants. On bad input the parsers fall back to a default or to
 * null instead of throwing. enumValues uses reflection on each constant's declared field to leave
 * out constants marked with RuntimeRetainedMarker.
 */
package org.lansaza.lib.serialization

import android.annotation.SuppressLint
import android.content.Context
import java.util.Locale
import kotlin.reflect.KClass
import app.marker.RuntimeRetainedMarker

/**
 * A constant that is not Labeled gets a label built from its name, so SOME_VALUE becomes "Some
 * value".
 */
@SuppressLint("DefaultLocale")
fun Enum<*>.getLabel(context: Context) = when (this) {
    is Labeled -> label(context)
    else -> name.lowercase(Locale.ROOT).replace("_", " ").replaceFirstChar { it.uppercase(Locale.ROOT) }
}

fun Enum<*>.toLowerName(): String = this.toString().lowercase(Locale.ROOT)

inline fun <reified T> enumOrDefault(s: String?, default: T) : T  where T: Enum<T> {
    if (s == null) return default
    return try {
        enumValueOf<T>(s)
    } catch (ignore: IllegalArgumentException) {  default  }
}

/**
 * A negative or too-large ordinal gives null instead of an exception.
 */
inline fun <reified T> enumFromOrdinal(ordinal: Int?) : T?   where T: Enum<T> {
    if (ordinal == null) return null
    return try {
        kotlin.enumValues<T>()[ordinal]
    } catch (ignore: IndexOutOfBoundsException) {  null  }
}

inline fun <reified T> enumOrNull(s: String?) : T?  where T: Enum<T> {
    if (s == null) return null
    return try {
        enumValueOf<T>(s)
    } catch (ignore: IllegalArgumentException) {  null  }
}

@Suppress("UNCHECKED_CAST")
fun <T : Enum<T>> String.valueOfClass(enumClass: Class<out T>): T {
    var asEnum = enumClass
    // Climbs from a constant-specific body class to the class directly under Enum, so that valueOf
    // receives the declared enum type.
    while (asEnum.superclass != Enum::class.java) {
        asEnum = asEnum.superclass as Class<out T>
    }
    return  java.lang.Enum.valueOf(asEnum as Class<T>, this)
}

/**
 * Matching uses toString and ignores case. Null, empty or unmatched input yields the default, or
 * the first constant when the default is null.
 */
fun <T : Enum<T>> String?.enumFromName(enumClass: KClass<T>, default: T? = null): T = with(enumClass.java.enumConstants!!) {
     if (!this@enumFromName.isNullOrEmpty()) {
        firstOrNull { it.toString().equals(this@enumFromName, ignoreCase = true) }
    } else {
        null
    } ?: default ?: this[0]
}

fun Enum<*>.enumValues(includeMarked: Boolean = false): Array<out Enum<*>> {
    @Suppress("UNCHECKED_CAST")
    val values: Array<Enum<*>> = (javaClass.enumConstants ?: javaClass.superclass?.enumConstants as Array<Enum<*>>);
    return values.asList()
        .filter { value ->
            includeMarked || value.getAnnotation(RuntimeRetainedMarker::class) == null
        }.toTypedArray()
}

fun <T : Annotation> Enum<*>.getAnnotation(annotationClass: KClass<T>): T? {
    return declaringJavaClass.getField(name).getAnnotation(annotationClass.java)
}
