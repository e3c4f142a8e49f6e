@file:JvmName("KustomComponentExtensionsKt")

package org.lansaza.lib.extensions

import org.lansaza.lib.BaseApplication

fun BaseApplication.prepare() {
}
