package org.lansaza.kvdb

import android.app.Application

import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Test Application that plays Hilt's singleton component for KVEntryPoint (the Hilt processor is
 * not in the build yet); the DAOs come from KvDatabaseModule as Hilt would provide them.
 */
class KvTestApp : Application(), GeneratedComponentManager<Any> {

    private val component by lazy { Component(KvDatabaseModule.provideDatabase(this)) }

    override fun generatedComponent(): Any = component

    class Component(private val database: KVDatabase) : KVEntryPoint, GeneratedComponent {
        override fun getEntryDao(): KVEntryDao = KvDatabaseModule.provideKvDao(database)

        override fun getLruDao(): KVLruDao = KvDatabaseModule.provideLruDao(database)
    }
}
