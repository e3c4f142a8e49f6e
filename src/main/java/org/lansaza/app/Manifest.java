/*
 * Empty final class with an empty nested permission class and no members.
 */
package org.lansaza.app;

public final class Manifest {

    public static final class permission {
    }
}
