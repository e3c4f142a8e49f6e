package sensors;

/**
 * One orientation reading, in degrees: azimuth (compass), pitch, roll and the inclination of the
 * device from flat.
 */
public class OrientationData {
    private final float azimuth;
    private final float pitch;
    private final float roll;
    private final float inclination;

    public OrientationData(float azimuth, float pitch, float roll, float inclination) {
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        this.inclination = inclination;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getInclination() {
        return inclination;
    }
}
