/*
 * Declares an empty final class; it has no members and cannot be subclassed.
 */
package org.lansaza.engine;

public final class Manifest {}
