package somo.phone.accelerometer;

import com.veldetor.util.Util;

import java.util.Arrays;

import somo.common.ApplConfig;
import somo.common.DataSourceProfile;
import somo.common.Protocol;

/**
 * Methods for calculation of rider's power and grade from accelerometer data and calibration information.
 *
 */
public class PowerCalculator {

	public static final float g = 9.81f;
	/**
	 * Acceleration processing and other methods model: not used, accelerometer only(?), power assessment based on accelerometer data, cadence
	 * sensor
	 * 
	 * @see ACC_MODE_CADENCE
	 */
	public static final byte ACC_MODE_OFF = 0;
	/**
	 * Acceleration processing and other methods model: used, accelerometer only, power assessment based on SRM-like model.
	 * 
	 * @see ACC_MODE_CADENCE
	 */
	public static final byte ACC_MODE_POWER = 1;
	/**
	 * Acceleration processing and other methods model: not used, accelerometer only(?), power assessment based on cadence sensor value
	 * 
	 * @see ACC_MODE_POWER
	 */
	public static final byte ACC_MODE_CADENCE = 2;
	/**
	 * Resistance fitting mode, when simple equation <code>A*v^2+B*v+C</code> is used.
	 */
	public final static int FR_FITTING_MODE_SIMPLE = 0;
	public final static int FR_FITTING_MODE_LINEAR = 1;
	/**
	 * Resistance fitting mode, when spline approximation is used
	 */
	public final static int FR_FITTING_MODE_SPLINE = 2;
	/**
	 * Constant that determines whether power averaging is SRM-like or just numeric average. Used in
	 * {@link PowerCalculator#getPower()} method for relatively stable (SRM-like) power estimation. 
	 */
	public static boolean POWER_AVERAGING_SRM_LIKE = false;
	public static final float POWER_AVERAGING_THRESHOLD = 5f;
	/**
	 * Value of current power estimation for {@link PowerCalculator#getPower()} method, which returns the value of relatively stable (SRM-like) 
	 * power estimation. 
	 */
	private static float currentStaticPower;
	private static float previousStaticPower;

	public static final boolean DEBUG = ApplConfig.DEBUG;

	/**
	 * Trainer mode: sensor acceleration is not taken into account for grade calculation.
	 */
	private static boolean trainerMode = false;
	/**
	 * If true and isTrainerMode is true, grade is constantly ZERO while speed is above V0 or cadence is present.
	 */
	private static boolean GRADE_VIBRATION_FIX = false;
	public static float accelerationImpact = 1;
	/**
	 * Selector, fitting mode parameter, which is used to fit data of measured resistances. 
	 * Valid values: {@link #FR_FITTING_MODE_SIMPLE}, FR_FITTING_MODE_LINEAR
	 */
	private static int resistanceFittingMode = FR_FITTING_MODE_SIMPLE;
	/**
	 * Switcher. If true, then app uses preset, measured and calculated Fr(v) function coefficient if they exist.
	 */
	private static boolean usePresets = false;
	private static boolean includeGradeInPower = false;
	/**
	 * Object for calculation of deceleration curve, the missing part of de-acceleration that is not supplied by accelerometer data
	 * (e.g. rotation resistance, wind, etc.)
	 */
	public static final DecelerationCurve DECELERATION = new DecelerationCurve();

	/**
	 * Default rider and bicycle masses in kg. ma, Fg and Fr all use their sum.
	 */
	private static float Mc = 70;
	private static float Mv = 9;
	private static byte accelerometerMode = ACC_MODE_POWER;
	private static int gradeDelay = 4000;
	private static double gradeInputFactor = 1;
	private static double gradeSensorFactor = 1;
	/**
	 * Cut-off threshold for sin() function.
	 */
	private static float gradeCutoff = 0.01f;
	/**
	 * Period of power averaging, in milliseconds.
	 * Value must be greater than zero.
	 */
	private static int powerAvgInterval = 10000;
	/**
	 * Number of stored power values, i.e. average points. Value is calculated from {@link powerAvgInterval},
	 * and then used as array size in {@link aPow}.
	 * Value must be greater than zero.
	 */
	private static int powerAvgPoints = 33;
	/**
	 * Period of grade averaging, in milliseconds. Value must be greater than zero.
	 */
	private static int gradeAvgInterval = 10000;
	/**
	 * Number of stored grade values, i.e. number of average points. Value is calculated from {@link gradeAvgInterval},
	 * and then used as array size in {@link aSin}.
	 * Value must be greater than zero.
	 */
	private static int gradeAvgPoints = 33;
	/**
	 * Holds current grade (sin() function) values.
	 */
	private static double[] aSin = new double[gradeAvgPoints];
	/**
	 * Holds current power values.
	 */
	private static double[] aPow = new double[powerAvgPoints];
	/**
	 * Index of the most recently written slot in the circular buffers aPow and aSin.
	 */
	private static int powerSlider = 0, gradeSlider = 0;
	private static boolean log = true;
	private static double prevSinQ = 0;
	private static double prevPower = 0;
	/**
	 * Set by update and cleared by isUpdated.
	 */
	private static boolean updated = false;


	/**
	 * Reallocates only when a buffer size no longer matches its point count, raising counts below
	 * 1 to 1 first. New arrays are zero-filled and both sliders restart at 0.
	 */
	public static void resetAverageArrays() {
		if ( aSin.length != gradeAvgPoints || aPow.length != powerAvgPoints ) {
			if ( gradeAvgPoints < 1 ) gradeAvgPoints = 1;
			if ( powerAvgPoints < 1 ) powerAvgPoints = 1;
			aSin = new double[ gradeAvgPoints > 0 ? gradeAvgPoints : 1];
			aPow = new double[ powerAvgPoints > 0 ? powerAvgPoints : 1];
			powerSlider = 0;
			gradeSlider = 0;
		}
	}


	public static void update() {

		final float v = Protocol.getAveragedSpeed() / 3.6f; // currently, average speed (compensation, smoothening)
		// Power in watts is force times speed. For example, 79 kg at 10 m/s with no acceleration
		// or grade gives Fr = 79 * 0.255 = 20.1 N and P of about 201 W under the simple curve.
		double P = (ma() + Fg() + Fr(v)) * v;
		if (DEBUG)
			System.out.println("PowerCalculator.update(): P =" + P + " ma=" + ma() + " Fg=" + Fg() + " Fr=" + Fr(v));

		// The slider advances before the write, so after update it names the newest slot, which
		// getInstantPower reads.
		powerSlider++;
		if ( powerSlider >= aPow.length ) {
			powerSlider = 0;
			// Once per full wrap, the buffer mean is published only if it moves more than 5 W from
			// the last published value or lies within 5 W of zero. With 200 published, a new mean
			// of 203 keeps 200 and 206 replaces it. The mean is taken before the new P is written.
			if ( POWER_AVERAGING_SRM_LIKE ) {
				final float p = (float) Util.avg(aPow); 
				if ( Math.abs( p - previousStaticPower ) > POWER_AVERAGING_THRESHOLD || Math.abs( p ) < POWER_AVERAGING_THRESHOLD ) {
					currentStaticPower = p;
					previousStaticPower = p;
				}
			}
		}
		gradeSlider++;
		// The grade buffer wraps on its own length, which may differ from the power buffer's.
		if ( gradeSlider >= aSin.length ) gradeSlider = 0;
		aSin[gradeSlider] = Level.getSinQ();
		aPow[powerSlider] = P;
		updated = true;
	}

	/**
	 * Read-and-clear: returns true at most once per update call.
	 */
	public static boolean isUpdated() {
		boolean result = false;
		if ( updated ) {
			updated = false;
			result = true;
		}
		return result;
	}

	public static float getPower() {
		return POWER_AVERAGING_SRM_LIKE ? currentStaticPower : getAveragedPower();
	}


	public static float getAveragedPower() {
		final float P;
		// Returns 0 while Protocol.isVinfsmall() holds, whatever the buffer contains.
		if ( Protocol.isVinfsmall() ) {
			P = 0.f;
		} else {
			P = (float) Util.avg(aPow);
		}
		return P;
	}

	public static double getSin(boolean cut) {
		// Mean over the whole buffer, so slots not yet written since a reallocation hold 0 and
		// pull it toward zero.
		final double result = Util.avg(aSin);
		if (DEBUG)
			System.out.println("acc-lev1: \t+" + result + " \t" + Arrays.toString(aSin));
		// With cut, a sine below the cut-off counts as level.
		return cut && Math.abs(result) < gradeCutoff ? 0 : result;
	}

	/**
	 * 
	 * @return Last calculated grade value, sin(Q).
	 */
	public static double getInstantSin() {
		return aSin[gradeSlider];
	}

	public static double getInstantPower() {
		return aPow[powerSlider];
	}


	public static float getGrade() {
		float result;
		// NaN before calibration. 0 in trainer mode with GRADE_VIBRATION_FIX while above V0 or
		// while cadence is present.
		if (!Level.isCalibrated())
			result = Float.NaN;
		else if (GRADE_VIBRATION_FIX && isTrainerMode() && (Protocol.getAveragedSpeed() > ApplConfig.getV0() || Protocol.CadenceStats.getCurrentCadence() > 0))
			result = 0;
		else {
			final double p;
			final double sin = getSin(false);
			// Converts sine to percent grade, 100 * tan, rounded half up, so sin 0.05 gives 5.
			// Beyond |sin| 0.9 it returns ±100.
			if ((sin > 0.9) || (sin < -0.9)) {
				p = sin > 0 ? 100 : -100;
			} else {
				p = Math.floor(100 * sin / Math.sqrt(1 - sin * sin) + 0.5);
			}
			result = (float) (p);
		}
		return result;
	}

	/**
	 * Inertial force from averaged acceleration, N.
	 */
	public static double ma() {
		// Averaged acceleration is in km/h per second, so dividing by 3.6 gives m/s^2. For
		// example, 79 kg at 3.6 km/h per second gives 79 N.
		return accelerationImpact * (getMc() + getMv()) * Protocol.getAveragedAcceleration() / 3.6;
	}

	/**
	 * Gravity force component along the road, N. Zero when accelerometer is off, grade is not included in power, or the
	 * result is NaN.
	 */
	public static double Fg() {
		final double fg;
		if ( PowerCalculator.getAccelerometerMode() != PowerCalculator.ACC_MODE_OFF && isIncludeGradeInPower() ) {
			// Uses the averaged sine from aSin. A NaN result is reported as 0.
			fg = gradeInputFactor * (getMc() + getMv()) * g * getSin(true);
			if (Double.isNaN(fg))
				return 0;
		} else {
			fg = 0;
		}
		return fg;
	}

	/**
	 * 
	 * @param speed
	 *            current speed in m/s
	 * @return Force of rolling resistance, N. Positive result means speed is slowed down by resistance.
	 */
	public static double Fr(float speed) {
		// Total mass times the resistance deceleration taken from the curve.
		return (getMc() + getMv()) * DECELERATION.getAr(speed);
	}


	public static byte getAccelerometerMode() {
		return accelerometerMode;
	}

	public static void setAccelerometerMode(byte aAccelerometer) {
		accelerometerMode = aAccelerometer;
	}

	public static boolean isTrainerMode() {
		return trainerMode;
	}

	public static void setTrainerMode(boolean aMode) {
		trainerMode = aMode;
	}

	/**
	 * 
	 * @return Mass of rider, kg.
	 */
	public static float getMc() {
		return Mc;
	}

	/**
	 * 
	 * @param aMc
	 *            Mass of rider, kg.
	 */
	public static void setMc(float aMc) {
		Mc = aMc;
	}

	/**
	 * 
	 * @return Mass of bicycle, kg.
	 */
	public static float getMv() {
		return Mv;
	}

	/**
	 * 
	 * @param aMv
	 *            Mass of bicycle, kg.
	 */
	public static void setMv(float aMv) {
		Mv = aMv;
	}

	public static int getGradeDelay() {
		return gradeDelay;
	}

	public static void setGradeDelay(int aGradeDelay) {
		gradeDelay = aGradeDelay;
	}

	public static double getGradeInputFactor() {
		return gradeInputFactor;
	}

	public static void setGradeInputFactor(double aGradeFactor) {
		gradeInputFactor = aGradeFactor;
	}

	public static double getGradeSensorFactor() {
		return gradeSensorFactor;
	}

	public static void setGradeSensorFactor(double aGradeSensorFactor) {
		gradeSensorFactor = aGradeSensorFactor;
	}

	public static boolean isLog() {
		return log;
	}

	public static void setLog(boolean aLog) {
		log = aLog;
	}

	/**
	 * Cutoff threshold for grade.
	 * @return gradeCutoff
	 */
	public static float getGradeCutoff() {
		return gradeCutoff;
	}

	/**
	 * Sets cutoff threshold for sin(Q).
	 * 
	 * @param aGradeCutoff
	 * @see gradeCutoff
	 */
	public static void setGradeCutoff(float aGradeCutoff) {
		gradeCutoff = aGradeCutoff;
		// Also reallocates aSin when its size differs from gradeAvgPoints, discarding stored
		// grades. gradeSlider is left as is.
		if ( aSin.length != gradeAvgPoints ) 
			aSin = new double[ gradeAvgPoints > 0 ? gradeAvgPoints : 1];
	}

	/**
	 * Returns number of points for power averaging, which is equal to the size {@link PowerCalculator#aPow} array.
	 */
	public static int getPowerAvgPoints() {
		return powerAvgPoints;
	}

	/**
	 * Specifies number of points for power averaging.
	 */
	public static void setPowerAvgPoints(int aPowerAvgPoints) {
		// The count is stored as given, but the array gets at least one slot, and the slider
		// restarts at 0.
		powerAvgPoints = aPowerAvgPoints;
		if ( aPow.length != powerAvgPoints ) 
			aPow = new double[ powerAvgPoints > 0 ? powerAvgPoints : 1];
		powerSlider = 0;
	}

	/**
	 * Returns number of points for grade, or sinus, value averaging, which is equal to the size {@link PowerCalculator#aSin} array.
	 */
	public static int getGradeAvgPoints() {
		return gradeAvgPoints;
	}

	public static void setGradeAvgPoints(int aGradeAvgPoints) {
		gradeAvgPoints = aGradeAvgPoints;
		if (aSin.length != gradeAvgPoints) 
			 aSin = new double[gradeAvgPoints > 0 ? gradeAvgPoints : 1]; 
		gradeSlider = 0;
	}

	public static boolean isIncludeGradeInPower() {
		return includeGradeInPower;
	}

	public static void setIncludeGradeInPower(boolean aIncludeGradeInPower) {
		includeGradeInPower = aIncludeGradeInPower;
	}

	/**
	 * This method handles application level actions: in power mode, refreshes accelerometer data, updates power values
	 * and the current grade.
	 */
	public static void onApplicationUpdate() {
		// Power is recomputed only in ACC_MODE_POWER and only when handleRefresh reports new data.
		if ( PowerCalculator.getAccelerometerMode() == PowerCalculator.ACC_MODE_POWER ) {
			if ( AccelerometerReader.handleRefresh() ) PowerCalculator.update();
			if ( ApplConfig.getSpeedSource() != DataSourceProfile.SPEED_SOURCE_SENSOR || !Protocol.isStarted() )
				Protocol.PowerStats.updateCurrentGrade(PowerCalculator.getGrade());
		}
	}

	/**
	 * Getter for the speed-resistance fitting mode parameter.
	 */
	public static int getResistanceFittingMode() {
		return resistanceFittingMode;
	}

	/**
	 * Switch speed-resistance equation fitting mode. Valid values: {@link #FR_FITTING_MODE_SIMPLE}, 
	 * FR_FITTING_MODE_LINEAR
	 * @param resistanceFittingMode
	 */
	public static void setResistanceFittingMode(int resistanceFittingMode) {
		PowerCalculator.resistanceFittingMode = resistanceFittingMode;
	}

	public static boolean isUsePresets() {
		return usePresets;
	}

	public static void setUsePresets(boolean usePresets) {
		PowerCalculator.usePresets = usePresets;
	}

	public static int getPowerAvgInterval() {
		return powerAvgInterval;
	}

	/**
	 * Sets {@link powerAvgInterval } and converts it to number of average points via calculation.
	 * If calculated value less than 1, is set to 1.
	 * @param powerAvgInterval
	 */
	public static void setPowerAvgInterval(int powerAvgInterval) {
		PowerCalculator.powerAvgInterval = powerAvgInterval;
		// Integer division, floored and raised to at least 1. An update delay of 300 ms turns
		// 10000 ms into 33 points, and an update delay of 0 throws ArithmeticException.
		int avgPts = powerAvgInterval/ApplConfig.getUpdateDelay();
		if ( avgPts < 1 ) avgPts = 1;
		if ( DEBUG ) System.out.println("PowerCalculator.setPowerAvgInterval(" + powerAvgInterval + "): pts. was:" 
				+ getPowerAvgPoints() + " now: " + avgPts);
		setPowerAvgPoints(avgPts);
	}

	public static int getGradeAvgInterval() {
		return gradeAvgInterval;
	}

	public static void setGradeAvgInterval(int gradeAvgInterval) {
		PowerCalculator.gradeAvgInterval = gradeAvgInterval;
		// Same conversion as for power, applied to the grade buffer.
		int avgPts = gradeAvgInterval/ApplConfig.getUpdateDelay();
		if ( avgPts < 1 ) avgPts = 1;
		if ( DEBUG ) System.out.println("PowerCalculator.setGradeAvgInterval(" + gradeAvgInterval + "): pts. was:" 
				+ getGradeAvgPoints() + " now: " + avgPts);
		setGradeAvgPoints(avgPts);
	}

}
