/*
 * Static hub for accelerometer-based and sensor-based cadence. In modes other than power, each
 * sample goes to update, which drives three AxisCadence trackers, reselects the axis with the
 * largest delta every 100 samples, and, when enabled, tracks peak g-force and free fall from the
 * squared magnitude. Sensor cadence is kept in a ring of per-packet rates filled by
 * updateSensorCadence and averaged by getSensorCadence. getCadence() reads the default axis in
 * cadence mode and the sensor average in every other mode. reset replaces the trackers and
 * restarts the reselection count.
 */
package somo.phone.accelerometer;

import somo.common.ApplConfig;
import somo.common.Protocol;

public class CadenceCalculator {
    public static final byte AXIS_X = 0;
    public static final byte AXIS_Y = 1;
    public static final byte AXIS_Z = 2;
    public static final byte AXIS_AUTO = 3;

    /**
     * Replaced with fresh trackers by reset, which drops their cadence and extremes.
     */
    private static AxisCadence X = new AxisCadence("x");
    private static AxisCadence Y = new AxisCadence("y");
    private static AxisCadence Z = new AxisCadence("z");

    /**
     * Sample counter; reselection happens when it is a multiple of 100, so a reset makes the next
     * sample reselect.
     */
    private static int cnt;
    /**
     * Weight of the newest interval in each tracker's cadence smoothing.
     */
    static float smoothRatio = 0.2F;
    private static FreeFallListener freeFallListener;
    /**
     * Stored squared: the default 0.25 means a magnitude of 0.5, setZeroG squares its argument and
     * getZeroG returns the root.
     */
    private static float zeroG = 0.25F;
    private static boolean calculateFall = false;
    /**
     * Last squared magnitude, updated only while calculateFall is set; calculateAbsolute returns
     * its root.
     */
    private static float squareModule = 96.23F;
    private static boolean freeFallMode = false;
    /**
     * Peak magnitude seen while Protocol is started, kept together with its square so comparisons
     * need no root; resetGravity restores both.
     */
    private static float maxGForce = 9.81F;
    private static float maxGForce2 = 0;

    private static long freeFallTimestamp = 0;

    /**
     * Milliseconds per sensor point, used to turn an averaging interval into a number of ring
     * slots.
     */
    private static int cadenceSensorRate = 1000;

    private static int sensorCadencePoints = 5;
    /**
     * Reading the field during its own static initialisation yields 0, so it starts at 0.
     */
    private static int cadenceAveragingInterval = getCadenceAveragingInterval();
    private static float[] sensorCadenceArray = new float[sensorCadencePoints];
    private static int sensorCadencePoint = 0;
    /**
     * Accumulates the t values of packets with no clicks since the last packet with clicks.
     */
    private static int idleTime = 0;

    private static byte prefAx = AXIS_Z;
    /**
     * The axis getCadence() reads in cadence mode.
     */
    private static byte defaultAxis = AXIS_Z;

    /**
     * Any value other than X, Y or Z falls back to X.
     */
    public static AxisCadence getPreferredAxis() {
        AxisCadence a;
        switch (prefAx) {
            case AXIS_X:
                a = X;
                break;
            case AXIS_Y:
                a = Y;
                break;
            case AXIS_Z:
                a = Z;
                break;
            default:
                a = X;
        }
        return a;
    }

    /**
     * An amplitude of 2800 gives DELTA0 700 and a per-axis delta floor of 350; existing trackers
     * use it at their next floor check or timeout.
     */
    public static void setAccelerometerRange(float amplitude) {
        AxisCadence.setDELTA0(Math.abs(amplitude) / 4);
    }

    public static void update(float x, float y, float z, long t) {

        X.update(x, t);
        Y.update(y, t);
        Z.update(z, t);
        // set the "preferred" axis, which showed max.movement
        if (cnt % 100 == 0) {
            float sx = X.getDelta(), sy = Y.getDelta(), sz = Z.getDelta();
            if (sx >= sy && sx >= sz) {
                prefAx = AXIS_X;
            } else if (sy >= sx && sy >= sz) {
                prefAx = AXIS_Y;
            } else {
                prefAx = AXIS_Z;
            }
        }
        cnt++;

        // free fall support
        if (calculateFall) {

            // Comparing squared values avoids a square root on every sample.
            squareModule = x * x + y * y + z * z;
            if (Protocol.isStarted()) {
                if (squareModule > maxGForce2) {
                    maxGForce2 = squareModule;
                    maxGForce = (float) Math.sqrt(squareModule);
                }
            }
            // With the default threshold, free fall begins when the magnitude is 0.5 or less and
            // ends at the first sample above it.
            if (squareModule <= zeroG) {
                if (!freeFallMode) {
                    freeFallMode = true;
                    freeFallTimestamp = System.currentTimeMillis();
                    if (freeFallListener != null) {
                        freeFallListener.onFreeFallStarted(freeFallTimestamp);
                    }
                }
            } else {
                if (freeFallMode) {
                    freeFallMode = false;
                    if (Protocol.isStarted()) {
                        // The fall duration is added to Protocol only while it is started; the
                        // listener is told either way.
                        Protocol
                                .incFreeFallTime(System.currentTimeMillis() - freeFallTimestamp);
                    }
                    if (freeFallListener != null) {
                        freeFallListener.onFreeFallFinished(System
                                .currentTimeMillis());
                    }
                }
            }
        }
    }

    public static int getCadence() {
        if (PowerCalculator.getAccelerometerMode() == PowerCalculator.ACC_MODE_CADENCE) {
            return getCadence(defaultAxis);
        } else {
            return getSensorCadence();
        }
    }

    /**
     * Averages every slot, including ones not yet filled; for example, five slots holding 90, 90,
     * 0, 0, 0 give 36. The result is truncated to an int.
     */
    public static int getSensorCadence() {
        float s = 0;
        for (int i = 0; i < sensorCadenceArray.length; i++) {
            s += sensorCadenceArray[i];
        }
        return (int) (s / sensorCadenceArray.length);
    }

    public static void resetSensorCadence() {
        for (int i = 0; i < sensorCadenceArray.length; i++) {
            sensorCadenceArray[i] = 0;
        }
        sensorCadencePoint = 0;
    }

    /**
     * A zero-click packet adds t to the idle time. Past 3000 the ring is cleared, and because
     * idleTime is not reset, every further idle packet clears it again. A packet with clicks
     * stores 60000 / period * clicks in the next slot; for example, 1.5 clicks over 1000 ms gives
     * 90.
     */
    public static void updateSensorCadence(float clicks, long t,
                                           int cadencePeriod) {
        // if no changes in 3 secs (rotation==0) then set cadence reading=0
        if (clicks == 0F) {
            idleTime += t;
            if (idleTime > 3000) {
                if (ApplConfig.DEBUG) {
                    System.out.println("updateSensorCadence(): reset ," + "time="
                            + t + " | " + idleTime + ">3000");
                }
                resetSensorCadence();
            }
        } else {
            idleTime = 0;
            // rotations/millisecond * 60000 = # of rotations/minute (cadence)
            sensorCadenceArray[sensorCadencePoint % sensorCadenceArray.length] = 60000F
                    / cadencePeriod * clicks;
            sensorCadencePoint++;
        }
    }

    /**
     * AXIS_AUTO reads the preferred axis; unknown values fall back to X.
     */
    public static int getCadence(int axis) {
        int c;
        switch (axis) {
            case AXIS_X:
                c = (int) X.getCadence();
                break;
            case AXIS_Y:
                c = (int) Y.getCadence();
                break;
            case AXIS_Z:
                c = (int) Z.getCadence();
                break;
            case AXIS_AUTO:
                c = (int) getPreferredAxis().getCadence();
                break;
            default:
                c = (int) X.getCadence();
        }
        return c;
    }

    static void reset() {
        X = new AxisCadence("x");
        Y = new AxisCadence("y");
        Z = new AxisCadence("z");
        cnt = 0;
    }

    public static float getSmoothRatio() {
        return smoothRatio;
    }

    public static void setSmoothRatio(float w) {
        smoothRatio = w;
    }

    public static byte getDefaultAxis() {
        return defaultAxis;
    }

    public static void setDefaultAxis(byte aDefaultAxis) {
        defaultAxis = aDefaultAxis;
    }

    public static float calculateAbsolute() {
        return (float) Math.sqrt(squareModule);
    }

    public static float getZeroG() {
        return (float) Math.sqrt(zeroG);
    }

    public static void setZeroG(float aZeroG) {
        zeroG = aZeroG * aZeroG;
    }

    public static boolean isCalculateFall() {
        return calculateFall;
    }

    public static void setCalculateFall(boolean aCalculateFall) {
        calculateFall = aCalculateFall;
    }

    public static void registerFreeFallListener(FreeFallListener freeFallListener) {
        CadenceCalculator.freeFallListener = freeFallListener;
    }

    public static void unregisterFreeFallListener() {
        CadenceCalculator.freeFallListener = null;
    }

    public static float getMaxGForce() {
        return maxGForce;
    }

    public static void resetGravity() {
        maxGForce = 9.81F;
        maxGForce2 = 0;
    }

    public static boolean isFreeFall() {
        return freeFallMode;
    }

    public static int getSensorCadencePoints() {
        return sensorCadencePoints;
    }

    /**
     * The array is reallocated, which drops history, only when the count changes; the write index
     * is kept but wraps by modulo.
     */
    public static void setSensorCadencePoints(int aSensorCadencePoints) {
        if (sensorCadencePoints != aSensorCadencePoints) {
            sensorCadenceArray = new float[aSensorCadencePoints];
        }
        sensorCadencePoints = aSensorCadencePoints;
    }

    /**
     * Slots are interval / rate with a minimum of 1; for example, 5000 / 1000 gives 5 and 500
     * gives 1. An interval of 0 also ends with one slot.
     */
    public static void setCadenceAveragingInterval(int aCadenceAveragingInterval) {
        cadenceAveragingInterval = aCadenceAveragingInterval;

        if (aCadenceAveragingInterval == 0) {
            setSensorCadencePoints(1);
        }

        int sensorCadencePoints = (aCadenceAveragingInterval / getCadenceSensorRate());
        if (sensorCadencePoints < 1) {
            sensorCadencePoints = 1;
        }
        if (ApplConfig.DEBUG)
            System.out.println("CadenceCalculator.setCadenceAveragingInterval("
                    + aCadenceAveragingInterval + "): pts. was:"
                    + getSensorCadencePoints() + " now: " + sensorCadencePoints);
        setSensorCadencePoints(sensorCadencePoints);
    }

    public static int getCadenceAveragingInterval() {
        return cadenceAveragingInterval;
    }

    public static int getCadenceSensorRate() {
        return cadenceSensorRate;
    }

    public static void setCadenceSensorRate(int aCadenceSensorRate) {
        cadenceSensorRate = aCadenceSensorRate;
    }
}
