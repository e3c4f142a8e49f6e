/*
 * Supplies KVEntryDao to Hilt. get() resolves the database from its provider on each call and asks
 * KvDatabaseModule for the entry DAO.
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
public final class KVEntryDaoProvider implements Factory<KVEntryDao> {
  private final Provider<KVDatabase> databaseProvider;

  private KVEntryDaoProvider(Provider<KVDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public KVEntryDao get() {
    // The database comes through its own provider, so this factory never holds a database itself.
    return provideEntryDao(databaseProvider.get());
  }

  public static KVEntryDaoProvider create(Provider<KVDatabase> databaseProvider) {
    return new KVEntryDaoProvider(databaseProvider);
  }

  public static KVEntryDao provideEntryDao(KVDatabase database) {
    // Fails with an exception rather than letting a null DAO escape the module method.
    return Preconditions.checkNotNullFromProvides(KvDatabaseModule.INSTANCE.provideKvDao(database));
  }
}
