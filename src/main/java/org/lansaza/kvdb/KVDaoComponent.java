/*
 * Hilt entry point that lets code outside injection fetch the key-value entry and LRU DAOs.
 */
package org.lansaza.kvdb;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;

import org.jetbrains.annotations.NotNull;

@EntryPoint
@InstallIn(j9.a_2.class)
public interface KVDaoComponent {
  @NotNull
  KVEntryDao getEntryDao();

  @NotNull
  KVLruDao getLruDao();
}
