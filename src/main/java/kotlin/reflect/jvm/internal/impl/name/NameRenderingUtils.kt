/*
 * Renders names and qualified names as source text, wrapping a segment in backticks when it is a
 * keyword, empty, or not a plain identifier; renderFqName joins the rendered segments with dots.
 */
package kotlin.reflect.jvm.internal.impl.name

import kotlin.reflect.jvm.internal.impl.renderer.KeywordStringsGenerated

fun Name.render(stripSpecialMarkers: Boolean = false): String =
    (if (stripSpecialMarkers) asStringStripSpecialMarkers() else asString())
        .let { if (stripSpecialMarkers && isSpecial || !it.shouldBeEscaped) it else "`$it`" }

private fun renderFqName(pathSegments: List<Name>): String =
    StringBuilder().apply {
        pathSegments.forEach {
            if (length > 0) {
                append(".")
            }
            append(it.render())
        }
    }.toString()

private val String.shouldBeEscaped: Boolean
    get() =
        this in KeywordStringsGenerated.KEYWORDS ||
                !all { it.isLetterOrDigit() || it == '_' } || isEmpty() || !Character.isJavaIdentifierStart(codePointAt(0))

fun FqNameUnsafe.render(): String = renderFqName(pathSegments())
