package org.lansaza.kvdb;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;

import m9.a_2;

import org.jetbrains.annotations.NotNull;

/**
 * This lets code outside injection reach the same two DAOs the providers supply.
 */
@EntryPoint
@InstallIn(a_2.class)
public interface KVEntryPoint {
  @NotNull
  KVEntryDao getEntryDao();

  @NotNull
  KVLruDao getLruDao();
}
