package compression;

import android.util.Base64;

import org.lansaza.lib.remoteconfig.CompressionUtils;

import java.io.IOException;

/**
 * Packs the items of a read only layer for "internal_readonly": the id of the block, a ':', then
 * the items' JSON deflated and Base64 encoded on one line.
 */
public final class ConfigCompressor {

    private ConfigCompressor() {
    }

    public static String compress(String id, String json) throws IOException {
        return id + ":" + Base64.encodeToString(CompressionUtils.compress(json), Base64.NO_WRAP);
    }
}
