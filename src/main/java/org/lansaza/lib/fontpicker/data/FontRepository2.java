/*
 * Defines a font source for the font picker: loading one font entry by name and observing the font
 * list. Both calls take continuations and need an Android Context. The companion supplies a fixed
 * local list of sample entries, built lazily on first access and reused by every later call.
 */
package org.lansaza.lib.fontpicker.data;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.i_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.fontpicker.model.FontEntry;
import org.lansaza.lib.fontpicker.model.FontGroupSource;
import org.lansaza.lib.fontpicker.model.FontGroupVariant;

public interface FontRepository2 {
    @NotNull
    Companion COMPANION = Companion.INSTANCE;

    @Nullable
    Object loadFont(@NotNull Context context, @Nullable String name, @NotNull Continuation<? super Result<FontEntry>> continuation);

    @Nullable
    Object observeFonts(@NotNull Context context, @NotNull Continuation<? super i_2<? extends List<FontEntry>>> continuation);

    final class Companion {
        @NotNull
        private static final Lazy<List<FontEntry>> defaultFonts = LazyKt.lazy(() -> createDefaultFonts());

        static final Companion INSTANCE;

        static {
            Companion instance = new Companion();
            INSTANCE = instance;
        }

        private Companion() {
        }

        private static final List<FontEntry> createDefaultFonts() {
            FontGroupSource source = FontGroupSource.LOCAL;
            List<FontEntry> fonts = CollectionsKt.listOf(new FontEntry[]{
                    new FontEntry("AbeZee", "sans-serif", source, CollectionsKt.listOf(new FontGroupVariant[]{new FontGroupVariant("light", "builtin://arial"), new FontGroupVariant("regular", "builtin://arial"), new FontGroupVariant("bold", "builtin://arial")})),
                    new FontEntry("Variant", "serif", source, CollectionsKt.listOf(new FontGroupVariant[]{new FontGroupVariant("bold", "builtin://roboto"), new FontGroupVariant("italic", "builtin://roboto")})),
                    new FontEntry("Supah", "monospace", source, CollectionsKt.listOf(new FontGroupVariant("monospace", "builtin://roboto")))
            });
            // The same sample list is repeated three times
            return CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) fonts, (Iterable) fonts), (Iterable) fonts);
        }

        @NotNull
        public final List<FontEntry> getDefaultFonts() {
            // The first call triggers createDefaultFonts. The list holds nine entries: the three
            // samples in order, three times over.
            return (List) defaultFonts.getValue();
        }
    }
}
