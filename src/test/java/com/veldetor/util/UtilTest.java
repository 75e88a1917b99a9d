/*
 * Checks Util's array averaging and its wrap-around lookup of earlier elements, with each test
 * building its own array and sharing no state.
 */
package com.veldetor.util;

import org.junit.Assert;
import org.junit.Test;

public class UtilTest {

	@Test
	public void testAvgDoubleArray() {
		Assert.assertEquals(2.5, Util.avg(new double[] {1, 2, 3, 4}), 0.0001);
	}

	@Test
	public void testAvgFloatArray() {
		Assert.assertEquals(-0.5F, Util.avg(new float[] {1, -2, 3, -4}), 0.0001);
	}

	@Test
	public void testAvgFloatArrayIntInt() {
		float avg [] = {1, 10, 100, 1000};
		// Index 1 and the one element before it give (10 + 1) / 2, which is 5.5.
		Assert.assertEquals((double)5.5, Util.avg(avg, 1, 1), 0.0001);
		// arr[2], arr[1] and arr[0] give (100 + 10 + 1) / 3.
		Assert.assertEquals((double)111/3, Util.avg(avg, 2, 2), 0.0001);
	}

	@Test
	public void testPrev() {
		float avg [] = {10, -11, 12, -13, 14, -15};
		// 0 - 1 wraps to index 5.
		Assert.assertEquals(-15.0F, Util.prev(avg, 0, 1), 0);
		Assert.assertEquals(10.0F, Util.prev(avg, 1, 1), 0);
		// 1 - 2 = -1 wraps to the last index, 5, which holds -15.
		Assert.assertEquals(-15.0F, Util.prev(avg, 1, 2), 0);
		// 1 - 3 = -2 wraps to index 4, which holds 14.
		Assert.assertEquals(14.0F, Util.prev(avg, 1, 3), 0);
		Assert.assertEquals(-11.0F, Util.prev(avg, 4, 3), 0);

	}

}
