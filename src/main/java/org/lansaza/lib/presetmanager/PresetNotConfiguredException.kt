package org.lansaza.lib.presetmanager

import java.io.FileNotFoundException

/**
 * Exception thrown when the requested preset has not been configured.
 */
class PresetNotConfiguredException(msg: String) : FileNotFoundException(msg)
