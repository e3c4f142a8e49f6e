/*
 * Converts between a module and a slash-separated path of child indexes, where the first entry is
 * the root's own index.
 */
package org.lansaza.lib.render

import java.util.LinkedList

fun RootLayerModule.findIdByPath(path: String): String {
    var currentModule: RenderModule = this
    // For "0/2/1" the leading root index is dropped, then modules[2] and its modules[1] are taken.
    for (currentIndex in path.split("/").map { it.toInt() }.drop(1)) {
        currentModule = (currentModule as LayerModule).modules[currentIndex]
    }
    return currentModule.id
}

fun RenderModule.getPathOf(): String {
    val result = LinkedList<Int>()
    var currentModule = this
    while (currentModule.parent != null) {
        result.addFirst(currentModule.index)
        currentModule = currentModule.parent!!
    }
    result.addFirst(currentModule.index)
    return result.joinToString("/")
}
