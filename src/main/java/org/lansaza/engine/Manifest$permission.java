/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package org.lansaza.engine;

public final class Manifest$permission {}
