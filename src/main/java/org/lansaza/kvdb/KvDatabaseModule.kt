/*
 * Hilt module that builds one app-wide Room database file named kvdb and provides its entry and
 * LRU DAOs, each taken once from that same database instance.
 */
package org.lansaza.kvdb

import android.content.Context

import androidx.room.Room

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn

import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object KvDatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): KVDatabase {
        return Room.databaseBuilder(context, KVDatabase::class.java, "kvdb")
            .fallbackToDestructiveMigration(true)
            .build()
    }

    @Provides
    @Singleton
    fun provideKvDao(database: KVDatabase): KVEntryDao {
        return database.getEntryDao()
    }

    @Provides
    @Singleton
    fun provideLruDao(database: KVDatabase): KVLruDao {
        return database.getLruDao()
    }
}
