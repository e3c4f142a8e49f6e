/*
 * Evaluates formula families through ExpressionTemplate over a BrokerTestContext pinned to a fixed
 * time, so date, astronomy and broker-backed results repeat. eval covers single-pass results. sh
 * and wg get their data later, so their tests evaluate again with an ExpressionContext until the
 * background work lands or a deadline passes. Brokers come from BrokerManager's shared instance,
 * which is cleared when each test instance is built. BBCodeParser is tested on how it turns tag
 * markup into spans.
 */
package org.lansaza.lib.parser

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.BatteryManager
import android.os.Environment
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.net.InetSocketAddress
import java.util.EnumSet
import java.util.Locale
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ShellBroker
import org.lansaza.lib.brokers.BrokerTestContext
import org.lansaza.lib.brokers.NoLiveWallpaper
import org.lansaza.lib.options.TextFilter
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

/** Each formula family through the evaluator, the way a text module calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class FormulaFunctionsTest {

    /** A render context over the app's brokers, at a fixed time (as the preset manager builds it). */
    // The brokers the families read start with this application (another test's may still hold them).
    private val app = RuntimeEnvironment.getApplication().also { BrokerManager.clearInstance() }
    /**
     * The pinned time is what df(hh:mm) reads as 10:30, and what the astronomy values below are
     * computed from.
     */
    private val ctx = BrokerTestContext(app).apply { setDateTime(DateTime(2024, 5, 17, 10, 30)) }

    /**
     * A fresh template per call, parsed and evaluated in one pass.
     */
    private fun eval(text: String) = ExpressionTemplate(ctx).setText(text).evaluate()

    @Test
    fun dateTextMathAndLogicFamilies() {
        assertEquals("10:30 Friday", eval("\$df(hh:mm)$ \$df(EEEE)$"))
        assertEquals("17 Jan", eval("\$df(\"dd MMM\", dp(01M))$"))
        assertEquals("2 days from now", eval("\$tf(a2d)$"))
        assertEquals("HELLO 5 A", eval("\$tc(up, hello)$ \$tc(len, hello)$ \$tc(utf, 0041)$"))
        assertTrue(eval("\$t(x)$").matches(Regex("[a-t]{1,20}")))
        assertEquals("2 4 3", eval("\$mu(floor, 2.7)$ \$mu(sqrt, 16)$ \$mu(max, 1, 3)$"))
        // A function's Double is floored to five decimals.
        assertEquals("1.41421 2.5", eval("\$mu(sqrt, 2)$ \$5/2$"))
        // 1 > 2 is false and 3 = 3 is true, so the | form gives yes and the & form gives no.
        assertEquals("yes no", eval("\$if(1 > 2 | 3 = 3, yes, no)$ \$if(1 > 2 & 3 = 3, yes, no)$"))
        // Start 1, end 3, the step expression, the per-item text and the separator together give
        // 1,2,3.
        assertEquals("1,2,3", eval("\$fl(1, 3, \"i + 1\", \"i\", \",\")$"))
        // Setting a local variable emits nothing, so only the read's 5 is printed.
        assertEquals("5", eval("\$lv(a, 5)$\$lv(a)$"))
        // Inverting #FF0000 gives #FF00FFFF, and cm(255, 0, 0) gives #FFFF0000, with an opaque
        // alpha though none was passed.
        assertEquals("#FF00FFFF #FFFF0000", eval("\$ce(#FF0000, invert)$ \$cm(255, 0, 0)$"))
        assertEquals("2", eval("\$tu(seq, 1, 1, 5)$"))
    }

    @Test
    fun operatorsPrecedenceAndConcatenation() {
        // Negation binds tightest: (-2)^2.
        assertEquals("7 9 5 1 2", eval("\$1+2*3$ \$(1+2)*3$ \$-2^2+1$ \$10 % 3$ \$5/2.5$"))
        // Comparisons print 1 for true and 0 for false.
        assertEquals("1 1 0", eval("\$\"May\" ~= \"a\"$ \$\"a\" != \"b\"$ \$2 >= 3$"))
        // Text operands of + are joined.
        assertEquals("ab a3", eval("\$a + b$ \$a + 3$"))
    }

    @Test
    fun deviceFamiliesReadTheirBrokers() {
        // The sticky battery broadcast reports level 57 of 100. Idling the main looper lets the
        // battery broker's receiver take it before bi(level) reads 57.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100))
        shadowOf(app.mainLooper).idle()
        assertEquals("57", eval("\$bi(level)$"))
        // Under Robolectric the device model reads robolectric.
        assertEquals("robolectric", eval("\$si(model)$"))
        assertEquals("0 0 0", eval("\$ni(count)$ \$ci(ecount)$ \$fd(steps)$"))
        assertEquals("FIRST_QUARTER", eval("\$ai(mphasec)$"))
        assertEquals("", eval("\$mi(title)$"))
        // tc(reg) runs through the content broker's regular expressions.
        assertEquals("FXbar Xne", eval("\$tc(reg, \"Foobar one\", \"o+\", X)$"))
        // rm() reads memory and storage through the resource broker.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 4096L shl 20; availMem = 1024L shl 20 })
        // With 4096 MiB total and 1024 MiB available, used memory is 3072. At the shadow's
        // 4096-byte blocks, 2560 blocks give 10 MiB total, and 2560 - 512 = 2048 blocks give 8 MiB
        // used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 512, 512)
        assertEquals("4096 3072 10 8", eval("\$rm(mtot)$ \$rm(mused)$ \$rm(fstot, int)$ \$rm(fsused, int)$"))
        // sh runs the command in the background; the formula reads its output once it is done.
        val sh = ExpressionTemplate(ctx).setText("\$sh(\"echo hi\")$")
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, sleeping 20 ms and idling the main looper so the background
        // command's output can be posted.
        while (sh.evaluate(ExpressionContext(ctx, null, null, null), true) != "hi" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(app.mainLooper).idle()
        }
        assertEquals("hi", sh.evaluate(ExpressionContext(ctx, null, null, null), true))
        // The flags the collecting pass records decide which brokers wake the module.
        val flags = ExpressionTemplate(ctx).setText("\$bi(level)$ \$wi(temp)$").variables
        // variables returns the flags gathered while parsing: bi sets FLAG_BATTERY and wi sets
        // FLAG_WEATHER.
        assertTrue(flags.hasFlags(ContentFlags.FLAG_BATTERY) && flags.hasFlags(ContentFlags.FLAG_WEATHER))
    }

    @Test
    fun longTextReplacementWithPatternAndReplacementSwappedIsNotTheCachedOne() {
        // Texts of 150 characters or more go through the content broker's cache.
        val text = "a".repeat(100) + "b".repeat(100)
        // The text is 200 characters, over the 150 limit, so both calls use the cache. If the
        // second call got the first call's output, it would read all b's instead of all a's.
        assertEquals("b".repeat(200), eval("\$tc(reg, \"$text\", a, b)$"))
        assertEquals("a".repeat(200), eval("\$tc(reg, \"$text\", b, a)$"))
    }

    @Test
    fun shellCommandWithMoreOutputThanThePipeHoldsFinishes() {
        // seq 20000 writes more than a pipe holds. Reading 1 within 8 s shows the command
        // completed.
        val sh = ExpressionTemplate(ctx).setText("\$sh(\"seq 20000\", 1, 1)$")
        val deadline = System.currentTimeMillis() + 8000
        while (sh.evaluate(ExpressionContext(ctx, null, null, null), true) != "1" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(app.mainLooper).idle()
        }
        assertEquals("1", sh.evaluate(ExpressionContext(ctx, null, null, null), true))
    }

    @Test
    fun shellCommandQueuedWhenItsBrokerStopsRunsOnTheNextAsk() {
        // The broker object is kept and used after clearInstance, so the test exercises a stopped
        // broker.
        val broker = BrokerManager.getInstance(app).getBroker(BrokerType.EXEC) as ShellBroker
        // The command is queued but held back, then the brokers stop.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() }
        try {
            broker.getCommandOutput("echo hi", 1, 1)
            BrokerManager.clearInstance()
        } finally {
            RxJavaPlugins.reset()
        }
        val deadline = System.currentTimeMillis() + 5000
        // Asking again after the brokers stopped must run the held command, so polling ends once
        // it returns hi.
        while (broker.getCommandOutput("echo hi", 1, 1) != "hi" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(app.mainLooper).idle()
        }
        assertEquals("hi", broker.getCommandOutput("echo hi", 1, 1))
    }

    @Test
    fun webGetReadsTheLoopbackServerAfterTheQueueFetches() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/q") { ex ->
            val body = "<p>Hello <b>web</b></p>".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val t = ExpressionTemplate(ctx).setText("\$wg(\"http://127.0.0.1:${server.address.port}/q\", txt)$")
            // Nothing is cached on the first evaluation, so the result is empty.
            assertEquals("", t.evaluate())
            // As ContentUpdater does: download what the queue holds, then load it into the cache.
            ContentRequestQueue.drainItems(app, ContentFlags.CONTENT_TEXT)
            ContentRequestQueue.drainUrlsStatic(app, null)
            // The txt mode drops the HTML tags from <p>Hello <b>web</b></p>, and trim removes
            // surrounding whitespace.
            assertEquals("Hello web", t.evaluate(ExpressionContext(ctx, null, null, null), true).trim())
        } finally {
            // stop(0) closes the server at once, even when an assertion above failed.
            server.stop(0)
        }
    }

    @Test
    fun bbCodeTagsBecomeSpansAndUnknownTagsStayText() {
        val text = BBCodeParser.toSpannable(ctx, "a[b]bold [c=#FF0000]red[/c][/b] [x]")
        // [x] is no known tag, so it stays in the text.
        assertEquals("abold red [x]", text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        // In "abold red", "bold red" spans index 1 up to 9 exclusive, and red starts at index 6.
        assertEquals(Typeface.BOLD to (1 to 9), bold.style to (text.getSpanStart(bold) to text.getSpanEnd(bold)))
        val red = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED to 6, red.foregroundColor to text.getSpanStart(red))
    }

    @Test
    fun errorsAreRecordedPerFunction() {
        val parsed = ExpressionTemplate(ctx).setText("a\$nosuch(1)\$b\$ai(nope)\$c").parse()
        // Text around the failing calls survives. The unknown function and the bad ai argument
        // each add one error.
        assertEquals("abc", parsed.result)
        assertEquals(2, parsed.errors.size)
    }

    @Test
    fun localVariableNamedWithCapitalsReadsBack() {
        assertEquals("5", eval("\$lv(Foo, 5)$\$lv(Foo)$"))
    }

    @Test
    fun quotedWordInADateFormatStaysText() {
        // The single-quoted word is literal in the date pattern, and hh gives 10.
        assertEquals("often 10", eval("\$df(\"'often' hh\")$"))
    }

    @Test
    fun upperCaseTagsStillBecomeSpansAfterATextFilter() {
        // UP uppercases the tags as well, so [B] must still be recognised as bold.
        val filtered = BBCodeParser.applyTextFilters("a[B]bold[/B]", EnumSet.of(TextFilter.UP), Locale.US)
        val text = BBCodeParser.toSpannable(ctx, filtered)
        assertEquals("ABOLD", text.toString())
        assertEquals(Typeface.BOLD, text.getSpans(0, text.length, StyleSpan::class.java).single().style)
    }

    @Test
    fun roundingToDecimalsAboveTheIntRangeKeepsTheValue() {
        // 123456789.456 × 100 = 12345678945.6, which is above Int's maximum of 2147483647, so
        // rounding must not pass through Int.
        assertEquals("123456789.46", eval("\$mu(round, 123456789.456, 2)$"))
    }

    @Test
    fun epochMillisecondsAboveTheIntRangeStayExact() {
        // df(S) times 1000 must equal the pinned time's milliseconds, a value beyond the Int
        // range.
        assertEquals(DateTime(2024, 5, 17, 10, 30).millis.toString(), eval("\$df(S) * 1000$"))
    }

    @Test
    fun sunriseComesAfterAstronomicalAndCivilDawn() {
        // Each comparison prints 1: astronomical dawn precedes civil dawn, which precedes sunrise.
        assertEquals("1 1", eval("\$ai(asunrise) < ai(csunrise)$ \$ai(csunrise) < ai(sunrise)$"))
    }

    @Test
    fun morningTwilightIsNotDayYet() {
        // 04:30 at the sample location: after astronomical dawn, before sunrise.
        ctx.setDateTime(DateTime(2024, 5, 17, 11, 30, org.joda.time.DateTimeZone.UTC))
        // isday reads 0 during twilight.
        assertEquals("0", eval("\$ai(isday)$"))
    }
}
