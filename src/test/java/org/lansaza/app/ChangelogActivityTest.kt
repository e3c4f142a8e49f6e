package org.lansaza.app

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The changelog opens from its action and lists the releases of its asset, newest first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangelogActivityTest {

    @Test
    fun listsTheReleasesOfTheAsset() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent("org.lansaza.APP_CHANGELOG").setPackage(context.packageName)
        assertEquals(ChangelogActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(ChangelogActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listview)!!
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("3.82 - 2026-11-20", first.findViewById<TextView>(R.id.changelog_item_title)!!.text.toString())
        assertTrue(first.findViewById<TextView>(R.id.changelog_item_changes)!!.text.startsWith("\u2022 "))
    }
}
