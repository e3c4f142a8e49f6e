/*
 * Supplies the KVDatabase to Hilt. get() takes a Context from the application-context provider and
 * hands it to KvDatabaseModule.provideDatabase. The scope metadata marks this binding as
 * singleton-scoped.
 */
package org.lansaza.kvdb;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
public final class KVDatabaseProvider implements Factory<KVDatabase> {
  private final Provider<Context> contextProvider;

  private KVDatabaseProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KVDatabase get() {
    return provideKVDatabase(contextProvider.get());
  }

  public static KVDatabaseProvider create(Provider<Context> contextProvider) {
    return new KVDatabaseProvider(contextProvider);
  }

  public static KVDatabase provideKVDatabase(Context context) {
    // Throws if the module method returns null, so get() never hands out a null database.
    return Preconditions.checkNotNullFromProvides(KvDatabaseModule.INSTANCE.provideDatabase(context));
  }
}
