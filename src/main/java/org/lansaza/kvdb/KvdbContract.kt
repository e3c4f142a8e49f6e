/*
 * Column and table names shared by the Room entity, together with a builder for the table's
 * content URI.
 */
package org.lansaza.kvdb

import android.content.Context
import android.net.Uri

object KvdbContract {
    const val COLUMN_MODULE = "module"
    const val COLUMN_NAME = "name"
    const val COLUMN_VALUE = "value"
    const val COLUMN_TS = "ts"
    const val COLUMN_DAY_SINCE_EPOCH = "day_since_epoch"
    private const val AUTHORITY_SUFFIX = ".kvdb"
    private const val TABLE_NAME = "kv_entries"

    /**
     * Get the content URI of the key-value entries table.
     */
    fun getContentUri(context: Context): Uri =
        Uri.parse("content://${context.packageName}$AUTHORITY_SUFFIX/$TABLE_NAME")
}
