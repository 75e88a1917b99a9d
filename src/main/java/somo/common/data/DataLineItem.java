package somo.common.data;

import somo.common.ApplConfig;

/**
 * Represents a single applData item on the screen.
 * 
 * 
 */
public class DataLineItem extends IdentifiableItem implements DataBean {

	/**
	 * Property ids for getProperty only. They are a numbering separate from the DataBean type ids,
	 * though some values coincide (CADENCE and TYPE_CADENCE are both 5).
	 */
	public static final int TIME = 1;

	public static final int DISTANCE = 2;

	public static final int SPEED = 3;

	public static final int ACCELERATION = 4;

	public static final int CADENCE = 5;

	public static final int POWER = 6;

	public static final int GRADE = 7;

	public static final int LOCATION = 8;

	public static final int TOTAL_TIME = 9;

	public static final int TOTAL_DISTANCE = 10;

	public static final int HEART_RATE = 11;

	public static final int LAP = 12;
	
	public static final int NAME = 13;
	
	public static final int TIMESTAMP = 14;
	

	/**
	 * @uml.property name="time"
	 */
	private int time;

	/**
	 * @uml.property name="grade"
	 */
	private int grade;

	/**
	 * @uml.property name="distance"
	 */
	private float distance;

	/**
	 * @uml.property name="totalDistance"
	 */
	private float totalDistance;

	/**
	 * @uml.property name="speed"
	 */
	private float speed;

	/**
	 * @uml.property name="acceleration"
	 */
	private float acceleration;

	/**
	 * @uml.property name="cadence"
	 */
	private int cadence;

	/**
	 * @uml.property name="power"
	 */
	private float power;

	/**
	 * @uml.property name="locationData"
	 * @uml.associationEnd
	 */
	private LocationData locationData;

	private int lap;

	private int heartRate;

	/**
	 * @uml.property name="totalTime"
	 */
	private int totalTime;

	/**
	 * Fixed so serialized items stay readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = -5268902627150479800L;

	/**
	 * Returns the boxed value, or null for NAME, TIMESTAMP and any unknown id.
	 */
	public Object getProperty(final int type) {

		Object result = null;
		switch (type) {

		case TIME:
			result = getTime();
			break;
		case DISTANCE:
			// Distance uses the metre conversion, and speed and acceleration the kilometre one.
			// All other values, total distance included, come back as stored.
			result = ApplConfig.mToUserUnit(getDistance());
			break;
		case SPEED:
			result = ApplConfig.kmToUserUnit(getSpeed());
			break;
		case ACCELERATION:
			result = ApplConfig.kmToUserUnit(getAcceleration());
			break;
		case CADENCE:
			result = getCadence();
			break;
		case POWER:
			result = getPower();
			break;
		case GRADE:
			result = getGrade();
			break;
		case LOCATION:
			result = getLocation();
			break;
		case TOTAL_TIME:
			result = getTotalTime();
			break;
		case TOTAL_DISTANCE:
			result = getTotalDistance();
			break;
		case HEART_RATE:
			result = getHeartRate();
			break;
		case LAP:
			result = getLap();
			break;
		}
		return result;
	}

	/**
	 * @param time
	 * @uml.property name="time"
	 */
	public void setTime(final int time) {

		this.time = time;
	}

	/**
	 * @return
	 * @uml.property name="time"
	 */
	public int getTime() {

		return this.time;
	}

	/**
	 * @param distance
	 * @uml.property name="distance"
	 */
	public void setDistance(final float distance) {

		this.distance = distance;
	}

	/**
	 * @return
	 * @uml.property name="distance"
	 */
	public float getDistance() {

		return this.distance;
	}

	/**
	 * @param speed
	 * @uml.property name="speed"
	 */
	public void setSpeed(final float speed) {

		this.speed = speed;
	}

	/**
	 * @return
	 * @uml.property name="speed"
	 */
	public float getSpeed() {

		return this.speed;
	}

	/**
	 * @param acceleration
	 * @uml.property name="acceleration"
	 */
	public void setAcceleration(final float acceleration) {

		this.acceleration = acceleration;
	}

	/**
	 * @return
	 * @uml.property name="acceleration"
	 */
	public float getAcceleration() {

		return this.acceleration;
	}

	/**
	 * @param cadence
	 * @uml.property name="cadence"
	 */
	public void setCadence(final int cadence) {

		this.cadence = cadence;
	}

	/**
	 * @return
	 * @uml.property name="cadence"
	 */
	public int getCadence() {

		return this.cadence;
	}

	/**
	 * @param power
	 * @uml.property name="power"
	 */
	public void setPower(final float power) {

		this.power = power;
	}

	/**
	 * @return
	 * @uml.property name="power"
	 */
	public float getPower() {

		return this.power;
	}

	/**
	 * @param grade
	 * @uml.property name="grade"
	 */
	public void setGrade(final float grade) {

		// Stored as int, so the fraction is truncated toward zero: 3.7 becomes 3 and -2.5 becomes
		// -2.
		this.grade = (int) grade;
	}

	/**
	 * @return
	 * @uml.property name="grade"
	 */
	public int getGrade() {

		return this.grade;
	}

	/**
	 * @param location
	 * @uml.property name="locationData"
	 */
	public void setLocation(final LocationData location) {

		locationData = location;
	}

	/**
	 * @return
	 * @uml.property name="locationData"
	 */
	public LocationData getLocation() {

		return this.locationData;
	}

	/**
	 * Reports the composite type id, the same as CompositeData. merge changes nothing and always
	 * succeeds.
	 */
	public int getType() {

		return TYPE_COMPOSITE;
	}

	public boolean merge(final ApplicationData data) {

		return true;
	}

	/**
	 * @param totalTime
	 * @uml.property name="totalTime"
	 */
	public void setTotalTime(final int totalTime) {

		this.totalTime = totalTime;
	}

	/**
	 * @return
	 * @uml.property name="totalTime"
	 */
	public int getTotalTime() {

		return this.totalTime;
	}

	/**
	 * @param totalDistance
	 * @uml.property name="totalDistance"
	 */
	public void setTotalDistance(final float totalDistance) {

		this.totalDistance = totalDistance;
	}

	/**
	 * @return
	 * @uml.property name="totalDistance"
	 */
	public float getTotalDistance() {

		return this.totalDistance;
	}

	/**
	 * @param lap
	 * @uml.property name="lap"
	 */
	public void setLap(final int lap) {

		this.lap = lap;
	}

	/**
	 * @return
	 * @uml.property name="lap"
	 */
	public int getLap() {

		return this.lap;
	}

	/**
	 * @param heartRate
	 * @uml.property name="heartRate"
	 */
	public void setHeartRate(final int heartRate) {

		this.heartRate = heartRate;
	}

	/**
	 * @return
	 * @uml.property name="heartRate"
	 */
	public int getHeartRate() {

		return this.heartRate;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
