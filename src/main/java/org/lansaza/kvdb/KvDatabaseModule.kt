package org.lansaza.kvdb

import android.content.Context

import androidx.room.Room

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn

import annotation.HttpClientQualifier

import component.AppScopeComponent

import qualifier.ApplicationQualifier

@Module
@InstallIn(AppScopeComponent::class)
object KvDatabaseModule {

    @Provides
    @HttpClientQualifier
    fun provideDatabase(@ApplicationQualifier context: Context): KVDatabase {
        // Opens one database file named "kvdb"; both DAO providers below take their DAOs from the
        // database instance they are given.
        return Room.databaseBuilder(context, KVDatabase::class.java, "kvdb")
            .o(true)
            .build()
    }

    @Provides
    @HttpClientQualifier
    fun provideKvDao(database: KVDatabase): KVEntryDao {
        return database.getEntryDao()
    }

    @Provides
    @HttpClientQualifier
    fun provideLruDao(database: KVDatabase): KVLruDao {
        return database.getLruDao()
    }
}
