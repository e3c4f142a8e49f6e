/*
 * Contract for a component that reports whether it holds edits not yet saved.
 */
package org.lansaza.lib.editor;

public interface HasUnsavedChanges {

    boolean hasUnsavedChanges();

}
