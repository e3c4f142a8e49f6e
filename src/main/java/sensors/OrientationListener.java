/*
 * Receives each orientation reading an OrientationTracker computes, in degrees.
 */
package sensors;

public interface OrientationListener {
    void onOrientationChanged(OrientationData orientation);
}
