package org.lansaza.lib.extensions

/** The settings store key of a settings entry key; a blank key stores nothing (null). */
fun String.toConfigKey(): String? = trim().takeIf { it.isNotEmpty() }
