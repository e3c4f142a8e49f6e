package org.lansaza.lib.astro.model;

/**
 * Base planet interface
 */
public interface Planet {
}
