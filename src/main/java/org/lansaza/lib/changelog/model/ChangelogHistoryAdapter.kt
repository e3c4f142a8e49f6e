/*
 * Shows a ChangelogHistory that may be null in a RecyclerView, inflating k_changelog_item for each
 * release and filling its title and change text; a null history gives an empty list.
 */
package org.lansaza.lib.changelog.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import changelog.ChangelogHistory
import org.lansaza.app.R

/** One row a release: version and date, then its changes one a line. */
class ChangelogHistoryAdapter(private val history: ChangelogHistory?) :
    RecyclerView.Adapter<ChangelogHistoryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Fails when the row is created if the layout lacks either id.
         */
        val title: TextView = view.findViewById(R.id.changelog_item_title)!!
        val changes: TextView = view.findViewById(R.id.changelog_item_changes)!!
    }

    override fun getItemCount(): Int = history?.releases?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.k_changelog_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null history, so no row is bound then.
        val release = history!!.releases[position]
        // listOfNotNull drops a missing part, so a release with only version "2.1" shows "2.1"
        // without a dash.
        holder.title.text = listOfNotNull(release.version, release.date).joinToString(" - ")
        holder.changes.text = release.changes.joinToString("\n") { "\u2022 $it" }
    }
}
