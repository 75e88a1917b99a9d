/*
 * Holds one accelerometer sample as three integer axes and a timestamp, and as a DataBean of the
 * accelerometer type hands itself to Protocol when merged. It can be filled either through the
 * four-argument constructor or through the empty one and the setters.
 */
package somo.common.data;

import somo.common.Protocol;

/**
 * Raw accelerometer sample from the sensor: x, y, z and the time it was taken.
 */
public class AccelerometerData implements DataBean {

    private int x;
    private int y;
    private int z;
    private long t;

    public AccelerometerData() {
    }

    public AccelerometerData(final int x, final int y, final int z, final long t) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.t = t;
    }

    @Override
    public int getType() {
        return TYPE_ACCELEROMETER;
    }

    @Override
    public boolean merge(final ApplicationData data) {
        // The data argument is not used; the sample goes to Protocol's shared state and true is
        // returned every time.
        Protocol.setAccelerometerReading(this);
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public int getX() {
        return x;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(final int z) {
        this.z = z;
    }

    public void setT(final long t) {
        this.t = t;
    }
}
