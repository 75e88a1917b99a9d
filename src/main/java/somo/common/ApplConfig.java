package somo.common;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import somo.common.data.sensor.SensorProperties;
import somo.common.sound.CadenceSoundRange;
import somo.common.sound.CoastingSoundRange;
import somo.common.sound.HeartRateSoundRange;
import somo.common.sound.PowerSoundRange;
import somo.common.sound.RangedValue;
import somo.phone.accelerometer.Level;

/**
 * The <code>ApplConfig</code> stores application's parameters.
 */
public class ApplConfig {
	/**
	 * Application's version.
	 */
	private static String appVersion;

	public static boolean DEBUG = false;
	public static boolean BLE = false;
	public static boolean LICENCE_VALID = false;
	public static final boolean USE_LICENSE = false;

	/**
	 * Supported sports.
	 */
	public static final byte SPORT_BIKING = 0;
	public static final byte SPORT_DOWNHILL_SKIING = 1;
	public static final byte SPORT_SNOWBOARDING = 2;
	public static final byte SPORT_X_SKIING = 3;
	public static final byte SPORT_TRAIL_RUNNING = 4;
	public static final byte SPORT_ROAD_CYCLING = 5;
	public static final byte SPORT_TRACK_CYCLING = 6;

	/**
	 * Measuring units: metric (m, km) or US (ft, mi)
	 */
	public static final byte MEASURING_UNIT_METRIC = 0;
	public static final byte MEASURING_UNIT_US = 1;

	public static final int SENSOR_DISCRETE = 75;
	public static final byte STOP_MODE_Astp = 10;

	/**
	 * Default no response time in milliseconds.
	 */
	public static final int DEFAULT_NO_RESPONSE_TIME = 3000;

	/**
	 * Default time in milliseconds between voltage requests.
	 */
	public static final int DEFAULT_VOLTAGE_REQUEST_TIME = 300000;

	/**
	 * Battery voltages in millivolts, used to estimate the charge level.
	 */
	public static final int BATTERY_FULL_CHARGE_VOLTAGE = 4200;
	public static final int BATTERY_CUTOFF_VOLTAGE = 3300;

	/**
	 * Default detection parameters.
	 */
	public static final int DEFAULT_Vc1 = 10;
	public static final int DEFAULT_Vc2 = 20;
	public static final int DEFAULT_Vc3 = 30;
	public static final float DEFAULT_V0 = 2;
	public static final float DEFAULT_VO_PREC = 0.1f;
	public static final float DEFAULT_VC_PREC = 0.2f;
	public static final float DEFAULT_A0 = 1.5f;
	public static final int DEFAULT_T0 = 10000;
	public static final float DEFAULT_Astp = -1.9f;
	public static final int DEFAULT_WHEEL_FACTOR = 667;

	private static String hrmAddress, hrmName;
	private static byte hubSensorRate, crankSensorRate;
	/**
	 * Sensor address and name.
	 */
	private static String sensorAddress;

	private static String sensorName;
	public static final byte TAP_MODE_NORMAL = 0;
	public static final byte TAP_MODE_START_STOP = 1;
	public static final byte TAP_MODE_LAP = 2;
	public static final byte LAP_MODE_BUTTON = 0;
	public static final byte LAP_MODE_DISTANCE = 1;

	public static final byte STOP_MODE_BUTTON = 0;
	public static final byte STOP_MODE_LAPS_ELAPSED = 1;

	/**
	 * Keys of the values exchanged with the watch.
	 */
	public static final String WATCH_AUTOSCROLL_KEY = "autoScroll";
	public static final String WATCH_BCK_COLOUR_KEY = "backgroundColour";
	public static final String WATCH_CADENCE_AVG_KEY = "cadence_avg";
	public static final String WATCH_CADENCE_KEY = "cadence";
	public static final String WATCH_CADENCE_MAX_KEY = "cadence_max";
	public static final String WATCH_DISTANCE_KEY = "distance";
	public static final String WATCH_HDR_COLOUR_KEY = "headerColour";
	public static final String WATCH_HR_AVG_KEY = "heartRate_avg";
	public static final String WATCH_HR_KEY = "heartRate";
	public static final String WATCH_HR_MAX_KEY = "heartRate_max";
	public static final String WATCH_LAP_KEY = "lap";
	public static final String WATCH_PAUSED_KEY = "paused";
	public static final String WATCH_POWER_AVG_KEY = "power_avg";
	public static final String WATCH_POWER_KEY = "power";
	public static final String WATCH_POWER_MAX_KEY = "power_max";
	public static final String WATCH_SCREENTIMEOUT_DELAY_KEY = "screenTimeoutDelay";
	public static final String WATCH_SCREENTIMEOUT_ENABLED_KEY = "screenTimeoutEnabled";
	public static final String WATCH_SCROLLDELAY_KEY = "scrollDelay";
	public static final String WATCH_SCROLLSTATS_KEY = "scrollStats";
	public static final String WATCH_SPEED_AVG_KEY = "speed_avg";
	public static final String WATCH_SPEED_KEY = "speed";
	public static final String WATCH_SPEED_MAX_KEY = "speed_max";
	public static final String WATCH_STARTED_KEY = "started";
	public static final String WATCH_TEXT_COLOUR_KEY = "textColour";
	public static final String WATCH_TIMER_LAST_KEY = "exactTimerLast";
	public static final String WATCH_TIMER_STARTED_KEY = "exactTimerStarted";
	public static final String WATCH_UNITS_KEY = "units";

	private static float V0 = DEFAULT_V0;

	/**
	 * Precision for speed V0.
	 */
	private static float V0prec = DEFAULT_VO_PREC;

	/**
	 * Precision for speed counting
	 */
	private static float Vcprec = DEFAULT_VC_PREC;

	private static float A0 = DEFAULT_A0;

	private static int T0 = DEFAULT_T0;
	/**
	 * Deceleration while stopping; always stored as a non-positive value.
	 */
	private static float Astp = DEFAULT_Astp;
	/**
	 * Delayed start modes.
	 */
	public static final byte DELAYED_START_IMMEDIATELY = 0;
	public static final byte DELAYED_START_PEDAL = 1;
	public static final byte DELAYED_START_V0 = 2;
	/**
	 * Measuring unit preference: metric or US
	 */
	private static byte measuringUnit = MEASURING_UNIT_METRIC;

	/**
	 * The wheel size factor; the circumference is pi times this value
	 */
	private static int wheelFactor = DEFAULT_WHEEL_FACTOR;
	private static float calibrationDistance = 10.97f;
	/**
	 * Update delay, also added to the no response time
	 */
	private static int updateDelay = 1000;
	/**
	 * Sound range for coasting
	 */
	private static CoastingSoundRange coastingSoundRange = new CoastingSoundRange();

	/**
	 * Sound range for cadence
	 */
	private static CadenceSoundRange cadenceSoundRange = new CadenceSoundRange();

	/**
	 * Sound range for power
	 */
	private static PowerSoundRange powerSoundRange = new PowerSoundRange();

	/**
	 * Sound range for heart rate
	 */
	private static HeartRateSoundRange heartRateSoundRange = new HeartRateSoundRange();
	/**
	 * Weight used for smoothing accelerometer data
	 */
	public static float smoothAccWeight = 0.5f;
	private static volatile boolean soundsOn = false;

	private static volatile boolean soundsCadenceOn = true;
	private static volatile boolean soundsSpeedOn = true;
	private static volatile boolean soundsHeartRateOn = true;
	private static volatile boolean soundsPowerOn = true;

	private static volatile int repeatCadence = 10;
	private static volatile int repeatSpeed = 12;
	private static volatile int repeatHeartRate = 15;
	private static volatile int repeatPower = 20;

	private static byte resolution = 0;

	/**
	 * Folder for the data log.
	 */
	private static String dataFolder = null;
	private static boolean dataFolderAsked = false;
	/**
	 * Folder for alternative sounds, when existing
	 */
	private static String soundFolder = null;

	/**
	 * Log preference: true: ON, false: OFF
	 */
	private static boolean logOn = true;

	/**
	 * Accelerometer log option, on by default in debug mode
	 */
	private static boolean accelerometerLogOn = DEBUG;

	/**
	 * Selected sport
	 */
	private static byte sport = SPORT_ROAD_CYCLING;
	/**
	 * Use external sounds
	 */
	private static boolean externalSounds = false;
	private static int noResponseTime = DEFAULT_NO_RESPONSE_TIME;

	/**
	 * Time between voltage requests
	 */
	private static int voltageRequestTime = DEFAULT_VOLTAGE_REQUEST_TIME;
	/**
	 * Battery capacity
	 */
	private static int batteryCapacity = 130;

	/**
	 * Consumption rate
	 */
	private static int consumptionRate = 32;

	/**
	 * Low battery voltage in millivolts
	 */
	private static int lowBatteryVoltage = 3500;
	/**
	 * Low battery time in minutes
	 */
	private static int lowBatteryTime = 20;

	private static boolean gpsEnabled = true; // GPS support enabled or disabled
	private static DataSourceProfile dataSourceProfile = new DataSourceProfile(); // Data source profile
	private static boolean tracking = true; // Tracking enabled or disabled

	/**
	 * Color scheme
	 */
	private static byte colorScheme = 0;
	
	/**
	 * Dimming option
	 */
	private static boolean dimming = false;
	
	/**
	 * Terms accepted by user
	 */
	private static boolean termsAccepted = false;
	
	/**
	 * @return terms Accepted true if terms/instruction have been read and agreed
	 *         upon.
	 */
	public static boolean isTermsAccepted() {
		return termsAccepted;
	}
	
	private static SmoothBufferSizeListener speedBufferSizeListener;
	
	public static void setSpeedBufferSizeListener(
			SmoothBufferSizeListener listener) {
		speedBufferSizeListener = listener;
	}
	
	/**
	 * Toggle the terms/instructions agreed upon accept flag.
	 * @param accepted True for accepted.
	 */
	public static void setTermsAccepted(boolean accepted) {
		ApplConfig.termsAccepted = accepted;
	}
	
	public static final boolean ADVANCED = false;
	private static int VSmooth = 1;
	private static byte delayedStart = DELAYED_START_IMMEDIATELY;
	private static byte stopMode = STOP_MODE_BUTTON;
	private static byte tapMode = TAP_MODE_LAP;
	private static byte lapMode = LAP_MODE_BUTTON;
	private static float lapDistance = 250.0f;
	private static int stopLaps = 10; // Laps before stopping (if lap mode is automatic)
	private static boolean pauseMode = false; // Pause at low speed mode
	private static float pauseSpeed = 1.0f; // Speed under which pause is detected
	private static int accelerometerSmoothLength = 100; // Accelerometer smoothing length
	private static int accelerometerRate = 1; // Accelerometer rate
	private static boolean useSensorAveraging = true; // Use sensor or software averaging
	private static boolean advancedAveraging = false; // Use advanced averaging
	private static byte earthFieldCorrectionRate = 16; // Earth field correction rate
	private static boolean weightUnitsKg = true; // Use Kg (true) or lbs (false) for
											// weight preference
	private static int trackCrankset = 50; // Track crankset 
	private static int trackCog = 10; // Track cog
	private static float VStart = 2.0f;
	private static boolean useGearCadence = false; // Use gear information for cadence?
	private static boolean useCrankSensor = false; // Use crank sensor?
	private static boolean enableGrade = false; // Enable grade calculation?

	public static final float KM_IN_MILE = 0.62137f; // miles in a km
	public static final float FT_IN_M = 3.2808337f; // feet in a meter
	public static final float FT_IN_MILE = 5280.0f; // feet in a mile
	public static final float KG_IN_LBS = 0.4536f; // kg in a lb
	
	public static final float mToUserUnit(final float value) {
		if (measuringUnit == MEASURING_UNIT_METRIC) {
			return value;
		} else {
			return value * FT_IN_M;
		}
	}

	public static final float kmToUserUnit(final float value) {
		if (measuringUnit == MEASURING_UNIT_METRIC) {
			return value;
		} else {
			return value * KM_IN_MILE;
		}
	}

	public static final float userUnitToKm(final float value) {
		if (measuringUnit == MEASURING_UNIT_METRIC) {
			return value;
		} else {
			return value / KM_IN_MILE;
		}
	}
	
	/**
	 * Converts KG weight to the prefered user unit
	 * <code>weightUnitsKg</code>
	 */
	public static final float kgToUserWeight (final float value) {
		if (isWeightUnitsKg() == true) {
			return value;
		} else {
			return value / KG_IN_LBS;
		}
	}
	
	/**
	 * Converts weight in the prefered user unit
	 * <code>weightUnitsKg</code> to KG
	 */
	public static final float userWeightToKg  (final float value) {
		if (isWeightUnitsKg() == true) {			
			return value;
		} else {
			return value * KG_IN_LBS;
		}
	}
	
	final static public String formatTime(long t) {
		String s;
		if (t <= 0) {
			s = "0:00:00.00";
		} else {
			Date date = new Date(t);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(date);
			String hours = String.valueOf(t / 3600000);
			String minutes = String.valueOf(cal.get(Calendar.MINUTE));
			if (minutes.length() < 2)
				minutes = "0" + minutes;
			String seconds = String.valueOf(cal.get(Calendar.SECOND));
			if (seconds.length() < 2)
				seconds = "0" + seconds;
			String mills = String.valueOf((int) Math.floor(cal
					.get(Calendar.MILLISECOND) / 10));
			if (mills.length() < 2)
				mills = "0" + mills;
			s = hours + ":" + minutes + ":" + seconds + "." + mills;
		}
		return s;
	}

	final static public String formatTimeWatch(long t) {
		String s;
		if (t <= 0) {
			s = "0:00:00.0";
		} else {
			Date date = new Date(t);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(date);
			String hours = String.valueOf(t / 3600000);
			String minutes = String.valueOf(cal.get(Calendar.MINUTE));
			if (minutes.length() < 2)
				minutes = "0" + minutes;
			String seconds = String.valueOf(cal.get(Calendar.SECOND));
			if (seconds.length() < 2)
				seconds = "0" + seconds;
			String mills = String.valueOf((int) Math.floor(cal
					.get(Calendar.MILLISECOND) / 100));
			s = hours + ":" + minutes + ":" + seconds + "." + mills;
		}
		return s;
	}

	final static public String formatFloat(float v) {
		return formatFloat(v, 1, true);
	}
	
	final static public String getFractionPart(float v, int digits) {
		String str = String.valueOf(v);
		int dot = str.indexOf(".");
		String frac;
		if (dot < 0) {
			frac = "0";
		} else if (str.length() <= dot + digits + 1) {
			frac = str.substring(dot+1, str.length());
		} else {
			frac = str.substring(dot+1, dot+digits+1); 
		}
		return frac;
	}
	
	final static public String formatFloat(float v, int digits, boolean trailingZeros) {
		String s;
		double d = round(v, digits);
		if (digits <= 0) {
			s = String.valueOf((int) d);
		} else {
			if (trailingZeros == false) {
				s = String.valueOf(d);
			} else {
				String formatted = String.valueOf(d);
				StringBuffer buf = new StringBuffer(formatted);
				int dot = formatted.indexOf(".");
				if (dot < 0) {
					buf.append(".");
					dot = formatted.length();
				}
				int numZeros = digits - (formatted.length()-dot-1);
				while (numZeros > 0) {
					buf.append("0");
					numZeros--;
				}
				s = buf.toString();
			}
		}
		return s;
	}

	private static int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000 };
	protected static double round(double x, int precision) {
		if (x != 0) {
			if (precision <= 0) {
				x = (int) Math.floor(x + 0.5);
			} else if (precision <= 5) {
				x = (Math.floor(powersOfTen[precision] * x + 0.5) / (double) powersOfTen[precision]);
			}
		}
		return x;
	}

	final static public void masterReset() {
		V0 = DEFAULT_V0;
		V0prec = DEFAULT_VO_PREC;
		Vcprec = DEFAULT_VC_PREC;
		A0 = DEFAULT_A0;
		T0 = DEFAULT_T0;
		Astp = DEFAULT_Astp;

		measuringUnit = MEASURING_UNIT_US;
		wheelFactor = DEFAULT_WHEEL_FACTOR;
		calibrationDistance = 10.97f;

		updateDelay = 250;

		smoothAccWeight = 0.5f;
		soundsOn = false;
		resolution = 0;

		dataFolder = null;
		logOn = false;

		externalSounds = false;

		noResponseTime = DEFAULT_NO_RESPONSE_TIME;

		voltageRequestTime = DEFAULT_VOLTAGE_REQUEST_TIME;
	}
	
	final static public double smooth(double newval, double oldval, double w) {
		return w * newval + (1 - w) * oldval;
	}

	final static public float smooth(float newval, float oldval, float w) {
		return w * newval + (1 - w) * oldval;
	}

	/**
	 * Gets the V 0 value.
	 *
	 * @return V0 
	 */
	public static float getV0() {
		return V0;
	}

	/**
	 * Gets the A 0 value.
	 *
	 * @return A0 value 
	 */
	public static float getA0() {
		return A0;
	}

	/**
	 * Gets the T 0 value.
	 *
	 * @return T0 value
	 */
	public static int getT0() {
		return T0;
	}

	/**
	 * Gets the Astp value.
	 *
	 * @return Astp value (deceleration)
	 */
	public static float getAstp() {
		return Astp;
	}

	/**
	 * Sets the V 0 value.
	 *
	 * @param aV0 to set
	 */
	public static void setV0(float aV0) {
		V0 = aV0;
	}

	/**
	 * Sets the A 0 value.
	 *
	 * @param aA0 value to set 
	 */
	public static void setA0(float aA0) {
		A0 = aA0;
	}

	/**
	 * Sets the T 0 value.
	 *
	 * @param aT0 value to set 
	 */
	public static void setT0(int aT0) {
		T0 = aT0;
	}

	/**
	 * Sets the Astp deceleration value; a positive value is stored negated.
	 *
	 * @param aAstp value to set 
	 */
	public static void setAstp(float aAstp) {
		if (aAstp > 0) {
			Astp = -aAstp;
		} else {
			Astp = aAstp;
		}
	}

	public static byte getColorScheme() {
		return colorScheme;
	}

	public static void setColorScheme(byte aColorScheme) {
		colorScheme = aColorScheme;
	}

	public static boolean isDimming() {
		return dimming;
	}

	public static void setDimming(boolean aDimming) {
		dimming = aDimming;
	}

	public static boolean isSoundsCadenceOn() {
		return soundsCadenceOn;
	}

	public static void setSoundsCadenceOn(boolean aSoundsCadenceOn) {
		soundsCadenceOn = aSoundsCadenceOn;
	}

	public static boolean isSoundsSpeedOn() {
		return soundsSpeedOn;
	}

	public static void setSoundsSpeedOn(boolean aSoundsSpeedOn) {
		soundsSpeedOn = aSoundsSpeedOn;
	}

	public static int getRepeatCadence() {
		return repeatCadence;
	}

	public static void setRepeatCadence(int aRepeatCadence) {
		repeatCadence = aRepeatCadence;
	}

	public static int getRepeatSpeed() {
		return repeatSpeed;
	}

	public static void setRepeatSpeed(int aRepeatSpeed) {
		repeatSpeed = aRepeatSpeed;
	}

	public static int getVSmooth() {
		return VSmooth;
	}

	/**
	 * Sets the speed smoothing length and notifies the listener, if any.
	 */
	public static void setVSmooth(int aVSmooth) {
		VSmooth = aVSmooth;
		if (speedBufferSizeListener != null) {
			speedBufferSizeListener.bufferSizeChanged(VSmooth);
		}
	}

	public static boolean isAccelerometerLogOn() {
		return accelerometerLogOn;
	}

	public static void setAccelerometerLogOn(boolean aAccelerometerLogOn) {
		accelerometerLogOn = aAccelerometerLogOn;
	}

	public static byte getSport() {
		return sport;
	}

	public static void setSport(byte aSport) {
		sport = aSport;
	}

	public static String getSoundFolder() {
		return soundFolder;
	}

	public static void setSoundFolder(String aSoundFolder) {
		soundFolder = aSoundFolder;
	}

	public static byte getDelayedStart() {
		return delayedStart;
	}

	public static void setDelayedStart(byte aDelayedStart) {
		delayedStart = aDelayedStart;
	}

	public static byte getTapMode() {
		return tapMode;
	}

	public static void setTapMode(byte aTapMode) {
		tapMode = aTapMode;
	}

	public static byte getStopMode() {
		return stopMode;
	}

	public static void setStopMode(byte aStopMode) {
		stopMode = aStopMode;
	}

	public static void setStopMode(boolean afterLaps) {
		stopMode = (afterLaps ? STOP_MODE_LAPS_ELAPSED : STOP_MODE_BUTTON);
	}

	/**
	 * Checks that measuring units preference is metric.
	 *
	 * @return true, if is metric 
	 */
	public static boolean isMetric() {
		return measuringUnit == MEASURING_UNIT_METRIC;
	}

	/**
	 * Gets the measuring unit.
	 *
	 * @return measuringUnit 
	 */
	public static byte getMeasuringUnit() {
		return measuringUnit;
	}

	/**
	 * Sets the measuring unit.
	 *
	 * @param aMeasuringUnit to set 
	 */
	public static void setMeasuringUnit(byte aMeasuringUnit) {
		measuringUnit = aMeasuringUnit;
	}

	/**
	 * Gets the wheel factor.
	 *
	 * @return wheelFactor 
	 */
	public static int getWheelFactor() {
		return wheelFactor;
	}

	/**
	 * Sets the wheel factor; zero is stored as -1.
	 *
	 * @param aWheelFactor to set 
	 */
	public static void setWheelFactor(int aWheelFactor) {
		if (aWheelFactor == 0) {
			wheelFactor = -1;
		} else {
			wheelFactor = aWheelFactor;
		}
	}

	/**
	 * Gets the wheel circumference.
	 *
	 * @return circumference
	 */
	public static int getCircumference() {
		return (int) Math.round(Math.PI * (double) getWheelFactor());
	}

	/**
	 * Gets the calibration distance.
	 *
	 * @return calibrationDistance 
	 */
	public static float getCalibrationDistance() {
		return calibrationDistance;
	}

	/**
	 * Sets the calibration distance.
	 *
	 * @param aCalibrationDistance to set 
	 */
	public static void setCalibrationDistance(float aCalibrationDistance) {
		calibrationDistance = aCalibrationDistance;
	}

	/**
	 * Gets the no response time.
	 *
	 * @return timeout after last received response when it is considered no
	 *         more received.
	 */
	public static int getNoResponseTime() {
		return noResponseTime + updateDelay;
	}

	/**
	 * Sets the no response time.
	 *
	 * @param aNoResponseTime to set 
	 */
	public static void setNoResponseTime(int aNoResponseTime) {
		noResponseTime = aNoResponseTime;
	}

	/**
	 * Gets the update delay.
	 *
	 * @return updateDelay 
	 */
	public static int getUpdateDelay() {
		return updateDelay;
	}

	/**
	 * Sets the update delay.
	 *
	 * @param aUpdateDelay to set 
	 */
	public static void setUpdateDelay(int aUpdateDelay) {
		updateDelay = aUpdateDelay;
	}

	/**
	 * Checks sounds are on.
	 *
	 * @return true, if sounds is On
	 */
	public static boolean isSoundsOn() {
		return soundsOn;
	}

	/**
	 * Sets the sounds on.
	 *
	 * @param aSoundsOn to set 
	 */
	public static void setSoundsOn(boolean aSoundsOn) {
		soundsOn = aSoundsOn;
	}

	/**
	 * Sets the sounds heart rate on.
	 *
	 * @param soundsHeartRateOn
	 *            if true heart rate sounds will be active, if false, inactive.
	 */
	public static void setSoundsHeartRateOn(boolean soundsHeartRateOn) {
		ApplConfig.soundsHeartRateOn = soundsHeartRateOn;
	}

	/**
	 * Checks heart rate sounds are on.
	 *
	 * @return true, if heart rate sounds is on; false, when off.
	 */
	public static boolean isSoundsHeartRateOn() {
		return soundsHeartRateOn;
	}

	/**
	 * Sets the sounds power on.
	 *
	 * @param soundsPowerOn
	 *            if true power sounds will be active, if false, inactive.
	 */
	public static void setSoundsPowerOn(boolean soundsPowerOn) {
		ApplConfig.soundsPowerOn = soundsPowerOn;
	}

	/**
	 * Checks power sounds are on.
	 *
	 * @return true, if power sounds is on; false, when off.
	 */
	public static boolean isSoundsPowerOn() {
		return soundsPowerOn;
	}

	/**
	 * Gets the resolution mode.
	 *
	 * @return resolution 
	 */
	public static byte getResolution() {
		return resolution;
	}

	/**
	 * Sets the resolution mode.
	 *
	 * @param aResolution to set 
	 */
	public static void setResolution(byte aResolution) {
		resolution = aResolution;
	}

	/**
	 * Gets the data folder name.
	 *
	 * @return dataFolder 
	 */
	public static String getDataFolder() {
		return dataFolder;
	}

	/**
	 * Sets the data folder name.
	 *
	 * @param aDataFolder to set 
	 */
	public static void setDataFolder(String aDataFolder) {
		dataFolder = aDataFolder;
	}

	/**
	 * Checks is log on.
	 *
	 * @return true, if log on 
	 */
	public static boolean isLogOn() {
		return logOn;
	}

	/**
	 * Sets the log on.
	 *
	 * @param aLogOn to set
	 */
	public static void setLogOn(boolean aLogOn) {
		logOn = aLogOn;
	}

	/**
	 * Checks is external sounds.
	 *
	 * @return true, if external sounds 
	 */
	public static boolean isExternalSounds() {
		return externalSounds;
	}

	/**
	 * Sets the external sounds.
	 *
	 * @param aExternalSounds to set 
	 */
	public static void setExternalSounds(boolean aExternalSounds) {
		externalSounds = aExternalSounds;
	}

	/**
	 * Gets the V0 precision.
	 * 
	 * @return V0prec 
	 */
	public static float getV0prec() {
		return V0prec;
	}

	/**
	 * Sets the V0 precision.
	 * 
	 * @param aV0prec to set 
	 */
	public static void setV0prec(float aV0prec) {
		V0prec = aV0prec;
	}

	/**
	 * Gets the VC  precision. 
	 *
	 * @return Vcprec
	 */
	public static float getVcprec() {
		return Vcprec;
	}

	/**
	 * Sets the Vc precision.
	 *
	 * @param aVcprec to set
	 */
	public static void setVcprec(float aVcprec) {
		Vcprec = aVcprec;
	}

	/**
	 * Gets the coasting sound ranges.
	 *
	 * @return coasting data
	 */
	public static CoastingSoundRange getCoastingData() {
		return coastingSoundRange;
	}

	/**
	 * Sets the coasting data.
	 *
	 * @param aCoastingData to set
	 */
	public static void setCoastingData(CoastingSoundRange aCoastingData) {
		coastingSoundRange = aCoastingData;
	}

	/**
	 * Gets the cadence condition.
	 *
	 * @return the cadence condition
	 */
	public static RangedValue getCadenceCondition() {
		return cadenceSoundRange;
	}

	/**
	 * Sets the cadence condition ranges.
	 *
	 * @param aCadenceCondition to set
	 */
	public static void setCadenceCondition(CadenceSoundRange aCadenceCondition) {
		cadenceSoundRange = aCadenceCondition;
	}

	/**
	 * Gets the voltage request time.
	 *
	 * @return the voltageRequestTime 
	 */
	public static int getVoltageRequestTime() {
		return voltageRequestTime;
	}

	/**
	 * Sets the voltage request time
	 *
	 * @param aVoltageRequestTime the time to set 
	 */
	public static void setVoltageRequestTime(int aVoltageRequestTime) {
		voltageRequestTime = aVoltageRequestTime;
	}

	/**
	 * Gets the battery capacity.
	 *
	 * @return batteryCapacity
	 */
	public static int getBatteryCapacity() {
		return batteryCapacity;
	}

	/**
	 * Sets the battery capacity.
	 *
	 * @param aBatteryCapacity to set
	 */
	public static void setBatteryCapacity(int aBatteryCapacity) {
		batteryCapacity = aBatteryCapacity;
	}

	/**
	 * Gets the consumption rate.
	 *
	 * @return consumption rate
	 */
	public static int getConsumptionRate() {
		return consumptionRate;
	}

	/**
	 * Sets the consumption rate.
	 *
	 * @param aConsumptionRate to set
	 */
	public static void setConsumptionRate(int aConsumptionRate) {
		consumptionRate = aConsumptionRate;
	}

	/**
	 * Gets the device low battery voltage.
	 *
	 * @return lowBatteryVoltage in millivolts 
	 */
	public static int getLowBatteryVoltage() {
		return lowBatteryVoltage;
	}

	/**
	 * Sets the device low battery voltage.
	 *
	 * @param aLowBatteryVoltage in millivolts 
	 */
	public static void setLowBatteryVoltage(int aLowBatteryVoltage) {
		lowBatteryVoltage = aLowBatteryVoltage;
	}

	/**
	 * Checks if the user was already asked about the data folder.
	 *
	 * @return true, if data folder is already asked 
	 */
	public static boolean isDataFolderAsked() {
		return dataFolderAsked;
	}

	/**
	 * Sets (informs) that user is already asked about data folder.
	 *
	 * @param aDataFolderAsked information for application about data folder
	 */
	public static void setDataFolderAsked(boolean aDataFolderAsked) {
		dataFolderAsked = aDataFolderAsked;
	}

	private static String firmwareVersion = "N/A"; // Firmware version
	private static String magneticTableFile; // Magnetic table
	private static HardwareProfile hardwareProfile; // Hardware profile

	public static int getAccelerometerRate() {
		return accelerometerRate;
	}

	public static void setAccelerometerRate(int accelerometerRate) {
		ApplConfig.accelerometerRate = accelerometerRate;
	}

	/**
	 * @return Hardware profile
	 */
	public static HardwareProfile getHardwareProfile() {
		return hardwareProfile;
	}

	public static void setHardwareProfile(String profile) {
		ApplConfig.hardwareProfile = new HardwareProfile(profile);
	}

	/**
	 * Getting the speed source
	 */
	public static byte getSpeedSource() {
		return getDataSourceProfile().getSpeedSource();
	}

	/**
	 * Setting the speed source
	 */
	public static boolean setSpeedSource(byte aSpeedSource) {
		return getDataSourceProfile().setSpeedSource(aSpeedSource);
	}

	/**
	 * Getting the tracking state
	 */
	public static boolean isTracking() {
		return tracking;
	}

	/**
	 * Setting the tracking state
	 */
	public static void setTracking(boolean aTracking) {
		tracking = aTracking;
	}

	/**
	 * Setting sensor name
	 */
	public static void setSensorName(String sensorName) {
		ApplConfig.sensorName = sensorName;
	}

	/**
	 * Geting sensor name.
	 *
	 * @return sensor name string
	 */
	public static String getSensorName() {
		return sensorName;
	}

	/**
	 * Sets sensor address.
	 *
	 * @param sensorAddress sensor address
	 */
	public static void setSensorAddress(String sensorAddress) {
		ApplConfig.sensorAddress = sensorAddress;
	}

	/**
	 * Gets sensor address.
	 *
	 * @return sensor address string
	 */
	public static String getSensorAddress() {
		return sensorAddress;
	}

	/**
	 * Setting the accelerometer source
	 */
	public static void setAccelerometerSource(byte accelerometerSource) {
		dataSourceProfile.setAccelerometerSource(accelerometerSource);

		// Setup the projection plane accordingly
		if (accelerometerSource == DataSourceProfile.ACCELEROMETER_SOURCE_PHONE) {
			Level.PROJECTION_PLANE_NORMAL = 0;
			Level.GRADE_INVERTED = true;
		} else if (accelerometerSource == DataSourceProfile.ACCELEROMETER_SOURCE_SENSOR) {
			Level.PROJECTION_PLANE_NORMAL = 2;
			Level.GRADE_INVERTED = false;
		}
	}

	/**
	 * Geting the accelerometer source
	 */
	public static byte getAccelerometerSource() {
		return dataSourceProfile.getAccelerometerSource();
	}

	/**
	 * Setting the data source profile
	 */
	public static void setDataSourceProfile(DataSourceProfile dataSourceProfile) {
		ApplConfig.dataSourceProfile = dataSourceProfile;
	}

	/**
	 * Geting the data source profile
	 */
	public static DataSourceProfile getDataSourceProfile() {
		return dataSourceProfile;
	}

	/**
	 * Setting the hrm Name
	 */
	public static void setHrmName(String hrmName) {
		ApplConfig.hrmName = hrmName;
	}

	/**
	 * Geting the hrm name
	 */
	public static String getHrmName() {
		return hrmName;
	}

	/**
	 * Setting the hrm address
	 */
	public static void setHrmAddress(String hrmAddress) {
		ApplConfig.hrmAddress = hrmAddress;
	}

	/**
	 * Geting the hrm address
	 */
	public static String getHrmAddress() {
		return hrmAddress;
	}

	/**
	 * Setting the screen rate
	 */
	private static int screenRate = 300;

	public static void setScreenRate(int screenRate) {
		ApplConfig.screenRate = screenRate;
	}

	/**
	 * Getting the screen rate
	 */
	public static int getScreenRate() {
		return screenRate;
	}

	public static void setUseSensorAveraging(boolean useSensorAveraging) {
		ApplConfig.useSensorAveraging = useSensorAveraging;
	}

	/**
	 * Checking for sensor's mean averaging
	 */
	public static boolean isUseSensorAveraging() {
		return useSensorAveraging;
	}

	/**
	 * Power sound range
	 */
	public static void setPowerSoundRange(PowerSoundRange powerSoundRange) {
		ApplConfig.powerSoundRange = powerSoundRange;
	}

	public static PowerSoundRange getPowerSoundRange() {
		return powerSoundRange;
	}

	public static void setHeartRateSoundRange(
			HeartRateSoundRange heartRateSoundRange) {
		ApplConfig.heartRateSoundRange = heartRateSoundRange;
	}

	public static HeartRateSoundRange getHeartRateSoundRange() {
		return heartRateSoundRange;
	}

	/**
	 * The repeat interval of heart rate sounds
	 */
	public static void setRepeatHeartRate(int repeatHeartRate) {
		ApplConfig.repeatHeartRate = repeatHeartRate;
	}

	public static int getRepeatHeartRate() {
		return repeatHeartRate;
	}

	public static void setRepeatPower(int repeatPower) {
		ApplConfig.repeatPower = repeatPower;
	}

	public static int getRepeatPower() {
		return repeatPower;
	}

	/**
	 * Setting the lap mode
	 */
	public static void setLapMode(byte mode) {
		lapMode = mode;
	}

	public static void setLapMode(boolean auto) {
		lapMode = (auto ? LAP_MODE_DISTANCE : LAP_MODE_BUTTON);
	}

	/**
	 * Getting the lap mode
	 */
	public static byte getLapMode() {
		return lapMode;
	}

	/**
	 * Setting the lap distance
	 */
	public static void setLapDistance(float lapDistance) {
		ApplConfig.lapDistance = lapDistance;
	}

	/**
	 * Getting the lap distance
	 */
	public static float getLapDistance() {
		return lapDistance;
	}

	/**
	 * Setting the auto stop laps
	 */
	public static void setStopLaps(int stopLaps) {
		ApplConfig.stopLaps = stopLaps;
	}

	/**
	 * Getting the auto stop laps
	 */
	public static int getStopLaps() {
		return stopLaps;
	}

	/**
	 * Setting the track crankset
	 */
	public static void setTrackCrankset(int trackCrankset) {
		ApplConfig.trackCrankset = trackCrankset;
	}

	public static int getTrackCrankset() {
		return trackCrankset;
	}

	/**
	 * Setting the track cog
	 */
	public static void setTrackCog(int trackCog) {
		ApplConfig.trackCog = trackCog;
	}

	public static int getTrackCog() {
		return trackCog;
	}

	/**
	 * Is use for determining pedal input from gear?
	 */
	public static boolean isUseGearCadence() {
		return useGearCadence;
	}

	public static void setUseGearCadence(boolean useGearCadence) {
		ApplConfig.useGearCadence = useGearCadence;
	}

	/**
	 * @param weightUnitsKg the weightUnitsKg to set
	 */
	public static void setWeightUnitsKg(boolean weightUnitsKg) {
		ApplConfig.weightUnitsKg = weightUnitsKg;
	}

	/**
	 * @return true if weight units are kg
	 */
	public static boolean isWeightUnitsKg() {
		return weightUnitsKg;
	}

	/**
	 * @return the vStart
	 */
	public static float getVStart() {
		return VStart;
	}

	/**
	 * @param vStart
	 *            the vStart to set
	 */
	public static void setVStart(float vStart) {
		VStart = vStart;
	}

	/**
	 * Advanced averaging
	 */
	public static boolean isAdvancedAveraging() {
		return advancedAveraging;
	}

	public static void setAdvancedAveraging(boolean advancedAveraging) {
		ApplConfig.advancedAveraging = advancedAveraging;
	}

	public static byte getEarthFieldCorrectionRate() {
		return earthFieldCorrectionRate;
	}

	public static void setEarthFieldCorrectionRate(byte earthFieldCorrectionRate) {
		ApplConfig.earthFieldCorrectionRate = earthFieldCorrectionRate;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		ApplConfig.appVersion = appVersion;
	}

	/**
	 * GPS support
	 */
	public static boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public static void setGpsEnabled(boolean gpsEnabled) {
		ApplConfig.gpsEnabled = gpsEnabled;
	}

	/**
	 * Accelerometer smooth length
	 */
	public static int getAccelerometerSmoothLength() {
		return accelerometerSmoothLength;
	}

	public static void setAccelerometerSmoothLength(int accelerometerSmoothLength) {
		ApplConfig.accelerometerSmoothLength = accelerometerSmoothLength;
	}

	/**
	 * Enable/Disable grade calculation
	 */
	public static boolean isEnableGrade() {
		return enableGrade;
	}

	public static void setEnableGrade(boolean enableGrade) {
		ApplConfig.enableGrade = enableGrade;
	}

	/**
	 * @return the magneticTableFile
	 */
	public static String getMagneticTableFile() {
		return magneticTableFile;
	}

	/**
	 * @param magneticTableFile
	 *            the magneticTableFile to set
	 */
	public static void setMagneticTableFile(String magneticTableFile) {
		ApplConfig.magneticTableFile = magneticTableFile;
	}

	/**
	 * @return the firmwareVersion
	 */
	public static String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @param firmwareVersion
	 *            the firmwareVersion to set
	 */
	public static void setFirmwareVersion(String firmwareVersion) {
		ApplConfig.firmwareVersion = firmwareVersion;
	}

	/**
	 * Pause mode
	 */
	public static boolean isPauseMode() {
		return pauseMode;
	}

	public static void setPauseMode(boolean pauseMode) {
		ApplConfig.pauseMode = pauseMode;
	}

	public static float getPauseSpeed() {
		return pauseSpeed;
	}

	public static void setPauseSpeed(float pauseSpeed) {
		ApplConfig.pauseSpeed = pauseSpeed;
	}

	public static boolean isUseCrankSensor() {
		return useCrankSensor;
	}

	public static void setUseCrankSensor(boolean useCrankSensor) {
		ApplConfig.useCrankSensor = useCrankSensor;
	}

	/**
	 * Geting the hub sensor data rate
	 */
	public static byte getHubSensorRate() {
		return hubSensorRate;
	}

	/**
	 * Setting the hub sensor data rate
	 */
	public static void setHubSensorRate(byte hubSensorRate) {
		ApplConfig.hubSensorRate = hubSensorRate;
	}

	/**
	 * Geting the crank sensor data rate
	 */
	public static byte getCrankSensorRate() {
		return crankSensorRate;
	}

	/**
	 * Setting the crank sensor data rate
	 */
	public static void setCrankSensorRate(byte crankSensorRate) {
		ApplConfig.crankSensorRate = crankSensorRate;
	}

	/**
	 * General sensor properties
	 */
	public static final SensorProperties sensorProperties = new SensorProperties();

	static public final class FormattedDistance {
		public static final byte MOD_M = 0;
		public static final byte MOD_KM = 1;
		public static final byte MOD_FT = 2;
		public static final byte MOD_MI = 4;
		private final String distance;
		private final byte modifier;

		public FormattedDistance(String dist, byte mod) {
			distance = dist;
			modifier = mod;
		}

		public String getDistance() {
			return distance;
		}

		public byte getModifier() {
			return modifier;
		}

		@Override
		public String toString() {
			String mod;
			switch (modifier) {
			case MOD_M:
				mod = " m";
				break;
			case MOD_KM:
				mod = " km";
				break;
			case MOD_FT:
				mod = " ft";
				break;
			default:
				mod = " mi";
				break;
			}
			return distance + mod;
		}
	}

	final static public FormattedDistance formatDistance(float d,
			boolean generalize) {
		FormattedDistance distance;
		if (getMeasuringUnit() == MEASURING_UNIT_METRIC) {
			if (d < 1000 || !generalize) {
				distance = new FormattedDistance(formatFloat(d, 2, true),
						FormattedDistance.MOD_M);
			} else {
				distance = new FormattedDistance(formatFloat(d * 0.001f, 3,
						true), FormattedDistance.MOD_KM);
			}
		} else {
			float miles = d * KM_IN_MILE / 1000;
			if (miles < 1 || !generalize) {
				distance = new FormattedDistance(formatFloat(miles * FT_IN_MILE, 2,
						true), FormattedDistance.MOD_FT);
			} else {
				distance = new FormattedDistance(formatFloat(miles, 3, true),
						FormattedDistance.MOD_MI);
			}
		}
		return distance;
	}

	final static public FormattedDistance formatDistanceToKmMi(float d) {
		FormattedDistance distance;
		if (getMeasuringUnit() == MEASURING_UNIT_METRIC) {
			String s = formatFloat(d * 0.001f, 3, true);
			distance = new FormattedDistance(s, FormattedDistance.MOD_KM);
		} else {
			float miles = d * KM_IN_MILE / 1000;
			String s = formatFloat(miles, 3, true);
			distance = new FormattedDistance(s, FormattedDistance.MOD_MI);
		}
		return distance;
	}

	final static public String formatOdometer(float d) {
		String s;
		if (getMeasuringUnit() == MEASURING_UNIT_METRIC) {
			if (d >= 1000000) {
				s = formatFloat(d * 0.001f, 0, false);
			} else {
				s = formatFloat(d * 0.001f);
			}
		} else {
			float miles = d * KM_IN_MILE / 1000;
			if (miles >= 1000) {
				s = formatFloat(miles, 0, false);
			} else {
				s = formatFloat(miles);
			}
		}
		return s;
	}

	public final static String formatSpeed(float v) {
		return (getMeasuringUnit() == MEASURING_UNIT_METRIC) ? formatFloat(v)
				: formatFloat(kmToUserUnit(v));
	}

	/**
	 * Gets battery status in percents.
	 *
	 * @return the battery status 
	 */
	public static int getBatteryStatus() {
		int bs = (((Protocol.getVoltage()
				- ApplConfig.BATTERY_CUTOFF_VOLTAGE) * 100) / (ApplConfig.BATTERY_FULL_CHARGE_VOLTAGE - ApplConfig.BATTERY_CUTOFF_VOLTAGE));
		if (bs > 100) {
			bs = 100;
		}
		return bs;
	}

	/**
	 * Gives formatted battery status in percents, or "N/A" when no voltage
	 * is known.
	 */
	public static String formattedBatteryStatus() {
		String s;
		if (Protocol.getVoltage() <= 0)
			s = "N/A";
		else {
			int bs = getBatteryStatus();
			if (bs < 0)
				bs = 0;
			s = bs + "%";
		}
		return s;
	}

	/**
	 * Gives estimated battery life in minutes, based on battery status,
	 * battery capacity and consumption rate.
	 */
	public static int getEstBatteryLifetime() {
		return (getBatteryStatus() * 60 * batteryCapacity) / (100 * consumptionRate);
	}

	/**
	 * Converts estimated battery lifetime to hrs:min
	 */
	public static String getFormattedEstBatteryLifetime() {
		String s;
		int t = getEstBatteryLifetime() * 60000;

		if (t <= 0) {
			s = "0";
		} else {
			Date date = new Date(t);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(date);
			String hours = String.valueOf(t / 3600000);
			if (hours.length() < 2)
				hours = "0" + hours;
			String minutes = String.valueOf(cal.get(Calendar.MINUTE));
			if (minutes.length() < 2)
				minutes = "0" + minutes;
			s = hours + ":" + minutes;
		}
		return s;
	}

	/**
	 * Sets the low battery time and derives the low battery voltage from it.
	 */
	public static void setLowBatteryTime(int t) {
		lowBatteryTime = t;
		setLowBatteryVoltage(t * (BATTERY_FULL_CHARGE_VOLTAGE - BATTERY_CUTOFF_VOLTAGE) * consumptionRate
				/ (batteryCapacity * 60) + BATTERY_CUTOFF_VOLTAGE);
	}

	/**
	 * @return the lowBatteryTime
	 */
	public static int getLowBatteryTime() {
		return lowBatteryTime;
	}

	public static boolean checkLicense() {
		if (!LICENCE_VALID)
			;

		return true;
	}
	
	/**
	 * Checks license key
	 *
	 * @param address the device address
	 * @param key the license key
	 * @return true, if successful
	 */
	public static boolean checkLicenseKey(String address, String key) {
		boolean result = false;
		if ((address != null) && (key != null)) {			
			String addressPure = purifyAddress(address);
			String generatedKey = computeHashFromAddressString(addressPure);
			String generatedKeyAdderss0Skipped = computeHashFromAddress0SkipString(addressPure);
			if (DEBUG) {
				System.out.println("checkLicenseKey(" + address + ")");
			}
			result = (generatedKey.equalsIgnoreCase(key)
					|| generatedKeyAdderss0Skipped.equalsIgnoreCase(key));
		}
		return result;
	}

	/**
	 * Calculates the hash of the address.
	 *
	 * @param address the address
	 * @return the hash as a string
	 */
	private static String computeHashFromAddressString(String address) {
		int hash = 5381;

		for (int i = 0; i < address.length(); i++) {
			hash = hash * 31 + address.charAt(i);
		}
		if (hash < 0) {
			hash = -hash;
		}
		
		return Integer.toString(hash);
	}
	
	public static String purifyAddress(String address) {
		String[] arr = address.split(":");
		StringBuilder addresStr = new StringBuilder();
		for (String str :arr){
			addresStr.append(str);
		}
		return addresStr.toString();
	}

	/**
	 * Calculates the hash of a 12 character address after removing zeros at
	 * even positions; returns "-" for other lengths.
	 */
	private static String computeHashFromAddress0SkipString(String address) {
		String s;
		if (address.length() != 12) {
			s = "-";
		} else {
			StringBuilder address0Skip = new StringBuilder(address);
			int deleted = 0;
			for (int i = 0; i < 12; i = i + 2) {
				if (address0Skip.charAt(i - deleted) == '0') {
					address0Skip.deleteCharAt(i - deleted);
					deleted = deleted + 1;
				}
			}
			s = computeHashFromAddressString(address0Skip.toString());
		}
		return s;
	}

}
