package somo.phone.accelerometer.filter;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.phone.accelerometer.Reading;

/**
 * Accelerometer data are filtered for better data processing and storing.
 */
public abstract class AccelerometerFilter {
	/** Sensor-based averaging time window. */
	public static final int ACCELEROMETER_FILTER_ARRAY_SYNC_SENSOR = 0;
	/** Default Accelerometer reading filter with array structures */
	public static final int ACCELEROMETER_FILTER_ARRAY = 1;
	public static final int ACCELEROMETER_FILTER_LOW_PASS = 2;
	public static final int ACCELEROMETER_FILTER_KALMAN = 3;
	
	/** Accelerometer reading data are filtered for latter more accurate processing. */
	public static int FILTER_TYPE = ACCELEROMETER_FILTER_ARRAY;
	
	/**
	 * The averaging filters and the low-pass filter change this object in place, so a Reading
	 * returned earlier changes with later updates.
	 */
	protected Reading filteredReading;
	protected float avgAccel;
	protected float avgSpeed;
	
	/** 
	 * Gets the filtered data from this filter.
	 * 
	 * @return the filtered data from this filter
	 * @see #updateFilter(Reading, float, float)
	 */
	public Reading getFilteredData() {
		return this.filteredReading;
	}
	
	/**
	 * Gets average level of acceleration over actual window.
	 * 
	 * @return the average acceleration level from this filter.
	 */
	public float getAvgAccel() {
		return this.avgAccel;
	}
	
	/**
	 * Gets average level of speed over actual window.
	 * 
	 * @return the average speed level from this filter.
	 */
	public float getAvgSpeed() {
		return this.avgSpeed;
	}
	
	/** 
	 * Create a new AccelerometerFilter for this application based on the FILTER_TYPE.
	 * 
	 * @return a new AccelerometerFilter based on {@link #FILTER_TYPE}, or null if no filter exists for that type.
	 */
	public static AccelerometerFilter createInstance() {
		AccelerometerFilter filter = null;
		// FILTER_TYPE is read only here, so changing it affects filters created afterwards, not
		// existing ones.
		switch (FILTER_TYPE) {
		case ACCELEROMETER_FILTER_ARRAY_SYNC_SENSOR:
			// uses the same time based array filter
		case ACCELEROMETER_FILTER_ARRAY:
			// The smoothing length sizes the ring buffers, and the second value is the averaging
			// time window in milliseconds.
			filter = new SimpleAveragingTimeBasedFilter(ApplConfig.getAccelerometerSmoothLength(), Protocol.getAverateSpeedInterval());
			break;
		case ACCELEROMETER_FILTER_LOW_PASS:
			filter = new LowPassFilter();
			break;
			
		case ACCELEROMETER_FILTER_KALMAN:
			filter = new KalmanFilter();
			break;
		}
		return filter;
	}
	
	/**
	 * Calculates the filtered accelerometer reading for given input data from accelerometer. 
	 * 
	 * @param inputData the actual data from the accelerometer sensor
	 * @param currentSpeed the current speed of the object
	 * @param currentAccelerationLevel the current acceleration level of the object
	 * 
	 * @return the new filtered data
	 * @see #getFilteredData()
	 */
	public abstract Reading updateFilter(Reading inputData, float currentSpeed, float currentAccelerationLevel);
	
	/**
	 * Reset all data of this filter.
	 */
	public abstract void reset();
	
}
