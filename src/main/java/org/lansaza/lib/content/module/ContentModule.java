/*
 * Abstract contract: handles tests whether a content id applies, and getSource builds a source for
 * that id.
 */
package org.lansaza.lib.content.module;

import org.lansaza.lib.content.source.ContentSource;

public abstract class ContentModule {

    public abstract boolean handles(String contentId);

    public abstract ContentSource getSource(String contentId);
}
