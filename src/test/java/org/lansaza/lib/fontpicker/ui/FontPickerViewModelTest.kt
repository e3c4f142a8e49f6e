/*
 * Tests FontPickerViewModel over a FontPickerData whose source emits one fixed list with "Roboto"
 * twice and whose resolveFont always fails. Each step polls the view model's state with idleUntil,
 * for up to 5,000 ms, until the expected value appears. The first test covers de-duplicated
 * listing, search filtering and selection. The second imports a local file into the space's fonts
 * folder and waits for it to be pinned in the FontRepository singleton.
 */
package org.lansaza.lib.fontpicker.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.idleUntil
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.fontpicker.data.FontDataSource
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.data.FontPickerData
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.storage.SpaceStorage
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class FontPickerViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val space = PresetSpace(PresetVariant.widget(), 3)

    /**
     * Every variant URI is derived from the family, so calling group again with the same name
     * rebuilds a group with the same key.
     */
    private fun group(family: String) =
        FontGroup(family, "sans-serif", FontGroupSource.LOCAL, listOf(FontGroupVariant("regular", "file:///$family.ttf")))

    // The fonts of one space, as SpaceFonts hands them out, over two fixed families.
    private val data = object : FontPickerData {
        override val filters = FontFilters()
        override val repository = object : FontDataSource {
            override suspend fun loadFontGroups(context: Context): Flow<List<FontGroup>> =
                flowOf(listOf(group("Roboto"), group("Lato"), group("Roboto")))

            // Any lookup by name fails with FileNotFoundException carrying that name.
            override suspend fun resolveFont(context: Context, fontName: String?): Result<FontGroup> =
                Result.failure(FileNotFoundException(fontName))
        }
    }

    @Test
    fun fontsAreListedFilteredAndSelected() {
        val vm = FontPickerViewModel(app, data, space)
        // Waits for loading to end and for exactly two filtered groups: Roboto and Lato.
        idleUntil("view model state", 5_000) { !vm.state.value.loading && vm.state.value.filteredFontGroups.size == 2 }
        assertEquals(setOf("Roboto", "Lato"), vm.state.value.fontGroups.map { it.family }.toSet())

        // "ro" has to match "Roboto" but not "Lato", so the search ignores case.
        vm.setSearchQuery("ro")
        idleUntil("view model state", 5_000) { vm.state.value.filteredFontGroups.map { it.family } == listOf("Roboto") }

        // Selects by the key of a rebuilt Lato group, which matches the listed one.
        vm.selectFont(group("Lato").key)
        idleUntil("view model state", 5_000) { vm.state.value.fontGroupSelection?.family == "Lato" }
    }

    @Test
    fun importedFontIsCopiedIntoTheSpaceAndPinned() {
        // Lower-case "bold" in the picked name; the imported copy is expected as "Inter-Bold.ttf".
        val picked = File(app.cacheDir, "Inter-bold.ttf").apply { writeText("font bytes") }
        val vm = FontPickerViewModel(app, data, space)

        vm.importLocalFont(Uri.fromFile(picked))
        // importResults stays null until the import finishes.
        idleUntil("view model state", 5_000) { vm.importResults.value != null }

        val result = vm.importResults.value!!
        assertTrue(result.success)
        assertEquals(File(SpaceStorage.forSpace(space).getFontsDir(app), "Inter-Bold.ttf"), result.file)
        assertEquals("font bytes", result.file!!.readText())
        // loadPinnedFonts suspends, so each poll runs it in runBlocking. Polling ends once a
        // pinned key contains the lower-cased family "local:inter:".
        idleUntil("view model state", 5_000) { "local:inter:" in runBlocking { FontRepository.getInstance(app).loadPinnedFonts() } }
    }
}
