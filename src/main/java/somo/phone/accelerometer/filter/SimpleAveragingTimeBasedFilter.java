package somo.phone.accelerometer.filter;

import java.util.Arrays;

import somo.common.ApplConfig;
import somo.common.file.LoggableEventListener;
import somo.phone.accelerometer.AccelerometerReader;
import somo.phone.accelerometer.Reading;

/**
 * ArrayFilter implements simple averaging filter, which uses
 * last few data values. The number of stored data is given in constructor.
 * The oldest values of accelerometer data are averaged over period of time. 
 *  
 */
public class SimpleAveragingTimeBasedFilter extends AccelerometerFilter {
	/** Shift applied to the averaging time window. */
	public static int TIME_SHIFT = 0;
	/** If set to true the window positions are computed from the number of readings per
	 * {@link AccelerometerReader#READINGS_PERIOD}, otherwise by searching the stored timestamps. */
	public static boolean STRICT_PERIOD_READINGS = true;
	
	private final int length;
	private final long timeframe;
	
	private float[] xValues;
	private float[] yValues;
	private float[] zValues;
	private float[] accelValues;
	private float[] speedValues;
	private long[] timestamps;
	private float[] spareValues;
	
    /**
     * This is the slot of the reading being processed. It advances only after averaging, unlike
     * SimpleAveragingArrayFilter, so inside updateFilter it is the newest value.
     */
    private int carr;
    private int dataCounter;
    
    private int startPosition;
    private int endPosition;
    
    /**
     * Create a new SimpleAveragingFilter that contains as many data as given by length. 
     * Time based averaging will use timeframe in milliseconds.
     * 
     * @param length the number of data values
     * @param timeframe the averaging time window
     */
	public SimpleAveragingTimeBasedFilter(final int length, final long timeframe) {
		this.length = length;
		this.timeframe = timeframe;
		this.reset();
	}

	@Override
	public Reading updateFilter(final Reading inputData, final float currentSpeed, final float currentAccelerationLevel) {
		final long currentTimestamp = System.currentTimeMillis();
        this.xValues[this.carr] = inputData.x;
        this.yValues[this.carr] = inputData.y;
        this.zValues[this.carr] = inputData.z;
        this.accelValues[this.carr] = currentAccelerationLevel;
        this.speedValues[this.carr] = currentSpeed;
        this.timestamps[this.carr] = currentTimestamp;
          
        // Positions are found after the current timestamp is stored and before carr advances, so
        // the newest reading is included.
        this.startPosition = findStartPosition(timestamps, currentTimestamp, TIME_SHIFT, this.timeframe, this.dataCounter, this.carr);
		this.endPosition = findEndPosition(timestamps, TIME_SHIFT, this.dataCounter, this.carr);
		
		String errMsg = "tf=" + timeframe +
							", carr=" + carr + 
							", length=" + length +
							", curr.TS=" + currentTimestamp +
							", start=" + startPosition +
							", end=" + endPosition +
							", aT=" + Arrays.toString(timestamps);
		// Out-of-range positions are only logged with event 22; averaging still runs with them.
		if (this.startPosition < 0 || this.startPosition >= this.length || 
			this.endPosition < 0 || this.endPosition >= this.length){
			System.out.println("SimpleAveragingTimeBasedFilter: Wrong accelerometer averaging: " + errMsg);
			LoggableEventListener.INSTANCE.addEvent(LoggableEventListener.EVENT_WRONG_ACCELEROMETER_AVG, errMsg);
		}
		
		if (ApplConfig.DEBUG) {
		}
        
        this.filteredReading.x = avg(this.xValues, this.dataCounter, this.carr, this.startPosition, this.endPosition);
        this.filteredReading.y = avg(this.yValues, this.dataCounter, this.carr, this.startPosition, this.endPosition);
        this.filteredReading.z = avg(this.zValues, this.dataCounter, this.carr, this.startPosition, this.endPosition);
        
		this.avgAccel = avg(this.accelValues, this.dataCounter, this.carr, this.startPosition, this.endPosition);
		this.avgSpeed = avg(this.speedValues, this.dataCounter, this.carr, this.startPosition, this.endPosition);
        
        this.carr++;
        if (this.carr>=this.xValues.length) this.carr=0;
        this.dataCounter++;
        
        return this.filteredReading;
	}
	
	@Override
	public void reset() {
		this.xValues = new float[this.length];
		this.yValues = new float[this.length];
		this.zValues = new float[this.length];
		this.spareValues = new float[this.length];
		this.accelValues = new float[this.length];
		this.speedValues = new float[this.length];
		this.timestamps = new long[this.length];
		
		this.carr = 0;
		this.dataCounter = 0;
		this.avgAccel = 0.0F;
		this.avgSpeed = 0.0F;
		
		this.filteredReading = new Reading(0.0F, 0.0F, 0.0F, 0.0F);
	}
	
	/**
	 * Find starting position of time window in timestamps array.
	 * Found position denotes first position, where data are allowed to be averaged.
	 * 
	 * @param timestamps time stamps
	 * @param currentTimestamp
	 * @param timeShift
	 * @param timeFrame
	 * @param counter
	 * @param current
	 * 
	 * @return the position or array
	 */
	public static int findStartPosition(final long[] timestamps, final long currentTimestamp, final long timeShift, final long timeFrame, final int counter, final int current) {
		int ret;
		
		if (STRICT_PERIOD_READINGS) {
			// Gives index (current − n) mod length, n slots behind current, where n = (timeFrame +
			// timeShift) / READINGS_PERIOD, truncated. For example, length 10, current 7, n 3
			// gives 4, and current 2, n 3 gives 9.
			ret = getIndexDiff(timestamps.length, (int)((timeFrame + timeShift) / AccelerometerReader.READINGS_PERIOD), current);
		}
		else {
			// The same window by time: the first reading no older than timeFrame + timeShift.
			ret = findPositionWithTimestamp(timestamps, currentTimestamp - timeShift - timeFrame, counter, current);
		}
		return ret;
	}
	
	/**
	 * Finds ending position of time window in timestamps array.
	 * Found position denotes position, where is first data that cannot be average any more.
	 * Period used for finding this position is {@link AccelerometerReader#READINGS_PERIOD}.
	 * 
	 * @param timestamps the time stamps
	 * @param timeShift
	 * @param counter
	 * @param current
	 * 
	 * @return the position or array 
	 */
	public static int findEndPosition(final long[] timestamps, final long timeShift, final int counter, final int current) {
		int ret;
		
		if (STRICT_PERIOD_READINGS) {
			ret = getIndexDiff(timestamps.length, (int)(timeShift / AccelerometerReader.READINGS_PERIOD), current);
		}
		else {
			ret = findPositionWithTimestamp(timestamps, timestamps[current] - timeShift, counter, current);
		}
		return ret;
	}
	
	/**
	 * Returns position in timestamp, that has given wantedTimestamp counted from the newest value. 
	 *  
	 * @param timestamps
	 * @param wantedTimestamp
	 * @param counter
	 * @param current
	 * 
	 * @return the position or -1 if wanted timestamp not found
	 */
	public static int findPositionWithTimestamp(final long[] timestamps, final long wantedTimestamp, final int counter, final int current) {
		// Returns the first slot whose timestamp is at least wantedTimestamp, taking
		// binarySearch's insertion point when there is no exact match.
		int ret = -1;
		int depth = -1;
		// While the buffer is filling, slots 0..counter-1 were written in order and are sorted. A
		// time before all of them gives 0, and one after all of them gives counter.
		if (counter < timestamps.length) {
			depth = Arrays.binarySearch(timestamps, 0, counter, wantedTimestamp);
			if (depth == -1 || depth < -counter - 1) {
				depth = 0;
			} 
			else if (depth < 0) {
				depth = -(depth + 1);
			}
			ret = depth;
		} 
		else {
			// When current is the last slot, the whole array is in time order, so one search
			// covers it. A time outside the stored range gives -1.
			if (current == timestamps.length - 1) {
				depth = Arrays.binarySearch(timestamps, wantedTimestamp);
				if (depth == -1 || depth < -timestamps.length) {
					return -1;
				}
			} 
			else {
				depth = Arrays.binarySearch(timestamps, 0, current, wantedTimestamp);
			}
			// A hit or insertion point in 0..current lies in the newer part. A result of -1 means
			// the time is older, so the older part is searched.
			if (depth != -1 && depth >= -current - 1) {
				if (depth < 0) {
					depth = -(depth + 1);
				}
				ret = depth;
			} 
			else {
				// search the older part of the cyclic array
				depth= Arrays.binarySearch(timestamps, current, timestamps.length, wantedTimestamp);
				if (depth == -1 || depth < -timestamps.length-1) {
					depth = -1;
				}
				else if (depth ==  -timestamps.length-1) {
					// The time is newer than every entry in the older part, so the window starts
					// at slot 0, the oldest slot of the newer part.
					depth = 0;
				}
				else if (depth < 0) {
					depth = -(depth + 1);
				}
				if (depth != -1) {
					ret = depth;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Average the values of the cyclic array from the start to the stop position.
	 * 
	 * @param counter
	 * @param current
	 * @param start
	 * @param stop
	 * 
	 * @return the averaged value of array
	 */
	static float avg(final float[] array, final int counter, final int current, final int start, final int stop){
		// If stop lies more than counter slots behind current, too few readings exist and the
		// result is 0.
		if (getIndexDiff(array.length, stop, current) > counter) { // shouldn't be greater value
			return 0.0f;
		}
		int start_;
		// A start older than the stored data is moved to slot 0.
		if (getIndexDiff(array.length, start, current) > counter) { // shouldn't be greater value
			start_ = 0;
		} else {
			start_ = start;
		}
		
		// Sum relevant elements
		double summ = 0;
		// Averages slots start_..stop inclusive, walking back from stop. start == stop gives one
		// slot and start == stop + 1 gives the whole ring, so len is never 0.
		int len = getIndexDiff(array.length, start_, stop) + 1;
		for(int i = 0; i < len; i++){
            summ += getElementAt(array, stop, i);
		}
        return ((float)summ/len);
	}
	
	/**
	 * Returns difference of indexes ({@code stop - start}) in cyclic array
	 */
	static int getIndexDiff(final int length, final int start, final int stop) {
		// The result is in 0..length-1 for in-range indexes; for example, length 6, start 5, stop
		// 0 gives 1.
		return (start > stop) ? (stop + length - start) : (stop - start);
	}
	
	/**
	 * Gets element in array with given depth.
	 * Depth value 'zero' means the element on 'current' position.
	 * Depth 1 means the previous (older) element, wrapping around the cyclic array.
	 * 
	 * @param current the current position from array
	 * @param depth the depth of element to return
	 * 
	 * @return the element at given depth
	 */
	static float getElementAt(final float[] array, final int current, final int depth){
		// Valid for depth up to current + length; with length 5 and current 3, depth 6 maps to
		// slot 2.
		int indx = (depth<=current) ? (current-depth) : (array.length+current-depth);
		return array[indx];
	}

	/**
	 * Gives starting position, which marks first data for averaging
	 * 
	 * @return start position
	 */
	public int getStartPosition() {
		return this.startPosition;
	}
	
	/**
	 * Gives ending position, which marks last data for averaging
	 * 
	 * @return end position
	 */
	public int getEndPosition() {
		return this.endPosition;
	}
	
	/**
	 * Gives actual position, which marks latest data value
	 * 
	 * @return current position
	 */
	public int getCurrentPosition() {
		// When carr has wrapped to 0, the last slot is the latest.
		return (this.carr == 0 ? this.length : this.carr) - 1;
	}
	
}
