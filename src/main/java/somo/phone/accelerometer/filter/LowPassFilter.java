/*
 * Smooths accelerometer readings with an exponential low-pass blend whose weight comes from RATE
 * and CUTOFF_FREQUENCY, optionally lowered when successive magnitudes are close. The first update
 * after construction or reset only seeds a zero reading, and later updates change that same
 * Reading in place.
 */
package somo.phone.accelerometer.filter;

import somo.phone.accelerometer.Reading;

/**
 * LowPassFilter implements Low-pass filter and an adaptive low-pass filter.
 * 
 */
public class LowPassFilter extends AccelerometerFilter {
	public static float TOLERANCE = 20.0f;
	public static float NOISE_ATTENUATION = 5.0f;
	public static float RATE = 50.0f;
	public static float CUTOFF_FREQUENCY = 1.0f;
	public static boolean ADAPTIVE = false;
		
	/**
	 * With the defaults dt is 0.02 and RC is 1, so each new sample gets weight 0.02 / 1.02, about
	 * 0.0196.
	 */
	private float getFilterConstant() {
		final float dt = 1 / RATE;
		final float RC = 1 / CUTOFF_FREQUENCY;
		return dt / (dt + RC);
	}
	
	@Override
	public Reading updateFilter(Reading inputData, float currentSpeed, float currentAccelerationLevel) {
		if (this.filteredReading == null) {
			this.filteredReading = new Reading(0.0f, 0.0f, 0.0f, System.currentTimeMillis());
			return this.filteredReading;
		}
		
		float a = getFilterConstant();
		// When the magnitudes differ little, d clamps to 0 and the weight falls to a /
		// NOISE_ATTENUATION; a large jump pushes d toward 1 and restores the full weight.
		if (ADAPTIVE) {
			float s1 = norm(this.filteredReading.x, this.filteredReading.y, this.filteredReading.z);
			float s2 = norm(inputData.x, inputData.y, inputData.z);
			float d = clamp(TOLERANCE * Math.abs(s1 - s2) / (s1 + s2) - 1, 0, 1);
			a = (1.0f - d)*a / NOISE_ATTENUATION + d*a;
		}
		
		this.filteredReading.x = a * inputData.x + this.filteredReading.x * (1.0f - a);
		this.filteredReading.y = a * inputData.y + this.filteredReading.y * (1.0f - a);
		this.filteredReading.z = a * inputData.z + this.filteredReading.z * (1.0f - a);
		this.filteredReading.t = System.currentTimeMillis();
		return this.filteredReading;
	}
	
	@Override
	public Reading getFilteredData() {
		return super.getFilteredData();
	}
	
	private float clamp(float value, float min, float max) {
		if (value > max) return max;
		if (value < min) return min;
		return value;
	}
	
	private float norm(float x, float y, float z) {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	
	/**
	 * Reset all data of this filter.
	 */
	@Override
	public void reset() {
		this.filteredReading = null;			
	}
}
