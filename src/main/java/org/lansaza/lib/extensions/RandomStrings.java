/*
 * Builds random alphanumeric strings, with an optional prefix, from a pool of 62 characters:
 * lowercase, uppercase and digits. A singleton holds the pool, and the default-argument entry
 * clears the prefix when mask bit 2 is set.
 */
package org.lansaza.lib.extensions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.JvmStatic;
import kotlin.random.Random;
import kotlin.ranges.CharRange;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RandomStrings {
    @NotNull
    public static final RandomStrings INSTANCE = new RandomStrings();
    @NotNull
    private static final List<Character> alphanumericChars = CollectionsKt.plus(CollectionsKt.plus(new CharRange('a', 'z'), new CharRange('A', 'Z')), new CharRange('0', '9'));

    private RandomStrings() {
    }

    @JvmStatic
    public static final @NotNull String randomString(int length, @Nullable String prefix) {
        List output = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(new IntRange(1, length), 10));
        // The loop runs once per value in 1..length, so a length of 0 or less gives an empty range
        // and only the prefix, or "", comes back.
        Iterator it = new IntRange(1, length).iterator();

        Object item;
        while (it.hasNext()) {
            ((IntIterator) it).nextInt();
            // The upper bound of nextInt is exclusive, so indexes run from 0 to 61 and any pool
            // character can be drawn.
            item = alphanumericChars.get(Random.Default.nextInt(0, alphanumericChars.size()));
            output.add(item);
        }
        // Only the "" separator is set; the rest are joinToString's defaults.
        String random = CollectionsKt.joinToString(output, "", "", "", -1, "...", null);
        // A null prefix adds nothing. With length 3 and prefix "tmp", the result has 6 characters,
        // such as "tmpk4Z".
        if (prefix != null) {
            return prefix + random;
        }

        return random;

    }

    public static String randomString$default(int length, String prefix, int mask, Object marker) {
        if ((mask & 2) != 0) {
            prefix = null;
        }

        return randomString(length, prefix);
    }
}
