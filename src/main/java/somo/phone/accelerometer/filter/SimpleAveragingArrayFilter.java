package somo.phone.accelerometer.filter;

import somo.phone.accelerometer.Reading;

/**
 * Simple implementation of accelerometer data filter. 
 * ArrayFilter implements simple averaging filter wile taking the last 
 * few data value into account. The number of actual data is given in
 * constructor.
 * 
 */
public class SimpleAveragingArrayFilter extends AccelerometerFilter {
	private final int length;
	
	private float[] xValues;
	private float[] yValues;
	private float[] zValues;
	private float[] accelValues;
	private float[] speedValues;
	private long[] timestamps;
	private float[] spareValues;
	
    /**
     * This is the next slot to write, and it wraps at length.
     */
    private int carr;
    private int dataCounter;
    
    /**
     * Create a new SimpleAveragingFilter that contains as many data as given by length.
     * 
     * @param length the number of data values
     */
	public SimpleAveragingArrayFilter(final int length) {
		// Length must be at least 1, or the first write throws ArrayIndexOutOfBoundsException.
		this.length = length;
		this.reset();
	}

	@Override
	public Reading updateFilter(final Reading inputData, final float currentSpeed, final float currentAccelerationLevel) {
        this.xValues[this.carr] = inputData.x;
        this.yValues[this.carr] = inputData.y;
        this.zValues[this.carr] = inputData.z;
        this.accelValues[this.carr] = currentAccelerationLevel;
        this.speedValues[this.carr] = currentSpeed;
        this.timestamps[this.carr] = System.currentTimeMillis();
          
        this.carr++;
        if (this.carr>=this.xValues.length) this.carr=0;        
        // The counter is raised before averaging, so avg always sees at least one value.
        this.dataCounter++;
                
        this.filteredReading.x = this.avg(this.xValues);
        this.filteredReading.y = this.avg(this.yValues);
        this.filteredReading.z = this.avg(this.zValues);
        
		this.avgAccel = avg(this.accelValues);
		this.avgSpeed = avg(this.speedValues);
        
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
	
	private float avg(final float[] array){
	    // only the values filled so far are averaged
	        double summ = 0;
	    // Writing starts at slot 0, so until the buffer fills, the first dataCounter slots hold
	    // exactly the stored readings. For example, with length 5, after 2 updates only slots 0
	    // and 1 are averaged.
	    int len = (this.dataCounter<array.length)?(this.dataCounter):(array.length);                
	        for(int i=0;i<len;i++){
	                summ += array[i];
	        }
	        
	        return ((float)summ/len);
	}
}
