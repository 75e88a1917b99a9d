/*
 * Tests TripStats' CSV title and file-name parsing, plus Protocol's cadence, power and heart-rate
 * statistics. Gear cadence is fed through CadenceData.merge after SteadyRide sets a steady speed.
 * Protocol and ApplConfig hold these values statically, so @After stops the ride and turns gear
 * cadence off again.
 */
package somo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;

import somo.common.data.CadenceData;

public class TripStatsTest {

    @After
    public void stop() {
        Protocol.setStarted(false);
        ApplConfig.setUseGearCadence(false);
    }

    @Test
    public void theTitleFollowsTheUnitsAndTheFileNameGivesStartAndId() throws Exception {
        ApplConfig.setMeasuringUnit((byte) 1);
        // Unit 1 gives feet and mph columns; unit 0 gives metres and kmh.
        assertTrue(TripStats.getTitle().startsWith("Lap, Time, Distance (ft), Avg speed (mph)"));
        ApplConfig.setMeasuringUnit((byte) 0);
        assertTrue(TripStats.getTitle().startsWith("Lap, Time, Distance (m), Avg speed (kmh)"));

        TripStats stats = new TripStats();
        // The first twelve digits of the name are the start as yyMMddHHmmss in the default time
        // zone. The id is the whole 15-digit prefix before the underscore.
        long start = stats.injectFilename("120120174852000_trc.csv");
        assertEquals(new SimpleDateFormat("yyMMddHHmmss").parse("120120174852").getTime(), start);
        assertEquals("120120174852000", stats.getId());
    }

    @Test
    public void rideStatisticsForCadencePowerAndHeartRate() {
        Protocol.CadenceStats.reset();
        Protocol.CadenceStats.update(80);
        Protocol.CadenceStats.update(91);
        // (80 + 91) / 2 = 85.5 is reported as 85, so the average is truncated.
        assertEquals(85, Protocol.CadenceStats.getAverage());
        assertEquals(91, Protocol.CadenceStats.getMax());

        Protocol.PowerStats.reset();
        Protocol.PowerStats.update(200, 3);
        Protocol.PowerStats.update(300, 150);
        assertEquals(250, Protocol.PowerStats.getAveragePower(), 0.01);
        assertEquals(300, Protocol.PowerStats.getMaxPower(), 0.01);
        assertEquals(3, Protocol.PowerStats.getMaxGrade(), 0.01);

        Protocol.HRMStats hr = new Protocol.HRMStats();
        hr.update(120);
        hr.update(150);
        hr.update(130);
        // (120 + 150 + 130) / 3 = 133.3 is reported as 133.
        assertEquals(133, hr.getAvgHr());
        assertEquals(150, hr.getMaxHr());
        assertEquals(120, hr.getMinHr());
    }

    @Test
    public void gearCadenceCountsOncePerSampleAndOnlyWhileRiding() {
        ApplConfig.setSport((byte) 6);
        ApplConfig.setUseGearCadence(true);
        // A steady 30 of averaged speed gives the gear cadence a nonzero speed to work from.
        SteadyRide.at(30, 0);
        Protocol.CadenceStats.reset();
        CadenceData sample = new CadenceData();
        // Before the ride starts, a merge sets the current cadence but adds nothing to the max.
        sample.merge(null);
        int cadence = Protocol.CadenceStats.getCurrentCadence();
        assertTrue(cadence > 0);
        assertEquals(0, Protocol.CadenceStats.getMax());

        Protocol.setStarted(true);
        sample.merge(null);
        sample.merge(null);
        Protocol.CadenceStats.update(0);
        // Once started, the two merges count the gear cadence c twice, and update(0) adds a third
        // sample, so the average is (c + c + 0) / 3. For c = 90 that is 60. This proves each merge
        // adds exactly one sample.
        assertEquals(2 * cadence / 3, Protocol.CadenceStats.getAverage());
    }
}
