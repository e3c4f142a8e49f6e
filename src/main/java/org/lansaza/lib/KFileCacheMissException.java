/*
 * Represents a file-cache miss as a FileNotFoundException that carries the missing path.
 */
package org.lansaza.lib;

import java.io.FileNotFoundException;

public class KFileCacheMissException extends FileNotFoundException {
    public KFileCacheMissException(String path) {
        super(path);
    }
}
