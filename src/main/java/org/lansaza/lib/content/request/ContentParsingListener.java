package org.lansaza.lib.content.request;

/**
 * Listener for getting content request when parsing exceptions occur
 */
public interface ContentParsingListener {

    /**
     * Called when there is a parsing error
     */
    void onParsingError(Exception error);
}
