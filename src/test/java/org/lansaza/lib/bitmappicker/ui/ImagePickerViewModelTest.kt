/*
 * Checks that ImagePickerViewModel copies a picked URI byte for byte into the bitmaps folder of
 * the space named in its saved-state arguments, and reports this as OnImageStored. It also checks
 * that mode strings become picker events and that missing inputs become OnError events with fixed
 * messages. Each result is read from the events value through await, which drives the main looper
 * until the condition holds or five seconds pass.
 */
package org.lansaza.lib.bitmappicker.ui

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.storage.SpaceStorage
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class ImagePickerViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Idles the Robolectric main looper and sleeps 10 ms between checks. After the deadline it
     * still returns the last event but fails with it in the message, so a timeout shows what did
     * arrive.
     */
    private fun await(vm: ImagePickerViewModel, condition: (PickerEvent?) -> Boolean): PickerEvent? {
        val end = System.currentTimeMillis() + 5000
        while (!condition(vm.events.value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return vm.events.value.also { assertTrue("event: $it", condition(it)) }
    }

    @Test
    fun pickedImageIsCopiedIntoTheSpaceBitmaps() {
        val space = PresetSpace(PresetVariant.widget(), 7)
        val source = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The space goes into the arguments as its toString form, under the key the view model
        // looks up.
        val vm = ImagePickerViewModel(app, SavedStateHandle(mapOf("kustom.extra.SPACE_ID" to space.toString())))

        vm.saveUri(Uri.fromFile(source))

        val stored = await(vm) { it is PickerEvent.OnImageStored } as PickerEvent.OnImageStored
        assertEquals(space, stored.spaceId)
        // The stored name must start with IMG and contain no slash or colon, so it stays a single
        // plain name inside the bitmaps folder.
        assertTrue(stored.fileName.startsWith("IMG") && stored.fileName.none { it == '/' || it == ':' })
        // The copy is found by resolving the reported name in the same space's bitmaps directory.
        val copy = File(SpaceStorage.forSpace(space).getBitmapsDir(app), stored.fileName)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), copy.readBytes())
    }

    @Test
    fun modesMapToPickerEventsAndEditWithoutFileFails() {
        val vm = ImagePickerViewModel(app, SavedStateHandle())
        vm.updateMode("PICK_VECTOR", null)
        await(vm) { it == PickerEvent.OnPickVector }

        // The path names a file that was never created, which makes this mode change fail.
        vm.updateMode("crop", File(app.cacheDir, "missing.png").path)
        assertEquals(PickerEvent.OnError("Error updating mode"), await(vm) { it is PickerEvent.OnError })

        // No space in the arguments: nothing can be stored.
        vm.saveUri(Uri.fromFile(File(app.cacheDir, "any.png")))
        // The condition matches this exact error, because the earlier "Error updating mode"
        // OnError may still be the current event.
        assertEquals(PickerEvent.OnError("No space ID found"), await(vm) { it == PickerEvent.OnError("No space ID found") })
    }
}
