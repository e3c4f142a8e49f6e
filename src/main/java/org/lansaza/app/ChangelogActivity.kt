/*
 * Shows the app's changelog, read from a JSON asset, in a vertical RecyclerView under a small
 * toolbar. The rate button opens the store page and closes the screen, and the close button just
 * finishes it. If loading or parsing fails, the message appears in a snackbar and the list stays
 * without an adapter.
 */
package org.lansaza.app

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import changelog.ChangelogHistory
import com.google.android.material.button.MaterialButton
import org.lansaza.config.BuildEnv
import org.lansaza.lib.changelog.model.ChangelogHistoryAdapter
import org.lansaza.lib.serialization.JsonSerializer2
import org.lansaza.lib.widget.ListDividerView

class ChangelogActivity : ThemedActivity() {
    /**
     * This is constant, so isLightThemeAllowed always returns true.
     */
    private val backNavigationEnabled: Boolean = true

    override val analyticsName: String get() = "changelog"

    fun isLightThemeAllowed(): Boolean = backNavigationEnabled

    private fun finishActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.k_changelog_activity)
        applyEdgeToEdgeInsets()

        setToolBarTitle(getString(R.string.app_name), KActivityToolbarTitleStyle.SMALL)
        setToolBarNavigationIcon(R.mipmap.ic_launcher)

        findViewById<MaterialButton>(R.id.changelog_rate)?.setOnClickListener { view ->
            onRateClicked(view)
        }
        findViewById<MaterialButton>(R.id.changelog_close)?.setOnClickListener { view ->
            onCloseClicked(view)
        }

        // Any exception from opening the asset, parsing it or setting up the list is caught here
        // and shown as a snackbar.
        try {
            val input = assets.open("help/changelog.json")
            val changelogHistory = JsonSerializer2.fromJson(input, ChangelogHistory::class.java)

            // If the layout has no list view, setup stops silently without a message.
            val list = findViewById<RecyclerView>(R.id.listview) ?: return
            val layoutManager = LinearLayoutManager(list.context)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
            list.setLayoutManager(layoutManager)
            list.adapter = ChangelogHistoryAdapter(changelogHistory)
            // The listener receives the top and bottom divider views, which are looked up inside
            // the list.
            list.addOnScrollListener(
                ListDividerView.createListener(
                    list.findViewById(R.id.list_divider_top),
                    list.findViewById(R.id.list_divider_bottom),
                ),
            )
        } catch (e: Exception) {
            showSnackBar(e.localizedMessage)
        }
    }

    private fun onRateClicked(view: View) {
        BuildEnv.openStorePage(this)
        finishActivity()
    }

    private fun onCloseClicked(view: View) {
        finishActivity()
    }
}
