package somo.common;

/**
 * Profile to specify the data sources are available
 * Format character position   
 * 0: sensor
 * 1: gps
 * 2: accelerometer
 */
public class HardwareProfile {
	
	private boolean sensor;
	private boolean gps;
	private boolean accelerometer;
	
	/**
	 * A null string leaves all three flags false. Otherwise at least three characters are needed
	 * or charAt throws; only '1' counts as true, and later characters are ignored.
	 */
	public HardwareProfile(String pp) {
		if(pp != null) {
			sensor = String.valueOf(pp.charAt(0)).equals("1");
			gps = String.valueOf(pp.charAt(1)).equals("1");
			accelerometer = String.valueOf(pp.charAt(2)).equals("1");
		}		
	}
	
	/**
	 * Encodes the profile in the same format the constructor parses
	 */
	public String toString() {
		// Writes "1" or "0" per flag, so "101" read back gives the same flags.
		StringBuffer str = new StringBuffer();
		str.append(sensor ? "1" : "0");
		str.append(gps ? "1" : "0");
		str.append(accelerometer ? "1" : "0");
		return str.toString();
	}

	public boolean isSensor() {
		return sensor;
	}

	public void setSensor(boolean sensor) {
		this.sensor = sensor;
	}

	public boolean isGps() {
		return gps;
	}

	public void setGps(boolean gps) {
		this.gps = gps;
	}

	public boolean isAccelerometer() {
		return accelerometer;
	}

	public void setAccelerometer(boolean accelerometer) {
		this.accelerometer = accelerometer;
	}

}
