/*
 * Looks up a view's parent, falling back to one stored in a view tag.
 */
package app.view.tree

import android.view.View
import android.view.ViewParent

fun View.findDisjointParent(): ViewParent? {
    // The real parent wins; the tag is read only when parent is null, and a non-ViewParent tag
    // yields null.
    return parent ?: getTag(R.id.view_tree_disjoint_parent) as? ViewParent
}

fun View.setDisjointParent(parent: ViewParent?) {
    setTag(R.id.view_tree_disjoint_parent, parent)
}
