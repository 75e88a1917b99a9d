package somo.common.data;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.file.LoggableEventListener;
import somo.phone.accelerometer.PowerCalculator;

/**
 * Event class that represents motion data coming from the accelerometer: <I>t</I>, <I>d</I>,
 * <I>v</I>, <i>acc</i> that are the elapsed time, distance, corresponding velocity and acceleration
 * elapsed as measured at the end of a sampling time interval
 * 
 * 
 */

public class MotionData implements DataBean {

    /**
     * Time when this event occur.
     */
    private long time;

    /**
     * The distance register of the approximated trajectory.
     * 
     * 
     */
    private float distance;

    /**
     * The velocity at the end of the sampling period.
     * 
     * 
     */
    private float speed;

    /**
     * The acceleration during the sampling period
     * 
     * 
     */
    private float acceleration;

    /**
     * @uml.property name="valid"
     */
    private boolean valid;

    /**
     * @uml.property name="angle"
     */
    private int angle;

    /**
     * @uml.property name="index"
     */
    private int index;

    /**
     * Returns the type for this event
     */
    public int getType() {

        return TYPE_MOTION;
    }

    public boolean merge(final ApplicationData data) {

        // Rejects a sample whose speed or whose distance*3600/time exceeds 200. Distance 10 over
        // time 100 gives 360 and is rejected. With time 0 a positive distance gives Infinity and
        // is rejected, but zero distance gives NaN and passes.
        valid = !(speed > 200) && !(((distance * 3600) / time) > 200);
        // Time and table index are set before the check, so they advance even for rejected
        // samples.
        Protocol.setTime(time);
        Protocol.setTableIndex(index);

        if (valid) {
            Protocol.setCoordinate(distance);
            Protocol.setVelocity(speed);
            Protocol.setAcceleration(acceleration);
            Protocol.updateAveragedSpeedAcceleration();

            Protocol.setAngle(getAngle());

            // Total distance grows with every valid sample. Session distance and max speed grow
            // only while started and not paused.
            Protocol.incrementTotalDistance(distance);

            if (Protocol.isStarted() && !Protocol.isPaused()) {
                Protocol.incrementDistance(distance);
                // SET MAX SPEED
                Protocol.updateMaxSpeed();
            }

            // /// DP CALCULATION
            PowerCalculator.onApplicationUpdate();

            // /// GUI VALUES
            // DP UPDATE STATS
            if (Protocol.isStarted() && !Protocol.isPaused()) {
                // A running session updates the statistics; otherwise only current power and grade
                // are shown.
                Protocol.updateStats();
            } else {
                Protocol.PowerStats.setCurrentPower(PowerCalculator
                        .getPower());
                Protocol.PowerStats.setCurrentGrade(PowerCalculator
                        .getGrade());
            }
            if (ApplConfig.DEBUG) {
                System.out.println("MotionData.merge() ");
            }
        } else {
            // A rejected sample is logged as event 11. Coordinate, speed and acceleration keep the
            // previous sample's values.
            LoggableEventListener.INSTANCE
                    .addEvent(LoggableEventListener.EVENT_WRONG_DATA_FROM_SENSOR);
            System.out.println("Data invalid!!! " + toString());

        }
        // valid is recomputed on every merge, so setValid before merge has no effect on the
        // result.
        return valid;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Setter/Getter methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * @param valid
     * @uml.property name="valid"
     */
    public void setValid(final boolean valid) {

        this.valid = valid;
    }

    /**
     * @return
     * @uml.property name="valid"
     */
    public boolean isValid() {

        return this.valid;
    }

    /**
     * Sets the time.
     * 
     * 
     * @param time
     */
    public void setTime(final long time) {

        this.time = time;
    }

    /**
     * Returns the time.
     * 
     * 
     * @return
     */
    public long getTime() {

        return this.time;
    }

    /**
     * Sets the distance.
     * 
     * 
     * @param distance
     */
    public void setDistance(final float distance) {

        this.distance = distance;
    }

    /**
     * Returns the distance.
     * 
     * 
     * @return
     */
    public float getDistance() {

        return this.distance;
    }

    /**
     * Sets the speed.
     * 
     * 
     * @param speed
     */
    public void setSpeed(final float speed) {

        this.speed = speed;
    }

    /**
     * Returns the speed.
     * 
     * 
     * @return
     */
    public float getSpeed() {

        return this.speed;
    }

    /**
     * Sets the acceleration.
     * 
     * 
     * @param acceleration
     */
    public void setAcceleration(final float acceleration) {

        this.acceleration = acceleration;
    }

    /**
     * Returns the acceleration.
     * 
     * 
     * @return
     */
    public float getAcceleration() {

        return this.acceleration;
    }

    /**
     * @return
     * @uml.property name="angle"
     */
    public int getAngle() {

        return this.angle;
    }

    /**
     * @param angle
     * @uml.property name="angle"
     */
    public void setAngle(final int angle) {

        this.angle = angle;
    }

    /**
     * @return
     * @uml.property name="index"
     */
    public int getIndex() {

        return this.index;
    }

    /**
     * @param index
     * @uml.property name="index"
     */
    public void setIndex(final int index) {

        this.index = index;
    }
}
