/*
 * Dagger factory for the KVDatabase. Its get() takes a Context from the injected provider and
 * passes it to newInstance. newInstance asks KvDatabaseModule.INSTANCE.provideDatabase for the
 * database and passes the result through Preconditions.f before returning it. The metadata
 * annotations record Singleton scope and an ApplicationContext qualifier.
 */
package org.lansaza.kvdb;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
public final class KvDatabaseFactory implements Factory<KVDatabase> {
    private final Provider<Context> contextProvider;

    private KvDatabaseFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Only wraps the provider; no Context is read and no database is built until get() is called.
     */
    public static KvDatabaseFactory create(Provider<Context> contextProvider) {
        return new KvDatabaseFactory(contextProvider);
    }

    public static KVDatabase newInstance(Context context) {
        return Preconditions.f(KvDatabaseModule.INSTANCE.provideDatabase(context));
    }

    @Override
    public KVDatabase get() {
        return newInstance(this.contextProvider.get());
    }
}
