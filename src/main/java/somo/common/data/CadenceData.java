/*
 * Holds one cadence reading and, when merged, pushes it into Protocol's cadence statistics. An
 * invalid reading only marks those statistics invalid. A valid reading gets its cadence in one of
 * two ways: from speed and gearing in track cycling with gear cadence on, or otherwise from
 * CadenceCalculator, fed with this bean's clicks, time and period. The result updates running
 * statistics during an active session and only the current value otherwise. Clicks of one or more
 * also count as a pedal signal for the delayed start.
 */
package somo.common.data;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.control.DelayedStartListener;
import somo.phone.accelerometer.CadenceCalculator;

/**
 * Cadence event class.
 * 
 * 
 */
public class CadenceData implements DataBean {

    /**
     * Time of event
     * 
     * 
     */
    private long time;

    /**
     * @uml.property name="valid"
     */
    private boolean valid;

    /**
     * @uml.property name="cadenceClicks"
     */
    private float cadenceClicks;

    /**
     * @uml.property name="cadencePeriod"
     */
    private int cadencePeriod;

    /**
     * @uml.property name="cadence"
     */
    private int cadence;

    public CadenceData() {

        valid = true;
    }

    public int getType() {

        return TYPE_CADENCE;
    }

    public boolean merge(final ApplicationData data) {

        boolean merged = false;
        // An invalid bean returns false and sets itself back to valid, so the same instance is
        // processed normally on its next merge unless it is marked invalid again.
        if (!isValid()) {
            setValid(true);
            Protocol.CadenceStats.setValid(false);
        } else {
            Protocol.CadenceStats.setValid(true);

            if ((ApplConfig.getSport() == ApplConfig.SPORT_TRACK_CYCLING)
                    && ApplConfig.isUseGearCadence()) {
                // cadence derived from speed, gear ratio and wheel circumference
                double cadence1;
                // Worked example: averaged speed 36, cog 14, crankset 48 and wheel factor 2100
                // give 600 × 0.2917 ÷ 6.597 ≈ 26.5. The int cast below truncates this to 26.
                cadence1 = ((16.666668f * Protocol.getAveragedSpeed())
                        * (ApplConfig.getTrackCog() / (float)ApplConfig
                        .getTrackCrankset())) / ((ApplConfig.getWheelFactor() * Math.PI) / 1000.0);
                cadence = (int)cadence1;
            } else {

                // The cadence is read back from CadenceCalculator after it is given this bean's
                // clicks, time and period, so this update must come before the getter.
                CadenceCalculator.updateSensorCadence(getCadenceClicks(),
                        getTime(), getCadencePeriod());
                cadence = CadenceCalculator.getSensorCadence();
            }
            // Outside a started, unpaused session the value is shown as current but is not added
            // to the session statistics.
            if (Protocol.isStarted() && !Protocol.isPaused()) {
                Protocol.CadenceStats.update(cadence);
            } else {
                Protocol.CadenceStats.setCurrentCadence(cadence);
            }
            Protocol.setCadenceClicks(cadenceClicks);
            // DelayedStartListener acts on this only while it waits for a start in pedal mode, so
            // pedal signals at other times change nothing.
            if (cadenceClicks >= 1) {

                DelayedStartListener.INSTANCE.onPedalSignal();
            }
            merged = true;
        }
        return merged;
    }

    /**
     * @uml.property name="valid"
     */
    public boolean isValid() {

        return this.valid;
    }

    /**
     * @param isValid
     * @uml.property name="valid"
     */
    public void setValid(final boolean isValid) {

        this.valid = isValid;
    }

    /**
     * Sets the time of the event.
     * 
     * 
     * @param time
     */
    public void setTime(final long time) {

        this.time = time;
    }

    /**
     * Returns the time of the event.
     * 
     * 
     * @return
     */
    public long getTime() {

        return this.time;
    }

    public void setCadenceClicks(final float cadenceClicks) {

        this.cadenceClicks = cadenceClicks;
    }

    /**
     * @return
     * @uml.property name="cadenceClicks"
     */
    public float getCadenceClicks() {

        return this.cadenceClicks;
    }

    /**
     * @param cadencePeriod
     * @uml.property name="cadencePeriod"
     */
    public void setCadencePeriod(final int cadencePeriod) {

        this.cadencePeriod = cadencePeriod;
    }

    /**
     * @return
     * @uml.property name="cadencePeriod"
     */
    public int getCadencePeriod() {

        return this.cadencePeriod;
    }

    /**
     * @return
     * @uml.property name="cadence"
     */
    public int getCadence() {

        return this.cadence;
    }

    /**
     * @param cadence
     * @uml.property name="cadence"
     */
    public void setCadence(final int cadence) {

        this.cadence = cadence;
    }
}
