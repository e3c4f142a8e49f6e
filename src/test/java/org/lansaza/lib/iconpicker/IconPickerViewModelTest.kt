/*
 * Tests IconPickerViewModel and IconDataPagingSource against a loopback server. It serves a
 * collections list, one collection "test" with three icons and the alias favorite for star, and an
 * icon-data endpoint that records each name requested. awaitNames reads the view model's paging
 * data through an AsyncPagingDataDiffer, rebuilding the differ whenever the flow holds a new
 * PagingData, and polls until the names match. The second test drives the paging source directly
 * to check that prepending from a mid-list refresh repeats no icon.
 */
package org.lansaza.lib.iconpicker

import android.app.Application
import android.os.Looper
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData
import org.lansaza.feature.icons.iconify.IconifyRepository
import org.lansaza.lib.iconpicker.data.PackSource
import org.lansaza.lib.iconpicker.icon.data.IconCache
import org.lansaza.lib.iconpicker.icon.data.IconDataPagingSource
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings
import org.lansaza.lib.iconpicker.icon.ui.IconPickerResult
import org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IconPickerViewModelTest {
    /**
     * Set in startServer; config reads its port lazily, so it must not be touched before then.
     */
    private lateinit var server: HttpServer
    /**
     * Appended from server threads, hence the synchronized add.
     */
    private val iconRequests = mutableListOf<String>()

    /**
     * Passes the raw query, which may be null, and always answers 200 with JSON.
     */
    private fun HttpServer.answer(path: String, body: (String?) -> String) = createContext(path) { ex ->
        val bytes = body(ex.requestURI.rawQuery).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.answer("/collections") { """{"test":{"name":"Test Icons","total":3,"license":{"title":"MIT"},"samples":["home"]}}""" }
        server.answer("/collection") {
            """{"prefix":"test","total":3,"title":"Test Icons","uncategorized":["home","house-outline","star"],"aliases":{"favorite":"star"}}"""
        }
        server.answer("/test.json") { query ->
            val names = query!!.substringAfter("icons=").split("%2C", ",")
            synchronized(iconRequests) { iconRequests.addAll(names) }
            // One entry per requested name, all with the same square path.
            names.joinToString(",", """{"prefix":"test","width":24,"height":24,"icons":{""", "}}") {
                """"$it":{"body":"<path fill=\"currentColor\" d=\"M2 2h20v20H2z\"/>"}"""
            }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Lazy, so the server's port is read only after startServer has run.
     */
    private val config by lazy { iconifyConfig(server) }

    /**
     * Polls for up to 15 s. Each round advances the main looper by 100 ms and sleeps 10 ms of real
     * time for background threads. It doesn't fail on timeout; callers assert on the result.
     */
    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The icon names the view model's paging data shows, read through a differ. */
    private fun awaitNames(vm: IconPickerViewModel, expected: List<String>): List<String> {
        var shown: PagingData<IconData>? = null
        var differ: AsyncPagingDataDiffer<IconData>? = null
        var job: Job? = null
        idleUntil {
            val data = vm.pagingDataFlow.value
            // Compared by identity: each new PagingData gets a new differ, and the old collection
            // job is cancelled.
            if (data !== shown) {
                shown = data
                job?.cancel()
                differ = AsyncPagingDataDiffer(
                    object : DiffUtil.ItemCallback<IconData>() {
                        override fun areItemsTheSame(a: IconData, b: IconData) = a.name == b.name
                        override fun areContentsTheSame(a: IconData, b: IconData) = a == b
                    },
                    object : ListUpdateCallback {
                        override fun onInserted(position: Int, count: Int) {}
                        override fun onRemoved(position: Int, count: Int) {}
                        override fun onMoved(fromPosition: Int, toPosition: Int) {}
                        override fun onChanged(position: Int, count: Int, payload: Any?) {}
                    },
                    Dispatchers.Main,
                    Dispatchers.Default,
                ).also { d -> job = CoroutineScope(Dispatchers.Main).launch { d.submitData(data) } }
            }
            // Compares the items loaded so far; placeholders aren't in snapshot().items.
            differ!!.snapshot().items.map { it.name } == expected
        }
        // Stops collecting once the names match or time runs out.
        job?.cancel()
        // Returns the last names seen, matching or not, so the caller's assertEquals shows what
        // was loaded.
        return differ!!.snapshot().items.map { it.name }
    }

    @Test
    fun listsSearchesAndSelectsAnIconifyIcon() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val vm = IconPickerViewModel(app, IconPickerSettings.get(app))
        // The view model pages the "test" collection through the repository built over the
        // loopback config.
        vm.setCollection(PackSource.IconifyPack("test"), IconifyRepository(OkHttpClient(), config))

        assertEquals(listOf("home", "house-outline", "star"), awaitNames(vm, listOf("home", "house-outline", "star")))
        assertEquals("Test Icons", vm.uiStateFlow.value.collectionInfo?.title)

        // A search matches names and aliases ("favorite" is star); icons come from the cache.
        vm.setSearchQuery("FAV")
        assertEquals(listOf("star"), awaitNames(vm, listOf("star")))
        // Exactly one request for "star" means the search used the icon fetched during the first
        // listing.
        assertEquals(1, iconRequests.count { it == "star" })

        vm.selectItem("star", "Gold star")
        idleUntil { vm.events.value != null }
        assertTrue(vm.events.value is IconPickerResult.OnIconSelected)
        // The value is the icon name, "#", then the label URL-encoded: "Gold star" becomes
        // "Gold%20star".
        assertEquals("star#Gold%20star", (vm.events.value as IconPickerResult.OnIconSelected).iconValue)
    }

    @Test
    fun scrollingUpFromAMidListRefreshShowsEachEarlierIconOnce() = runBlocking {
        val service = IconifyRepository(OkHttpClient(), config)
        // Empty query and a new cache, so every icon is requested from the server.
        val source = IconDataPagingSource(service, "test", service.getCollectionIcons("test"), "", IconCache(), IconConfiguration())
        // A refresh at the last icon with the larger initial load size, then pages of one prepended
        var page = source.load(PagingSource.LoadParams.Refresh(2, 3, false)) as PagingSource.LoadResult.Page
        val names = page.data.map { it.name }.toMutableList()
        // Prepends until prevKey is null, meaning the start of the list.
        while (page.prevKey != null) {
            page = source.load(PagingSource.LoadParams.Prepend(page.prevKey!!, 1, false)) as PagingSource.LoadResult.Page
            // Each page goes in front, keeping list order.
            names.addAll(0, page.data.map { it.name })
        }
        // Three names with no repeats: no prepended page overlaps the refresh.
        assertEquals(listOf("home", "house-outline", "star"), names)
    }
}
