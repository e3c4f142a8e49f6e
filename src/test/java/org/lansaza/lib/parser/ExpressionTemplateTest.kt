package org.lansaza.lib.parser

import android.app.Application
import android.content.Context
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BaseBroker
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.RenderModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Formulas as modules evaluate them: '$'-delimited expressions inside plain text, through the
 * evaluator's operators and registered functions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpressionTemplateTest {

    /** A preview render context with nothing loaded: no modules, globals or brokers. */
    private class PreviewContext(private val context: Context) : KContext {
        private val state = KContext.RenderState()
        override fun scaleDimension(dimension: Double) = dimension
        override fun getModule(moduleId: String?): RenderModule? = null
        override fun getFileManager(): FileResourceLoader? = null
        override fun getContext() = context
        override fun getRenderState() = state
        override fun getLocation(): LocationData? = null
        override fun getGlobals(): GlobalsContext? = null
        override fun isPreview() = true
        override fun getBroker(brokerType: BrokerType?): BaseBroker? = null
        override fun invalidate() {}
        override fun getTime(): DateTime = DateTime(2024, 5, 17, 10, 30)
    }

    private fun template(text: String) =
        ExpressionTemplate(PreviewContext(RuntimeEnvironment.getApplication())).setText(text)

    @Test
    fun evaluatesExpressionsInsideText() {
        // Multiplication binds tighter than addition; "$$" is a literal '$'.
        assertEquals("Sum 7 $", template("Sum $1+2*3$ $$").evaluate())
    }

    @Test
    fun quotedArgumentsStayText() {
        // The comma and '$' inside quotes are text, not an argument separator or a delimiter.
        assertEquals("a, b$", template("\$if(2 > 1, \"a, b$\", no)$").evaluate())
        assertEquals("no", template("\$if(1 > 2, yes, no)$").evaluate())
    }

    @Test
    fun negativeDecimalShowsAsTyped() {
        // 0.3 parses to the nearest double, so the five-decimal floor keeps -0.3.
        assertEquals("-0.3", template("\$-0.3$").evaluate())
    }

    @Test
    fun failingFunctionYieldsEmptyTextAndRecordsError() {
        // A function that throws leaves the rest of the text intact; the preview records why.
        val parsed = template("x\$tf()\$y").parse()
        assertEquals("xy", parsed.result)
        assertTrue(parsed.errors.isNotEmpty())
    }
}
