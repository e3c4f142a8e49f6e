/*
 * Checks that ImageCropViewModel still writes a crop back to the loaded file URI when that file is
 * not an image. The load reports an ErrorEffect and leaves the state bitmap null, but a later
 * saveBitmap writes a decodable 20 by 10 image there and reports ImageSavedEffect with that URI.
 * It also checks that saving with nothing loaded reports "No image selected". Effects arrive
 * asynchronously, so each step polls through idleUntil for up to five seconds.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.idleUntil
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class ImageCropViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun cropIsWrittenBackToTheLoadedUriAtItsSizeEvenWhenTheImageCouldNotBeDecoded() {
        // The text body makes decoding fail, while the file and its URI stay usable as the save
        // target.
        val file = File(app.cacheDir, "crop.png").apply { writeText("not an image") }
        val uri = Uri.fromFile(file)
        val vm = ImageCropViewModel(app)

        vm.loadImage(uri)
        idleUntil("view model state", 5_000) { vm.effect.value != null }
        assertEquals(CropEffect.ErrorEffect("Error loading image"), vm.effect.value)
        assertNull(vm.state.value.bitmap)

        vm.saveBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888))
        // This waits for ImageSavedEffect specifically, because effect already holds the load
        // error and a plain non-null check would pass at once.
        idleUntil("view model state", 5_000) { vm.effect.value is CropEffect.ImageSavedEffect }
        assertEquals(CropEffect.ImageSavedEffect(uri), vm.effect.value)
        val saved = BitmapFactory.decodeFile(file.path)
        // The saved image has the crop bitmap's own size, since the source was never decoded.
        assertEquals(20 to 10, saved.width to saved.height)
    }

    @Test
    fun noImageIsReportedAsAnError() {
        val vm = ImageCropViewModel(app)
        // No loadImage call comes first, so there is no URI to write to.
        vm.saveBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        idleUntil("view model state", 5_000) { vm.effect.value != null }
        assertEquals(CropEffect.ErrorEffect("No image selected"), vm.effect.value)
    }
}
