/*
 * Declares a final class with no declared members, so it cannot be subclassed.
 */
package org.lansaza.lib.editor.animations;

public final class AnimationUtils {
}
