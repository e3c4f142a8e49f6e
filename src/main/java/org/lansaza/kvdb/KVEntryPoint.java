/*
 * Exposes the entry and LRU DAOs bound in Hilt's SingletonComponent to code that cannot use
 * injection.
 */
package org.lansaza.kvdb;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;

import dagger.hilt.components.SingletonComponent;

import org.jetbrains.annotations.NotNull;

@EntryPoint
@InstallIn(SingletonComponent.class)
public interface KVEntryPoint {
  @NotNull
  KVEntryDao getEntryDao();

  @NotNull
  KVLruDao getLruDao();
}
