/*
 * Supplies KVLruDao to Hilt. get() resolves the database from its provider on each call and asks
 * KvDatabaseModule for the LRU DAO.
 */
package org.lansaza.kvdb;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
public final class KVLruDaoProvider implements Factory<KVLruDao> {
  private final Provider<KVDatabase> databaseProvider;

  private KVLruDaoProvider(Provider<KVDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public KVLruDao get() {
    // The database is fetched on each call, so this factory holds only the provider, never a
    // database.
    return provideLruDao(databaseProvider.get());
  }

  public static KVLruDaoProvider create(Provider<KVDatabase> databaseProvider) {
    return new KVLruDaoProvider(databaseProvider);
  }

  public static KVLruDao provideLruDao(KVDatabase database) {
    // Throws instead of returning null if the module method yields no DAO.
    return Preconditions.checkNotNullFromProvides(KvDatabaseModule.INSTANCE.provideLruDao(database));
  }
}
