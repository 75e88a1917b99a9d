/*
 * Tests the phone accelerometer pipeline through static state. It covers level calibration
 * followed by grade and power, the coast-down fit of the resistance curve, cadence from raw
 * samples and from the sensor, and timing of a free fall. Because all of this is static, @After
 * restores the power and simple-fitting modes, turns fall detection off and stops the ride.
 */
package somo.phone.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import somo.common.Protocol;
import somo.common.SteadyRide;
import somo.common.SimpleListener;
import somo.common.data.CompositeData;
import somo.common.data.MotionData;

public class AccelerometerTest {

    @After
    public void defaults() {
        PowerCalculator.setAccelerometerMode(PowerCalculator.ACC_MODE_POWER);
        PowerCalculator.setResistanceFittingMode(PowerCalculator.FR_FITTING_MODE_SIMPLE);
        CadenceCalculator.setCalculateFall(false);
        Protocol.setStarted(false);
    }

    @Test
    public void levelCalibrationThenGradeAndPower() {
        PowerCalculator.setAccelerometerMode(PowerCalculator.ACC_MODE_POWER);
        AccelerometerReader reader = new AccelerometerReader();
        // Clearing the flag forces a new calibration regardless of earlier tests.
        Level.setCalibrated(false);
        final List<Integer> done = new ArrayList<Integer>();
        AccelerometerReader.calibrateLevel(new SimpleListener() {
            public void onCommand(int command) {
                done.add(command);
            }
        });
        // 100 flat samples of 1024 on z, 20 ms apart, complete the calibration; the listener
        // receives command 0.
        for (int i = 0; i < 100; i++) {
            reader.dataReceived(0, 0, 1024, i * 20L);
        }
        assertEquals("[0]", done.toString());
        // 36 km/h is the 10 m/s used in the power check below.
        SteadyRide.at(36, 0);
        for (int i = 0; i < 100; i++) {
            reader.dataReceived(0, 0, 1024, i * 20L);
            AccelerometerReader.handleRefresh();
            PowerCalculator.update();
        }
        assertEquals(0, PowerCalculator.getGrade(), 0);
        // 79 kg at 10 m/s with the simple resistance curve: 79 * 0.255 N * 10 m/s
        assertEquals(201.45, PowerCalculator.getPower(), 0.5);
        // 1024 g/1024 tilted by about 5.7 degrees: a 10 % grade
        for (int i = 0; i < 200; i++) {
            reader.dataReceived(0, 102, 1019, i * 20L);
            AccelerometerReader.handleRefresh();
            PowerCalculator.update();
        }
        assertEquals(10, PowerCalculator.getGrade(), 0);
    }

    @Test
    public void aCoastDownIsFittedToTheResistanceCurve() {
        final List<Integer> results = new ArrayList<Integer>();
        DecelerationCurve curve = new DecelerationCurve();
        curve.startCalibration(new DecelerationCurve.DecelerationCurveListener() {
            public void currentSpeed(float v, float a) {
            }

            public void calibrationFinished(int result) {
                results.add(result);
            }
        });
        // The deceleration is proportional to speed: 36 gives -0.9 and 9 gives -0.225, so a = v /
        // 40.
        for (float kmh : new float[] {36, 28.8f, 21.6f, 9}) {
            MotionData motion = new MotionData();
            motion.setSpeed(kmh);
            motion.setAcceleration(-kmh / 40);
            CompositeData composite = new CompositeData();
            composite.addDataBean(motion);
            // Each point arrives as CompositeData holding one MotionData, as the listener would
            // get it from a ride.
            curve.LISTENER.dataUpdated(composite, null);
        }
        assertEquals("[" + DecelerationCurve.DecelerationCurveListener.RESULT_OK + "]", results.toString());
        PowerCalculator.setResistanceFittingMode(PowerCalculator.FR_FITTING_MODE_LINEAR);
        // The linear fit reproduces 10 / 40 = 0.25; the simple mode gives 0.255, the same figure
        // used in the power check.
        assertEquals(0.25f, curve.getAr(10), 0.001f);
        PowerCalculator.setResistanceFittingMode(PowerCalculator.FR_FITTING_MODE_SIMPLE);
        assertEquals(0.255f, curve.getAr(10), 0.001f);
    }

    @Test
    public void cadenceFromAccelerometerSamplesAndFromTheSensor() {
        PowerCalculator.setAccelerometerMode(PowerCalculator.ACC_MODE_CADENCE);
        AccelerometerReader reader = new AccelerometerReader();
        for (int i = 0; i < 500; i++) {
            long t = i * 20L;
            // z swings ±400 around 1024 with a period of 666.7 ms, which is 60000 / 666.7 = 90
            // cycles per minute over 10 s of samples.
            reader.dataReceived(0, 0, (float) (1024 + 400 * Math.sin(2 * Math.PI * t / 666.7)), t);
        }
        assertEquals(90, CadenceCalculator.getCadence(), 3);

        CadenceCalculator.resetSensorCadence();
        // 1.5 turns per 1000 ms is 90 rpm. The first reading is 18, and the full 90 shows only
        // after five such samples.
        CadenceCalculator.updateSensorCadence(1.5f, 1000, 1000);
        PowerCalculator.setAccelerometerMode(PowerCalculator.ACC_MODE_POWER);
        assertEquals(18, CadenceCalculator.getCadence());
        for (int i = 0; i < 4; i++) {
            CadenceCalculator.updateSensorCadence(1.5f, 1000, 1000);
        }
        assertEquals(90, CadenceCalculator.getCadence());
        for (int i = 0; i < 4; i++) {
            // Four zero samples bring the cadence down to 0.
            CadenceCalculator.updateSensorCadence(0, 1000, 1000);
        }
        assertEquals(0, CadenceCalculator.getCadence());
    }

    @Test
    public void aFreeFallIsTimedWhileRiding() throws Exception {
        final List<String> calls = new ArrayList<String>();
        CadenceCalculator.registerFreeFallListener(new FreeFallListener() {
            public void onFreeFallStarted(long t0) {
                calls.add("fall");
            }

            public void onFreeFallFinished(long t1) {
                calls.add("landed");
            }
        });
        CadenceCalculator.setCalculateFall(true);
        // A total acceleration below 0.5 counts as free fall.
        CadenceCalculator.setZeroG(0.5f);
        Protocol.setStarted(true);
        long before = Protocol.getFreeFallTime();
        CadenceCalculator.update(0, 0, 9.81f, 0);
        // A magnitude of about 0.22 is under the threshold, so the fall starts here.
        CadenceCalculator.update(0.1f, 0, 0.2f, 20);
        assertTrue(CadenceCalculator.isFreeFall());
        // The fall time is checked against the wall clock, not the sample times, which are only 20
        // ms apart, so a real 50 ms sleep is needed.
        Thread.sleep(50);
        CadenceCalculator.update(0, 0, 9.81f, 40);
        // The landing peak of 19.62, twice 9.81, becomes the max g-force.
        CadenceCalculator.update(0, 0, 19.62f, 60);
        assertEquals("[fall, landed]", calls.toString());
        assertTrue(Protocol.getFreeFallTime() - before >= 50);
        assertEquals(19.62f, CadenceCalculator.getMaxGForce(), 0.01f);
        // A new trip records its own, lower peak.
        Protocol.resetStats();
        // After resetStats the lower peak of 14.7 becomes the max.
        CadenceCalculator.update(0, 0, 14.7f, 80);
        assertEquals(14.7f, CadenceCalculator.getMaxGForce(), 0.01f);
    }
}
