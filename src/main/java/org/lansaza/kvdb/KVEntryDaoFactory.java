/*
 * Supplies KVEntryDao for dependency injection: get() obtains the KVDatabase from its provider on
 * each call and passes it to KvDatabaseModule.provideKvDao, rejecting a null result. create() is
 * the only way to build the factory, and provideEntryDao can be called statically with a database
 * already in hand.
 */
package org.lansaza.kvdb;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@DaggerGenerated
@QualifierMetadata
public final class KVEntryDaoFactory implements Factory<KVEntryDao> {
  private final Provider<KVDatabase> databaseProvider;

  private KVEntryDaoFactory(Provider<KVDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public KVEntryDao get() {
    return provideEntryDao(databaseProvider.get());
  }

  public static KVEntryDaoFactory create(Provider<KVDatabase> databaseProvider) {
    return new KVEntryDaoFactory(databaseProvider);
  }

  public static KVEntryDao provideEntryDao(KVDatabase database) {
    return Preconditions.checkNotNullFromProvides(KvDatabaseModule.INSTANCE.provideKvDao(database));
  }
}
