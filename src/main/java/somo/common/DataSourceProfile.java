/*
 * Holds which source feeds speed and which feeds acceleration, plus a flag for using the sensor,
 * defaulting to sensor speed and the phone accelerometer.
 */
package somo.common;

/**
 * Profile to hold data source choices
 */
public class DataSourceProfile {

	/**
	 * ApplicationUpdater skips its trip-stats update when the speed source is GPS.
	 */
	public static final byte SPEED_SOURCE_NONE = 0;
	public static final byte SPEED_SOURCE_SENSOR = 1;
	public static final byte SPEED_SOURCE_GPS = 2;
	
	public static final byte ACCELEROMETER_SOURCE_NONE = 0;
	public static final byte ACCELEROMETER_SOURCE_PHONE = 1;
	public static final byte ACCELEROMETER_SOURCE_SENSOR = 2;
	
	// default value
	private byte speedSource = SPEED_SOURCE_SENSOR;
	private byte accelerometerSource = ACCELEROMETER_SOURCE_PHONE;
	private boolean useSensor = true;
	
	/**
	 * Set speedSource
	 * @param speedSource
	 * @return true if new value is different from old
	 */
	public boolean setSpeedSource(byte speedSource) {
		// Compared before assigning so the caller can tell whether anything changed, e.g. setting
		// SENSOR on a fresh profile returns false.
		boolean modified = this.speedSource != speedSource;
		this.speedSource = speedSource;
		return modified;
	}

	public byte getSpeedSource() {
		return speedSource;
	}

	public void setAccelerometerSource(byte accelerometerSource) {
		this.accelerometerSource = accelerometerSource;
	}

	public byte getAccelerometerSource() {
		return accelerometerSource;
	}

	public void setUseSensor(boolean useSensor) {
		this.useSensor = useSensor;
	}

	public boolean isUseSensor() {
		return useSensor;
	}
	
}
