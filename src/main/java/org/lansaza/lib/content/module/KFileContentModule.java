/*
 * Content module for ids that KFile.isValidUri accepts; getSource wraps the id in a new
 * KFileContentSource on each call.
 */
package org.lansaza.lib.content.module;

import org.lansaza.lib.KFile;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.KFileContentSource;

public class KFileContentModule extends ContentModule {

    @Override
    public boolean handles(String contentId) {
        return KFile.isValidUri(contentId);
    }

    @Override
    public ContentSource getSource(String contentId) {
        // The id is not checked here, so an id that handles rejects still reaches
        // KFileContentSource.
        return new KFileContentSource(contentId);
    }
}
