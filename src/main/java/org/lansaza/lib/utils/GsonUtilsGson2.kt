/*
 * Each invoke() builds a new Gson from a GsonBuilder passed through v().
 */
package org.lansaza.lib.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

private object GsonUtilsGson2 : () -> Gson {

    override fun invoke(): Gson = GsonBuilder()
        .v()
        .create()
}
