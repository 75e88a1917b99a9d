package com.veldetor.util;

/**
 * Common utilities
 */
public class Util {

	/**
	 * Average. Doesn't check if array is null or of 0 length
	 * @param arr
	 * @return average 
	 */
	public static double avg(final double [] arr) {
		// An empty array gives 0 / 0, which is NaN, and null throws NullPointerException.
		double summ = 0;
		for (int i = 0; i < arr.length; i++) {
			summ += arr[i];
		}
		return summ/arr.length;
	}

	/**
	 * Average. Doesn't check if array is null or of 0 length
	 * @param arr
	 * @return average 
	 */
	public static float avg(final float [] arr) {
		// Summed in double to limit float rounding; an empty array still gives NaN.
		double summ = 0;
		for (int i = 0; i < arr.length; i++) {
			summ += arr [i];
		}
		return (float) summ/arr.length;
	}
	
	/**
	 * Calculates slice arithmetic average over circular array<br/>
	 * E.g.<br/>
	 * avg(arr, 2, 3) means averaging arr[2], arr[1], arr[0], arr[arr.length - 1]<br/>
	 * Useful to calculate a moment of circular array<br/>
	 * @param arr Circular array
	 * @param offset starting index of average, included
	 * @param average number of values before offset to include
	 * @return Arithmetic average
	 */
	public static float avg(final float[] arr, final int offset, final int average) {
		double summ = 0;
		// Runs average + 1 times, counting offset itself: {1, 10, 100, 1000} with offset 1 and
		// average 1 gives (10 + 1) / 2 = 5.5.
		for (int i = 0 ; i <= average; i++) {
			summ += prev(arr, offset, i);
		}
		return (float) summ/(average+1);		
	}
	
	/**
	 * Helper to jump (arithmetically) on idx steps back in array.
	 * That is simply return arr[(curr-idx)%arr.length], wrapping negative indices.<br/>
	 * Array is treated as circular.
	 * @param arr Input array
	 * @param curr Index to start jump from
	 * @param idx steps back. E.g curr = 2, idx = 3, then arr[arr.length - 1] is returned
	 * @return Element of arr with index of (curr-idx)%arr.length
	 */
	public static float prev(float arr [], int curr, final int idx) {
		// Java's % keeps the sign of curr - idx, so a negative result is raised by one length: 2 -
		// 3 on length 4 gives -1, then 3. An empty array throws ArithmeticException.
		int p = (curr - idx) % arr.length;
		if (p < 0) {
			p += arr.length; 
		}		
		return arr[p];
	}

}
