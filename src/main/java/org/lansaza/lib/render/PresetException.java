/*
 * Checked exception whose message is prefixed, so new PresetException("bad") reports "preset:
 * bad".
 */
package org.lansaza.lib.render;

public class PresetException extends Exception {
    public PresetException(String msg) {
        super("preset: " + msg);
    }
}
