/*
 * Supplies KVLruDao for dependency injection by fetching KVDatabase from the provider on each
 * get() and passing it to KvDatabaseModule.provideLruDao. That result must be non-null, or
 * checkNotNullFromProvides throws. Construction goes only through create(), and provideLruDao can
 * be called directly with an existing database.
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
public final class KvLruDaoFactory implements Factory<KVLruDao> {
  private final Provider<KVDatabase> databaseProvider;

  private KvLruDaoFactory(Provider<KVDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public KVLruDao get() {
    return provideLruDao(databaseProvider.get());
  }

  public static KvLruDaoFactory create(Provider<KVDatabase> databaseProvider) {
    return new KvLruDaoFactory(databaseProvider);
  }

  public static KVLruDao provideLruDao(KVDatabase database) {
    return Preconditions.checkNotNullFromProvides(KvDatabaseModule.INSTANCE.provideLruDao(database));
  }
}
