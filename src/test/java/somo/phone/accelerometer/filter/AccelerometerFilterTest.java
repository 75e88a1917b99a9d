/*
 * Checks the three smoothing modes of AccelerometerFilter by feeding hand-made Reading sequences
 * through updateFilter and comparing what comes back. createInstance picks the mode from the
 * static FILTER_TYPE, so each test sets that field before creating a filter, and the @After method
 * puts the averaging mode back for the next test.
 */
package somo.phone.accelerometer.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import somo.phone.accelerometer.AccelerometerReader;
import somo.phone.accelerometer.Reading;

public class AccelerometerFilterTest {

    @After
    public void restoreDefaultFilter() {
        AccelerometerFilter.FILTER_TYPE = AccelerometerFilter.ACCELEROMETER_FILTER_ARRAY;
    }

    @Test
    public void theDefaultFilterAveragesOverTheWindowBehindTheNewestReading() {
        AccelerometerFilter filter = AccelerometerFilter.createInstance();
        Reading out = null;
        for (int i = 0; i < 100; i++) {
            out = filter.updateFilter(new Reading(5, -5, 10, i * 20L), 20, 1);
            if (i >= 80) {
                assertEquals("sample " + i, 5, out.x, 0.001);
            }
        }
        assertEquals(-5, out.y, 0.001);
        assertEquals(10, out.z, 0.001);
        // The expected average speed equals the 20 passed as the second argument on every call.
        assertEquals(20, filter.getAvgSpeed(), 0.001);
        // 1200 ms at a reading per 20 ms: the window holds the newest 61 readings.
        filter.reset();
        for (int i = 0; i <= 130; i++) {
            out = filter.updateFilter(new Reading(i, 0, 0, i * 20L), 20, 1);
        }
        // The last input is 130, so the window covers inputs 70 through 130, whose mean is 100.
        assertEquals(100, out.x, 0.001);
    }

    @Test
    public void theLowPassFilterMovesTowardsItsInput() {
        AccelerometerFilter.FILTER_TYPE = AccelerometerFilter.ACCELEROMETER_FILTER_LOW_PASS;
        AccelerometerFilter filter = AccelerometerFilter.createInstance();
        filter.updateFilter(new Reading(100, 0, 0, 0L), 0, 0);
        float first = filter.updateFilter(new Reading(100, 0, 0, 20L), 0, 0).x;
        float later = first;
        for (int i = 0; i < 50; i++) {
            later = filter.updateFilter(new Reading(100, 0, 0, 20L), 0, 0).x;
        }
        // After one warm-up call the output is above zero, keeps rising over 51 equal inputs of
        // 100, and stays below 100: it lags its input without reaching it.
        assertTrue(first > 0 && later > first && later < 100);
    }

    @Test
    public void theKalmanFilterFiltersEachAxisForTheReader() {
        AccelerometerFilter.FILTER_TYPE = AccelerometerFilter.ACCELEROMETER_FILTER_KALMAN;
        // Only the constructor's effect is used; the instance is discarded.
        new AccelerometerReader();
        AccelerometerFilter filter = AccelerometerFilter.createInstance();
        // Far beyond any zero level the axes start from.
        Reading first = filter.updateFilter(new Reading(100000, -100000, 0, 0L), 0, 0);
        Reading out = first;
        for (int i = 1; i < 20; i++) {
            out = filter.updateFilter(new Reading(100000, -100000, 0, i * 20L), 0, 0);
        }
        // The result is the same object getFilteredData returns, keeps the input time of 19 × 20 =
        // 380 ms, and has moved on both axes from its first value toward the large inputs.
        assertTrue(out == filter.getFilteredData() && out.x > first.x && out.y < first.y && out.t == 380L);

        filter.reset();
        for (int i = 0; i < 500; i++) {
            out = filter.updateFilter(new Reading(0.3f, 9.7f, 0.5f, i * 20L), 0, 0);
        }
        // After reset, 500 equal readings must settle each axis within 0.01 of its input.
        assertEquals(0.3f, out.x, 0.01f);
        assertEquals(9.7f, out.y, 0.01f);
        assertEquals(0.5f, out.z, 0.01f);
    }
}
