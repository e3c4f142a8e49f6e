/*
 * Checks that gh reads the globals history stored through the kvdb content provider. Ctx exposes
 * one RootLayerModule as both the globals and the module lookup. The test writes two timestamped
 * values into the store named by the root's id, waits until the content store counts both, then
 * evaluates gh by index and by timestamp.
 */
package org.lansaza.lib.parser

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.kvdb.KvTestApp
import org.lansaza.kvdb.KvdbContentStore
import org.lansaza.kvdb.KvdbManager
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.presetmanager.BaseKContext
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** gh reads the globals history the preset persisted, through the kvdb content provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KvTestApp::class)
class GlobalHistoryFormulaTest {

    /**
     * root is filled in after construction, because the RootLayerModule itself needs this context.
     */
    private class Ctx(context: Context) : BaseKContext(context) {
        var root: RootLayerModule? = null
        override fun getGlobals(): GlobalsContext? = root
        override fun getModule(moduleId: String?): RenderModule? = root
        override fun getFileManager(): FileResourceLoader? = null
        override fun isPreview() = true
        override fun invalidate() {}
    }

    @Test
    fun historyByIndexAndByTimestamp() {
        val app = ApplicationProvider.getApplicationContext<KvTestApp>()
        val ctx = Ctx(app)
        val root = RootLayerModule(ctx, null, JsonObject()).also { ctx.root = it }
        // As Preset.persistGlobals writes them: one store per root module.
        val cache = KvdbManager(app).getStoreCache(root.id)
        cache.setValueAt("temp", "10", 1_700_000_000_000L)
        // The second entry is 100 000 ms later than the first.
        cache.setValueAt("temp", "20", 1_700_000_100_000L)
        val deadline = System.currentTimeMillis() + 5000
        // The writes reach the content store asynchronously, so this polls for up to 5 s.
        // runBlocking bridges the suspending getCount.
        while (runBlocking { KvdbContentStore(app, root.id).getCount("temp") } < 2 &&
            System.currentTimeMillis() < deadline) Thread.sleep(10)

        fun eval(text: String) = ExpressionTemplate(ctx).setText(text).evaluate()
        // Index 0 is the newest value, 20, and index 1 is the older, 10. By timestamp, 1700000040
        // s equals 1700000040000 ms, which is 40 s after the first entry and 60 s before the
        // second, so both give 10. 1700000200 s is after both entries and gives 20.
        assertEquals("20 10", eval("\$gh(temp, 0)$ \$gh(temp, 1)$"))
        // Numbers from 1000 up are timestamps (seconds below 1e11, else ms): the nearest entry.
        assertEquals("10 10 20", eval("\$gh(temp, 1700000040)$ \$gh(temp, 1700000040000)$ \$gh(temp, 1700000200)$"))
    }
}
