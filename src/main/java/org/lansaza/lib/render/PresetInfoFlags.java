/*
 * Holds a preset's flags as one int bit set, starting empty, from a PresetInfo or from a raw
 * value, and lets callers OR in bits, clear them all and test them.
 */
package org.lansaza.lib.render;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.AppLogger;

public class PresetInfoFlags {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_2 = 2;
    public static final int FLAG_8 = 8;
    private static final String TAG = AppLogger.tagFor(PresetInfoFlags.class);


    private int mFlags = 0;

    protected PresetInfoFlags() {
        mFlags = FLAG_NONE;
    }

    public PresetInfoFlags(PresetInfo info) {
        mFlags = info.getFlags();
    }

    protected PresetInfoFlags(int flags) {
        mFlags = flags;
    }

    public PresetInfoFlags addFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    public void clearFlags() {
        mFlags = FLAG_NONE;
    }

    /**
     * False whenever either side is FLAG_NONE, so testing zero never passes; otherwise every
     * requested bit must be set, e.g. mFlags 10 with flags 2 gives true, with flags 6 false.
     */
    public boolean hasFlags(int flags) {
        return (mFlags != FLAG_NONE && flags != FLAG_NONE && ((mFlags & flags) == flags));
    }

    public int getFlags() {
        return mFlags;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PresetInfoFlags && mFlags == ((PresetInfoFlags) o).mFlags;
    }
}
