/*
 * Calls the static helpers of SimpleAveragingTimeBasedFilter directly on hand-built cyclic arrays,
 * where slots up to the current index hold the newest readings and later slots hold the oldest.
 * Position search is checked for full, partly filled and last-slot cases, then element lookup and
 * windowed averaging are checked with traced values.
 */
package somo.phone.accelerometer.filter;

import junit.framework.TestCase;

import org.junit.Test;

public class SimpleAveragingTimeBasedFilterTest extends TestCase {

	@Test
	public void testCalcTimeDepth1(){
		// Slots 0 to 3 hold the newest times 11 to 16 with current 3, slots 4 to 10 hold the older
		// times 0 to 9, and counter 100 means the array is full.
		long[] indxs = {11, 13, 15, 16, 0, 1, 3, 6, 7, 8, 9};
		
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 11, 100, 3));
		// A time that is not stored gives the first slot with a later time, here 13 at slot 1.
		assertEquals(1, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 12, 100, 3));
		assertEquals(3, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 16, 100, 3));
		
		// Times below 11 are sought in the older slots 4 to 10, so 2 lands on time 3 at slot 6.
		assertEquals(4, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 0, 100, 3));
		assertEquals(6, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 2, 100, 3));
		assertEquals(6, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 3, 100, 3));
		assertEquals(7, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 4, 100, 3));
		assertEquals(7, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 5, 100, 3));
		assertEquals(7, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 6, 100, 3));
		assertEquals(8, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 7, 100, 3));
		assertEquals(10, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 9, 100, 3));
		// 10 is after every older time, so the search reports insertion point 11, which the method
		// maps to slot 0.
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 10, 100, 3));
	}
	
	@Test
	public void testCalcTimeDepth2(){
		long[] indxs = {11, 13, 15, 16, 0, 1, 3, 6, 7, 8, 9};
		
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 10, 0, 3));
		
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 11, 3, 3));
		assertEquals(1, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 12, 3, 3));
		assertEquals(3, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 16, 3, 3));
		
		// With counter 3 only slots 0 to 2 are searched; any time below 11 makes binarySearch
		// return -1 there, which is clamped to 0.
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 0, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 2, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 3, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 4, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 5, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 6, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 7, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 9, 3, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 10, 3, 3));
	}
	
	@Test
	public void testCalcTimeDepth3(){
		// Current 3 is the last slot, so the whole array is searched; a time before 3 or after 9
		// gives -1.
		long[] indxs = {3, 5, 7, 9};
		
		assertEquals(-1, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 1, 100, 3));
		
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 1, 0, 3));
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 3, 0, 3));
		
		assertEquals(0, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 3, 100, 3));
		assertEquals(3, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 9, 100, 3));
		assertEquals(-1, SimpleAveragingTimeBasedFilter.findPositionWithTimestamp(indxs, 10, 100, 3));
	}

	@Test
	public void testWindowByTimestamps(){
		// Without strict period readings the window is found by time: the last 200 ms end at
		// 500, so it runs from slot 2 to slot 4.
		long[] timestamps = {100, 200, 300, 400, 500};
		// The flag is static and read by every filter, so the finally block restores true even
		// when an assertion fails.
		SimpleAveragingTimeBasedFilter.STRICT_PERIOD_READINGS = false;
		try {
			assertEquals(2, SimpleAveragingTimeBasedFilter.findStartPosition(timestamps, 500, 0, 200, 5, 4));
			assertEquals(4, SimpleAveragingTimeBasedFilter.findEndPosition(timestamps, 0, 5, 4));
		} finally {
			SimpleAveragingTimeBasedFilter.STRICT_PERIOD_READINGS = true;
		}
	}

	@Test
	public void testGetElementAt(){
		float[] values = {0.0f, 1.0f, 2.0f, 3.0f, 4.0f};
		
	    assertEquals(0.0f, SimpleAveragingTimeBasedFilter.getElementAt(values, 0, 0));
	    assertEquals(1.0f, SimpleAveragingTimeBasedFilter.getElementAt(values, 3, 2));
	    // Depth 4 exceeds current 3, so the index wraps to 5 + 3 - 4 = 4; depths 5 and 6 give
	    // slots 3 and 2.
	    assertEquals(4.0f, SimpleAveragingTimeBasedFilter.getElementAt(values, 3, 4));
	    assertEquals(3.0f, SimpleAveragingTimeBasedFilter.getElementAt(values, 3, 5));
	    assertEquals(2.0f, SimpleAveragingTimeBasedFilter.getElementAt(values, 3, 6));
	}
	
	@Test
	public void testAvg(){
		float[] values = {0.0f, 0.0f, 1.0f, 1.0f, 2.0f, 2.0f};
		assertEquals(0.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 1, 0, 1));
		// Current 3, start 0 and stop 3 walk back over 1, 1, 0, 0 for an average of 0.5.
		assertEquals(0.5f, SimpleAveragingTimeBasedFilter.avg(values, 10, 3, 0, 3));
		assertEquals(1.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 5, 0, 5));
		assertEquals(0.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 3, 0, 1));
		assertEquals(0.5f, SimpleAveragingTimeBasedFilter.avg(values, 10, 5, 0, 3));
		assertEquals(1.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 1, 0, 5));
		assertEquals(0.0f, SimpleAveragingTimeBasedFilter.avg(values, 3, 3, 0, 1));
		// Start 5 after stop 0 wraps: slots 0 and 5 give (0 + 2) / 2 = 1.
		assertEquals(1.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 4, 5, 0));
		// Start 5 lies 5 slots behind current 4, beyond counter 4, so it drops to 0 and only slot
		// 0 counts.
		assertEquals(0.0f, SimpleAveragingTimeBasedFilter.avg(values, 4, 4, 5, 0));
		assertEquals(0.0f, SimpleAveragingTimeBasedFilter.avg(values, 3, 3, 4, 0));
		assertEquals(2.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 3, 4, 5));
		assertEquals(1.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 4, 1, 0));
		assertEquals(1.0f, SimpleAveragingTimeBasedFilter.avg(values, 10, 1, 0, 5));
	}
}
