package org.lansaza.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The HTML page opens from its action and shows the asset it is given; a missing asset leaves the progress up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppHTMLActivityTest {

    private fun open(asset: String): AppHTMLActivity {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent("org.lansaza.APP_HTML_ACTIVITY").setPackage(context.packageName)
            .putExtra("kustom.extra.ACTIVITY_TITLE", "Privacy").putExtra("kustom.extra.ASSET_FILE_NAME", asset)
        assertEquals(AppHTMLActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(AppHTMLActivity::class.java, intent).setup().get()
        // The asset is read on a background thread
        val deadline = System.currentTimeMillis() + 5_000
        while (activity.findViewById<TextView>(resources.R.id.webview)!!.text.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    @Test
    fun showsTheAsset() {
        val activity = open("help/privacy_en.html")
        assertTrue(activity.findViewById<TextView>(resources.R.id.webview)!!.text.startsWith("Privacy policy"))
    }

    @Test
    fun missingAssetLeavesTheProgress() {
        val activity = open("help/none.html")
        assertTrue(activity.findViewById<TextView>(resources.R.id.webview)!!.text.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(resources.R.id.progress)!!.visibility)
    }
}
