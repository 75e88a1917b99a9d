/*
 * Tests the parsing, zone lookup, unit display and coasting hysteresis of the sound ranges. A
 * range string of n thresholds gives n + 1 zones, numbered from 1. Unit 1 is set in one test, so
 * @After restores metric units.
 */
package somo.common.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import somo.common.ApplConfig;

public class SoundRangeTest {

    @After
    public void metric() {
        ApplConfig.setMeasuringUnit((byte) 0);
    }

    @Test
    public void zonesAreParsedAndCountedFromOne() throws Exception {
        // Two thresholds give three zones. 70 is below both (zone 1), 80 falls in zone 2 because
        // the lower bound is inclusive, and 120 is above both (zone 3).
        CadenceSoundRange cadence = new CadenceSoundRange("80 100");
        assertEquals(3, cadence.getSize());
        assertEquals(1, cadence.getIndex(70));
        assertEquals(2, cadence.getIndex(80));
        assertEquals(3, cadence.getIndex(120));
        // Descending values, a zero, a double space, text and an empty string must each make the
        // constructor throw.
        for (String bad : new String[] {"100 80", "0 80", "80  100", "eighty", ""}) {
            try {
                new CadenceSoundRange(bad);
                fail(bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void rpmBpmAndWattsZonesKeepTheirValuesInImperialUnits() throws Exception {
        ApplConfig.setMeasuringUnit((byte) 1);
        // Cadence, heart rate and power strings are not converted in imperial units.
        assertEquals("80.0 100.0", new CadenceSoundRange("80 100").toString());
        assertEquals("120.0 150.0", new HeartRateSoundRange("120 150").toUserUnitString());
        assertEquals("200.0 300.0", new PowerSoundRange("200 300").toString());
        // The coasting speed is the one that is converted: 10 shows as 16.1, a factor of about
        // 1.609.
        assertEquals("16.1", new CoastingSoundRange("10").toString());
    }

    @Test
    public void coastingChangesZoneOnlyOnAJumpBeyondDelta() {
        CoastingSoundRange coasting = new CoastingSoundRange();
        coasting.setCurrentVelocity(12);
        assertEquals(1, coasting.getCurrentIndex());
        // Moving from 12 to 17 with a delta of 2 keeps zone 1 and returns false.
        assertFalse(coasting.setCurrentVelocity(17, 2));
        assertEquals(1, coasting.getCurrentIndex());
        // A jump to 26 changes to zone 3 and returns true.
        assertTrue(coasting.setCurrentVelocity(26, 2));
        assertEquals(3, coasting.getCurrentIndex());
        // Dropping back to 24.5 stays within the delta, so zone 3 holds.
        assertFalse(coasting.setCurrentVelocity(24.5f, 2));
        assertEquals(3, coasting.getCurrentIndex());
    }
}
