/*
 * Declares a contract for loading font groups as a flow and for resolving one font by a name that
 * may be null; both are suspending calls that take a Kotlin Continuation. DefaultFonts supplies a
 * built-in sample list through the DEFAULT constant. The list is assembled on first access through
 * getBuiltinFonts, and the same list object is returned on every later call.
 */
package org.lansaza.lib.fontpicker.data;

import android.content.Context;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.fontpicker.model.FontGroup;
import org.lansaza.lib.fontpicker.model.FontGroupSource;
import org.lansaza.lib.fontpicker.model.FontGroupVariant;

public interface FontDataSource {

    /**
     * Exposes the one DefaultFonts instance; its constructor is private, so the built-in list is
     * reached only through this constant.
     */
    @NotNull
    public static final DefaultFonts DEFAULT = DefaultFonts.INSTANCE;

    Object loadFontGroups(@NotNull Context context, @NotNull Continuation<? super Flow<? extends List<FontGroup>>> continuation);

    Object resolveFont(@NotNull Context context, @Nullable String fontName, @NotNull Continuation<? super Result<FontGroup>> continuation);

    public static final class DefaultFonts {

        static final DefaultFonts INSTANCE = new DefaultFonts();
        /**
         * Kotlin's lazy defaults to synchronized initialization, so createBuiltinFonts runs once
         * even if several threads ask for the list at the same moment.
         */
        @NotNull
        private static final Lazy<List<FontGroup>> BUILTIN_FONTS = LazyKt.lazy(() -> createBuiltinFonts());

        private DefaultFonts() {
        }

        private static final List createBuiltinFonts() {
            List arialVariants = CollectionsKt.listOf(new FontGroupVariant[]{
                    new FontGroupVariant("light", "builtin://arial"),
                    new FontGroupVariant("regular", "builtin://arial"),
                    new FontGroupVariant("bold", "builtin://arial")
            });
            List robotoVariants = CollectionsKt.listOf(new FontGroupVariant[]{
                    new FontGroupVariant("bold", "builtin://roboto"),
                    new FontGroupVariant("italic", "builtin://roboto")
            });
            FontGroupVariant fontGroupVariant = new FontGroupVariant("monospace", "builtin://roboto");
            List fonts = CollectionsKt.listOf(new FontGroup[]{
                    new FontGroup("AbeZee", "sans-serif", FontGroupSource.LOCAL, arialVariants),
                    new FontGroup("Variant", "serif", FontGroupSource.LOCAL, robotoVariants),
                    new FontGroup("Supah", "monospace", FontGroupSource.LOCAL, CollectionsKt.listOf(fontGroupVariant))
            });
            // The sample fonts are listed three times in a row
            return CollectionsKt.plus(CollectionsKt.plus(fonts, fonts), fonts);
        }

        @NotNull
        public final List<FontGroup> getBuiltinFonts() {
            return BUILTIN_FONTS.getValue();
        }
    }
}
