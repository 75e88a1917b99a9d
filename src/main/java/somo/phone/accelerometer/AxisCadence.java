/*
 * Estimates a cycle rate for one accelerometer axis from the time between successive peaks. update
 * runs a state machine: START seeds the extremes, INIT waits for a drop of delta below the
 * maximum, and the machine then alternates between looking for and confirming a minimum and a
 * maximum. A maximum is confirmed once the signal falls delta below it, and the interval since the
 * previous accepted maximum sets the cadence. delta adapts to half the recent swing and never
 * drops below DELTA0 * 0.5. CadenceCalculator owns three instances and supplies the smoothing
 * ratio.
 */
package somo.phone.accelerometer;

import somo.common.ApplConfig;

public class AxisCadence {
    /**
     * Peak intervals of 250 ms or less are not used, which caps cadence at 240 per minute; a gap
     * of more than 3000 ms with no accepted peak resets cadence to 0.
     */
    public static final int CUTOFF_REVOL_TIME_MIN = 250;
    public static final int CUTOFF_REVOL_TIME_MAX = 3000;

    public static final byte STATUS_START = -1;
    public static final byte STATUS_INIT = 0;
    public static final byte STATUS_LOOKING4_MAX = 1;
    public static final byte STATUS_CHECKING_MAX = 2;
    public static final byte STATUS_LOOKING4_MIN = 3;
    public static final byte STATUS_CHECKING_MIN = 4;

    private byte status = STATUS_START;
    private float v0;
    private boolean asc = true;
    private long t0 = 0, prevMaxTime = 0, currMaxTime = 0;
    private float cadence = 0;
    /**
     * DELTA0 is read when the instance is created, so with the default 700 delta starts at 350.
     */
    private float delta = DELTA0 * DELTA_SMOOTH_RATIO;
    private static final float DELTA_TOLERABLE = 0.5f; // part of difference max
                                                        // - min
    private static final float DELTA_SMOOTH_RATIO = 0.5f;
    private final String axis;
    private float min = 0, max = 0, minPrev = 0, maxPrev = 0;
    /**
     * Static and shared by all axes; it sets both the starting delta and its floor.
     */
    private static float DELTA0 = 700;

    AxisCadence(String a) {
        axis = a;
    }

    public String getAxis() {
        return axis;
    }

    /**
     * Converts a millisecond interval to cycles per minute; for example, 750 ms gives 80. The
     * first value is taken as is, then smoothed: old 80, new 100 and ratio 0.2 give 84.
     */
    private void updateCadence(long t, long t0) {
        float cad = 60000f / (t - t0);
        if (cadence == 0F) {
            cadence = cad;
        } else {
            cadence = CadenceCalculator.smoothRatio * cad + (1F - CadenceCalculator.smoothRatio) * cadence;
        }
    }

    /**
     * The running extremes are updated before the switch, so each state sees this sample included.
     */
    void update(float v, long t) {
        if (v >= max) {
            max = v;
            currMaxTime = t;
            maxPrev = v; // it's max since start, rather than prev.max
        }
        if (v <= min) {
            min = v;
            minPrev = v; // it's min since start, rather than prev.min
        }
        asc = v > v0;

        // A gap with no accepted peak zeroes cadence and returns delta to its floor, so a restart
        // relearns the amplitude.
        if (t - prevMaxTime > CUTOFF_REVOL_TIME_MAX) {
            setCadence(0);
            delta = DELTA0 * DELTA_SMOOTH_RATIO;
        }

        switch (status) {
            case STATUS_START:
                min = v;
                max = v;
                minPrev = v;
                maxPrev = v;
                status = STATUS_INIT;
                break;
            case STATUS_INIT:
                // With max 1000 and delta 350, the machine leaves INIT once v falls below 650 and
                // restarts both extremes at v.
                if (v < max - delta) {
                    status = STATUS_LOOKING4_MIN;
                    maxPrev = max;
                    minPrev = min;
                    max = v;
                    min = v;
                }
                break;
            case STATUS_LOOKING4_MAX:
                if (!asc && minPrev + delta < v0) {
                    status = STATUS_CHECKING_MAX;
                }
                break;
            case STATUS_CHECKING_MAX:
                if (!asc && maxPrev - delta > v) {
                    // тут начало фазы снижения ускорения

                    // upadte cadence value ASAP so it could be use elsewhere
                    if (currMaxTime - prevMaxTime > CUTOFF_REVOL_TIME_MIN) {
                        updateCadence(currMaxTime, prevMaxTime);
                        prevMaxTime = currMaxTime;
                        // update delta
                        delta = ApplConfig.smooth((maxPrev - minPrev) * AxisCadence.DELTA_TOLERABLE, delta,
                                DELTA_SMOOTH_RATIO);
                        if (delta < DELTA0 * DELTA_SMOOTH_RATIO) {
                            delta = DELTA0 * DELTA_SMOOTH_RATIO;
                        }
                        // new cycle, update extremes
                        minPrev = v;
                        min = v;
                    }
                    status = STATUS_LOOKING4_MIN;
                }
                break;
            case STATUS_LOOKING4_MIN:
                if (asc && maxPrev - delta > v0) {
                    minPrev = v0;
                    status = STATUS_CHECKING_MIN;
                }
                break;
            case STATUS_CHECKING_MIN:
                if (asc && minPrev + delta < v) {
                    status = STATUS_LOOKING4_MAX;
                    // Setting max to minPrev + delta means the next peak must rise above that
                    // level to be recorded.
                    max = maxPrev = minPrev + delta;
                }
                break;
        }
        t0 = t;
        v0 = v;
    }

    public byte getStatus() {
        return status;
    }

    public float getMinPrev() {
        return minPrev;
    }

    public float getMaxPrev() {
        return maxPrev;
    }

    /**
     * Returned as a byte so it can be logged numerically.
     */
    public byte isAsc() {
        return (asc ? (byte) 1 : (byte) 0);
    }

    public float getDelta() {
        return delta;
    }

    float getCadence() {
        return cadence;
    }

    private void setCadence(float cad) {
        this.cadence = cad;
    }

    public static float getDELTA0() {
        return DELTA0;
    }

    public static void setDELTA0(float delta0) {
        DELTA0 = delta0;
    }

}
