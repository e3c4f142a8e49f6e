/*
 * Single-method hook called on back presses; it returns a boolean result.
 */
package org.lansaza.lib.editor;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
