/*
 * Tests the key-value store through its content provider. KvdbContentStore writes and queries
 * timestamped values and LRU records for one module. KvdbManager's store cache reads history by
 * index. Raw resolver calls show how incomplete or malformed requests are answered. KvTestApp
 * supplies the database, so each test works on the DAOs that KvDatabaseModule provides.
 */
package org.lansaza.kvdb

import android.content.ContentValues
import android.net.Uri

import androidx.test.core.app.ApplicationProvider

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KvTestApp::class)
class KvdbProviderTest {

    private val context = ApplicationProvider.getApplicationContext<KvTestApp>()

    @Test
    fun entriesWrittenThroughTheProviderAreFoundByEachQuery() = runBlocking {
        // All calls below are scoped to the module globals, and each row holds a name, a value and
        // a timestamp.
        val store = KvdbContentStore(context, "globals")
        store.setValue("temp", "10", 100L)
        store.setValue("temp", "20", 200L)
        store.setValue("temp", "30", 300L)
        store.setValue("wind", "5", 150L)

        // 190 lies between the rows at 100 and 200, and the test expects the value of the row at
        // 200, not that of the last row before 190.
        assertEquals("20", store.getValueAt("temp", 190L))
        // The index counts from the newest row: 0 is "30" at 300, and 1 is "20" at 200.
        assertEquals("20", store.getValueByIndex("temp", 1))
        assertEquals(3, store.getCount("temp"))
        // The latest entry is the row with the highest timestamp, 300.
        assertEquals(KvEntry("globals", "temp", "30", 300L), store.getLatestEntry("temp"))
        assertEquals(listOf("30", "20"), store.getRecentEntries("temp", 2).map { it.value })
        // With true, each name appears once with its newest value; with false, below, every row is
        // returned: three temp rows and one wind row make 4.
        assertEquals(mapOf("temp" to "30", "wind" to "5"),
            store.getEntries(true).associate { it.name to it.value })
        assertEquals(4, store.getEntries(false).size)

        store.saveLru(KvLruEntry("globals", 20000))
        // The LRU record read back for globals equals the one saved, and a module never saved
        // gives null.
        assertEquals(KvLruEntry("globals", 20000), store.getLru("globals"))
        assertNull(store.getLru("other"))
    }

    @Test
    fun historyIndexPastTheEndFallsBackToTheOldestValue() {
        // Goes through KvdbManager's cache for the module layer rather than through the store
        // directly.
        val cache = KvdbManager(context).getStoreCache("layer")
        cache.setValueAt("g", "old", 1L)
        cache.setValueAt("g", "new", 2L)
        // setValueAt writes in the background: wait until both rows are in.
        val deadline = System.currentTimeMillis() + 5000
        // Counts through a fresh store on the same module; the loop ends at two rows or after five
        // seconds, whichever comes first.
        while (runBlocking { KvdbContentStore(context, "layer").getCount("g") } < 2 &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }

        assertEquals("new", cache.getHistoricalValueByIndex("g", 0))
        // Only indexes 0 and 1 exist, so 7 is past the end and yields the oldest value, "old".
        assertEquals("old", cache.getHistoricalValueByIndex("g", 7))
        // A negative index and an unknown name both give null.
        assertNull(cache.getHistoricalValueByIndex("g", -1))
        assertNull(cache.getHistoricalValueByIndex("missing", 0))
    }

    @Test
    fun malformedRequestsGetNoResult() {
        val resolver = context.contentResolver
        val base = KvdbContract.getContentUri(context)
        // Builds a query URI on the provider's base URI with the given parameters and returns the
        // raw cursor, which is null when the provider rejects the request.
        fun query(vararg params: Pair<String, String>): android.database.Cursor? {
            val b = base.buildUpon()
            params.forEach { b.appendQueryParameter(it.first, it.second) }
            return resolver.query(b.build(), null, null, null, null)
        }

        // No module parameter gives null.
        assertNull(query("name" to "x"))
        // A timestamp that is not a number gives null.
        assertNull(query("module" to "m", "name" to "x", "operation" to "byTimestamp", "timestamp" to "soon"))
        // A count on a module with no rows still returns a one-row cursor that holds 0.
        query("module" to "m", "operation" to "count")!!.use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
        // An insert without value and ts is rejected with a null URI.
        assertNull(resolver.insert(base, ContentValues().apply { put("module", "m"); put("name", "x") }))
        // A complete insert returns the base URI with module:name:ts appended, here m:x:5.
        assertEquals(Uri.withAppendedPath(base, "m:x:5"),
            resolver.insert(base, ContentValues().apply {
                put("module", "m"); put("name", "x"); put("value", "v"); put("ts", 5L)
            }))
    }
}
