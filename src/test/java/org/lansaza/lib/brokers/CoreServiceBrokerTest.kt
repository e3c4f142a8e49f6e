/*
 * Checks that variables another app sends by broadcast reach br() formulas through the broker
 * bound to the core service. Values are looked up by extension name and variable name, and a value
 * written as a formula is evaluated, so "$2*3$" shows as 6. The RxJava io scheduler is swapped for
 * trampoline so that work runs inline, and stop resets it together with the brokers and the crash
 * handler.
 */
package org.lansaza.lib.brokers

import android.content.Intent
import android.os.Looper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.parser.ExpressionTemplate
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Variables other apps send reach the broadcast formula through the broker bound to the core service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class CoreServiceBrokerTest {

    @After
    fun stop() {
        BrokerManager.clearInstance()
        // Idled after clearing, so main-thread work left by the cleared brokers runs now rather
        // than during the next test.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun sentVariablesAreReadAndFormulaValuesEvaluated() {
        val app = RuntimeEnvironment.getApplication()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        BrokerManager.clearInstance()
        val ctx = BrokerTestContext(app)
        val template = ExpressionTemplate(ctx).setText("\$br(ext, a)$ \$br(ext, b)$")
        // The first read makes the broker, which binds the core service
        assertEquals(" ", template.evaluate())
        shadowOf(Looper.getMainLooper()).idle()

        // Names and values are parallel arrays matched by index: a is on and b is the formula.
        val send = Intent("org.lansaza.action.SEND_VAR").putExtra("org.lansaza.action.EXT_NAME", "ext")
            .putExtra("org.lansaza.action.VAR_NAME_ARRAY", arrayOf("a", "b"))
            .putExtra("org.lansaza.action.VAR_VALUE_ARRAY", arrayOf("on", "\$2*3\$"))
        app.sendBroadcast(send)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("on 6", template.evaluate())
    }
}
