/*
 * Loads the full text of a content source and wraps it, unparsed, in an SvgIcon that is cached as
 * CachedContent. The nested builder adds no options and only creates the request. loadFromSource
 * reads a stream or file with the platform default charset, or takes a string source as is; any
 * other output class throws UnsupportedOperationException.
 */
package org.lansaza.lib.content.request

import android.content.Context
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.lansaza.lib.KContext
import org.lansaza.lib.content.cache.CachedContent
import org.lansaza.lib.content.model.SvgIcon
import org.lansaza.lib.content.source.ContentSource
import org.lansaza.lib.content.source.EmptySource
import org.lansaza.lib.content.source.StringSource
import java.io.File
import java.io.InputStream
import java.nio.charset.Charset

class TextRequest constructor(
    context: Context,
    builder: TextRequestCompanion.TextRequestBuilder
) : ContentRequest<SvgIcon, CachedContent, TextRequest>(context, builder) {
    companion object TextRequestCompanion {
        class TextRequestBuilder(
            manager: ContentRequestQueue,
            requestKey: String
        ) : ContentRequest.RequestBuilder<TextRequestBuilder, SvgIcon, TextRequest>(
            manager,
            requestKey
        ) {

            override fun createRequest(context: Context): TextRequest {
                return TextRequest(context, this)
            }
        }
    }

    /**
     * Only non-null icons reach this from loadFromSource, though the signature accepts null.
     */
    override fun createCache(source: ContentSource<*>, icon: SvgIcon?): CachedContent {
        return CachedContent.Builder(source, icon).build()
    }

    override fun getCacheClass(): Class<CachedContent> = CachedContent::class.java

    override fun loadFromSource(context: Context, src: ContentSource<*>): CachedContent {
        if (src.outputClass == InputStream::class.java) {
            // The inner return exits loadFromSource directly, and use still closes the stream
            // first.
            return (src.load(context) as InputStream)
                .use { inputStream ->
                    return createCache(src, SvgIcon(IOUtils.toString(inputStream, Charset.defaultCharset())))
                }
        } else if (src.outputClass == File::class.java) {
            // The whole file is read into memory as one string before it is wrapped.
            return createCache(
                src,
                SvgIcon(
                    FileUtils.readFileToString(
                        src.load(context) as File,
                        Charset.defaultCharset()
                    )
                )
            )
        } else if (src.outputClass == String::class.java) {
            return createCache(src, SvgIcon(src.load(context) as String))
        }

        throw UnsupportedOperationException("Source is not supported")
    }

    override fun createDefaultSource(context: KContext?): EmptySource<*> {
        return StringSource()
    }

    /**
     * Matches the SvgIcon type argument that the request is declared with.
     */
    override fun getOutputClass(): Class<SvgIcon> = SvgIcon::class.java


}
