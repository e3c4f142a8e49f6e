package org.lansaza.lib.render;

import org.lansaza.api.preset.PresetInfo;

/**
 * Interface implemented by all the Modules that can contain encrypted data
 */
interface EncryptedModule {

    /**
     * Interface fields are implicitly public static final, so every implementer shares this key.
     */
    String readOnlyKey = "internal_readonly";

    /**
     * Extract textual information about the encrypted block if possible
     * @param info A PresetInfo instance to be filled
     * @return The description of the encrypted content to be displayed
     */
    String describePreset(PresetInfo info);

    /**
     * Returns true if this block is in read only mode
     */
    boolean isReadOnly();
}
