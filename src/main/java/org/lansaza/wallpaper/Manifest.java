/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class.
 */
package org.lansaza.wallpaper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.lansaza.wallpaper.permission.C2D_MESSAGE";
        public static final String ACCESS_DATA="org.lansaza.wallpaper.permission.ACCESS_DATA";
    }
}
