/*
 * Parses HTML from a content source with Jsoup and caches the text or attribute value of one
 * selected element as a StringCache. The builder collects selector, index and attribute, and
 * createRequest hands itself to the private constructor, whose init copies those values into the
 * request. loadFromSource picks a parse path by the source's output class (stream, file or
 * string), runs extractText on the resulting document and wraps the result through createCache.
 * Sources with any other output class make it throw UnsupportedOperationException.
 */
package org.lansaza.lib.content.request

import android.content.Context
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import org.lansaza.lib.KContext
import org.lansaza.lib.content.cache.StringCache
import org.lansaza.lib.content.source.ContentSource
import org.lansaza.lib.content.source.EmptySource
import org.lansaza.lib.content.source.StringSource
import java.io.File
import java.io.InputStream

/**
 * A [ContentRequest] used for cache string fetching and parsing
 */
class HtmlSelectorRequest private constructor(
    context: Context,
    builder: HtmlSelectorRequestBuilder
) : ContentRequest<String, StringCache, HtmlSelectorRequest>(
    context, builder
) {
    /**
     * Copied once from the builder in init, so setter calls on the builder after the request is
     * created do not change this request.
     */
    private val selector: String
    private val index: Int
    private val attribute: String?

    init {
        selector = builder.selector
        index = builder.index
        attribute = builder.attribute
    }

    /**
     * Returns an empty string, never null, when fewer than index + 1 elements match; for example,
     * index 2 needs at least three matches. A null or blank attribute reads the element's text,
     * otherwise that attribute is read from the element.
     */
    private fun extractText(document: Document): String {
        // select returns matches in document order, which is the order that index counts in.
        val elements: Elements = document.select(selector)
        val text: String
        if (elements.size > index) {
            text = if (attribute == null || attribute.isBlank())
                elements.get(index).text()
            else
                elements.get(index).attr(attribute)
        } else {
            text = ""
        }
        return text
    }
    /**
     * A [RequestBuilder] for a [HtmlSelectorRequest]
     */
    class HtmlSelectorRequestBuilder(
        manager: ContentRequestQueue,
        requestKey: String
    ) : RequestBuilder<HtmlSelectorRequestBuilder, String, HtmlSelectorRequest>(
        manager,
        requestKey
    ) {
        /**
         * Defaults: index 0 takes the first match, and a null attribute reads element text.
         */
        var selector: String = ""
        var index: Int = 0
        var attribute: String? = null

        /**
         * Passing this builder means the values set through selector, index and attribute before
         * this call are the ones the request keeps.
         */
        override fun createRequest(context: Context): HtmlSelectorRequest {
            return HtmlSelectorRequest(context, this)
        }

        /**
         * Selector for match string result
         */
        fun selector(selector: String): HtmlSelectorRequestBuilder {
            this.selector = selector
            return this
        }

        /**
         * Index for match result
         */
        fun index(index: Int): HtmlSelectorRequestBuilder {
            this.index = index
            return this
        }
        /**
         * Specify an attribute in the selected element to return its content
         */
        fun attribute(attribute: String?): HtmlSelectorRequestBuilder {
            this.attribute = attribute
            return this
        }

    }

    /**
     * The text here is never null when it comes from extractText, but may be an empty string when
     * nothing matched.
     */
    override fun createCache(src: ContentSource<*>, text: String?): StringCache {
        return StringCache.Builder(src, text).build()
    }

    override fun getCacheClass(): Class<StringCache> = StringCache::class.java

    override fun getOutputClass(): Class<String> = String::class.java


    override fun loadFromSource(context: Context, src: ContentSource<*>): StringCache {
        // use closes the stream even though the return leaves from inside the block; a null
        // charset lets Jsoup detect the encoding itself.
        if (src.outputClass == InputStream::class.java) {
            (src.load(context) as InputStream).use { inputStream ->
                val document = Jsoup.parse(inputStream, null, "")
                return createCache(src, extractText(document))
            }
        } else if (src.outputClass == File::class.java) {
            val document = Jsoup.parse(src.load(context) as File, null, "")
            return createCache(src, extractText(document))
        } else if (src.outputClass == String::class.java) {
            // A string source is parsed directly, with no charset step and an empty base URI.
            val document = Jsoup.parse(src.load(context) as String)
            return createCache(src, extractText(document))
        }

        // Reached for every output class other than InputStream, File and String.
        throw UnsupportedOperationException("Source is not supported")
    }

    override fun createDefaultSource(context: KContext?): EmptySource<*> {
        return StringSource()
    }
}
