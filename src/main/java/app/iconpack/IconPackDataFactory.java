/*
 * Builds icon pack picker settings for injection. create wraps a context provider, and each get
 * call takes a context from it and hands it to the static provideIconPackData. That method passes
 * the context to IconPackDataModule and returns the result after Preconditions.f.
 */
package app.iconpack;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.lansaza.lib.iconpicker.pack.data.IconPackPickerSettings;

@ScopeMetadata("javax.inject.Singleton")
@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
public final class IconPackDataFactory implements Factory<IconPackPickerSettings> {
    private final Provider<Context> contextProvider;

    /**
     * Private, so instances come only through create.
     */
    private IconPackDataFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static IconPackDataFactory create(Provider<Context> contextProvider) {
        return new IconPackDataFactory(contextProvider);
    }

    public static IconPackPickerSettings provideIconPackData(Context context) {
        return Preconditions.f(IconPackDataModule.INSTANCE.provideIconPack(context));
    }

    @Override
    public IconPackPickerSettings get() {
        // The context is read from the provider on each call, not at construction.
        return provideIconPackData(this.contextProvider.get());
    }
}
