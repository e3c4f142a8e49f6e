/*
 * Answers whether the device runs at least API level 24, 26, 29 or 30. Each check compares
 * Build.VERSION.SDK_INT inside a lazy delegate, and the public getters return that cached result;
 * @JvmStatic lets Java call them as static members.
 */
package org.lansaza.config

import android.os.Build

/**
 * A helper class to provide fast access to API level querying.
 */
object ApiLevel {

    /**
     * Kotlin's default lazy is synchronized, so each comparison runs at most once per process,
     * even when the first reads happen concurrently.
     */
    private val sdk24Lazy = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N}
    private val sdk26Lazy = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O}
    private val sdk29Lazy = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q}
    private val sdk30Lazy = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.R}

    @JvmStatic
    val isSdk24: Boolean
        get() = sdk24Lazy.value
    @JvmStatic
    val isSdk26: Boolean
        get() = sdk26Lazy.value
    @JvmStatic
    val isSdk29: Boolean
        get() = sdk29Lazy.value
    @JvmStatic
    val isSdk30: Boolean
        get() = sdk30Lazy.value
}
