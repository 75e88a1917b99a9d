/*
 * Tests ApplConfig's static helpers for times, numbers, distances, speeds, battery figures and
 * hardware profiles. Units, capacity and consumption rate are static settings, and the battery
 * figures read the voltage from Protocol. The @After method restores metric units, zero voltage
 * and the default capacity and rate, so no test leaks its settings into the next one.
 */
package somo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ApplConfigTest {

    @After
    public void metric() {
        ApplConfig.setMeasuringUnit((byte) 0);
        Protocol.setVoltage(0);
        ApplConfig.setBatteryCapacity(130);
        ApplConfig.setConsumptionRate(32);
    }

    @Test
    public void timesShowAllHoursAndPaddedHundredths() {
        // formatTime shows hundredths and formatTimeWatch tenths; neither wraps at 24 hours, so 25
        // h prints as "25:00:00.0".
        assertEquals("0:00:00.00", ApplConfig.formatTime(0));
        assertEquals("0:00:01.05", ApplConfig.formatTime(1050));
        assertEquals("13:02:03.40", ApplConfig.formatTime(13 * 3600000L + 123400));
        // A negative time prints as zero.
        assertEquals("0:00:00.0", ApplConfig.formatTimeWatch(-5));
        // 65490 ms is 1 min 5.49 s, shown as 05.4, so the tenths are cut off rather than rounded
        // up to 05.5.
        assertEquals("0:01:05.4", ApplConfig.formatTimeWatch(65490));
        assertEquals("13:00:00.0", ApplConfig.formatTimeWatch(13 * 3600000L));
        assertEquals("25:00:00.0", ApplConfig.formatTimeWatch(25 * 3600000L));
        assertEquals("26:00:00.00", ApplConfig.formatTime(26 * 3600000L));
    }

    @Test
    public void numbersDistancesAndSpeedsFollowTheUnits() {
        assertEquals("3.00", ApplConfig.formatFloat(3f, 2, true));
        assertEquals("1.23", ApplConfig.formatFloat(1.234f, 2, false));
        // 2.5 with no decimals gives "3", so a half rounds up.
        assertEquals("3", ApplConfig.formatFloat(2.5f, 0, false));
        assertEquals("7", ApplConfig.getFractionPart(14.7265f, 1));
        assertEquals("0", ApplConfig.getFractionPart(23f, 1));
        // The fraction keeps its leading zero: 0.05 with two digits gives "05", not "5".
        assertEquals("05", ApplConfig.getFractionPart(0.05f, 2));
        assertEquals("500.00 m", ApplConfig.formatDistance(500, true).toString());
        // 12345 m switches to kilometres with three decimals, while 500 m stays in metres.
        assertEquals("12.345 km", ApplConfig.formatDistance(12345, true).toString());
        assertEquals("36.0", ApplConfig.formatSpeed(36f));

        ApplConfig.setMeasuringUnit((byte) 1);
        assertFalse(ApplConfig.isMetric());
        // With unit 1, 100 km becomes 62.137 mi, a factor of 0.62137, and userUnitToKm inverts it.
        assertEquals(62.137f, ApplConfig.kmToUserUnit(100), 0.01f);
        assertEquals(100f, ApplConfig.userUnitToKm(62.137f), 0.01f);
        assertEquals("2.000 mi", ApplConfig.formatDistance(3218.7f, true).toString());
        // Short imperial distances use feet: 100 m is 328.08 ft, while 3218.7 m is 2.000 mi.
        assertEquals("328.08 ft", ApplConfig.formatDistance(100, true).toString());
        assertEquals("22.4", ApplConfig.formatSpeed(36f));
    }

    @Test
    public void batteryStatusIsTheShareOfTheUsableVoltage() {
        // Zero voltage is reported as "N/A", not as 0%.
        assertEquals("N/A", ApplConfig.formattedBatteryStatus());
        Protocol.setVoltage(3750);
        // The three voltages fit a linear scale from 3200 (0%) to 4300 (100%); 3750 lies at its
        // midpoint.
        assertEquals("50%", ApplConfig.formattedBatteryStatus());
        Protocol.setVoltage(4300);
        assertEquals(100, ApplConfig.getBatteryStatus());
        Protocol.setVoltage(3200);
        assertEquals("0%", ApplConfig.formattedBatteryStatus());
    }

    @Test
    public void batteryLifetimeIsTheChargeLeftOverTheConsumptionInAllHours() {
        Protocol.setVoltage(4300);
        ApplConfig.setBatteryCapacity(3000);
        ApplConfig.setConsumptionRate(100);
        // A full battery of 3000 at a rate of 100 lasts 3000 / 100 = 30 h, printed as "30:00" with
        // the hours unwrapped.
        assertEquals("30:00", ApplConfig.getFormattedEstBatteryLifetime());
    }

    @Test
    public void profilesAreParsedAndWrittenBack() {
        HardwareProfile hardware = new HardwareProfile("101");
        // "101" means sensor yes, GPS no, accelerometer yes: one digit per flag, in that order. A
        // null profile writes back as "000".
        assertTrue(hardware.isSensor() && !hardware.isGps() && hardware.isAccelerometer());
        assertEquals("101", hardware.toString());
        assertEquals("000", new HardwareProfile(null).toString());
    }
}
