/*
 * Keeps a reference ("zero") accelerometer reading and a current reading as static state, both
 * reordered into the same axis frame, and turns the pair into the sine of the road slope.
 * setZeroLevel or restoreZeroLevelValue stores the reference and sets the calibrated flag;
 * setLevel stores each new reading and recomputes the vector lengths. accelerationProjection
 * combines the two readings by the chosen formula, and getSinQ scales that result, subtracts the
 * share due to the rider's own acceleration, and clamps it to [-1, 1]. Until calibrated,
 * projections and sines are 0.
 */
package somo.phone.accelerometer;

import somo.common.ApplConfig;
import somo.common.DataSourceProfile;

public class Level {

	/**
	 * Function to project (decompose) acceleration vector to vertical unit vector of road plane (surface):
	 * <code>a_s<sub>3</sub> = sqrt(a<sub>1</sub>^2 - a'<sub>1</sub>^2)</code>
	 */
	public final static int			ACCELERATION_PROJECTION_DIFFERENCE			= 1;

	/**
	 * Function to project (decompose) acceleration vector to vertical unit vector of road plane (surface):
	 * <code>a<sub>3</sub> = (a<sub>2</sub>*a'<sub>3</sub>-a<sub>3</sub>*a'<sub>2</sub>)/g</code>, or: <code> (a<sub>3</sub> *
	 * 'x<sub>2</sub> - a<sub>2</sub>*x<sub>3</sub>) / sqrt(y<sub>1</sub>^2+y<sub>2</sub>^2)</code>. See formula (7) and (8).
	 */
	public final static int			ACCELERATION_PROJECTION_PLANE_FULL			= 2;

	/**
	 * Function assuming that (potential) <code>y</code> and <code>z1</code> components of projection equal to 0:
	 * <code>a<sub>2</sub> * g<sub>0</sub>sin(Q0) - a<sub>3</sub>g<sub>0</sub>cos(Q0)</code> Intended for slow-speed emulation with
	 * gravity only.
	 * */
	public final static int			ACCELERATION_PROJECTION_TRUE_PYTHAGOR		= 3;

	/**
	 * Function to project (decompose) acceleration vector to vertical unit vector of road plane (surface):
	 * <code>a<sub>3</sub> = (a<sub>2</sub>*a'<sub>3</sub>-a<sub>3</sub>*a'<sub>2</sub>)/g<sub>0</sub></code>, or: <code>(a<sub>3</sub> *
	 * 'x<sub>2</sub> - a<sub>2</sub>*x<sub>3</sub>)/sqrt(y<sub>1</sub>^2+y<sub>2</sub>^2)</code>. See formula (7).
	 */
	public final static int			ACCELERATION_PROJECTION_PLANE_SIMPLIFIED	= 4;

	/**
	 * Projection formula used by the no-argument getSinQ().
	 */
	public static int					accelerationProjectionType								= ACCELERATION_PROJECTION_PLANE_FULL;

	/**
	 * Static initializers read the accelerometer source once, at class load; this index picks
	 * which raw axis becomes the plane normal in convertAxes.
	 */
	public static byte	PROJECTION_PLANE_NORMAL									= ApplConfig.getAccelerometerSource() == DataSourceProfile.ACCELEROMETER_SOURCE_PHONE ? (byte) 0 : (byte) 2; // orientation
																																																										// for
																																																										// calculations
																																																										// dependent
																																																										// from
																																																										// accelerometer
																																																										// ?!
	public static boolean		GRADE_INVERTED													= ApplConfig.getAccelerometerSource() == DataSourceProfile.ACCELEROMETER_SOURCE_PHONE ? false : true; 				// true
																																																												// if
																																																												// [1]
																																																												// is
																																																												// along
																																																												// [x2]
																																																												// and
																																																												// [2]
																																																												// along
																																																												// [x3]

	public static double		ax1norm0, ax2plane0, ax3plane0;
	/**
	 * Length of vector
	 */
	public static double		g0, g0_plane;
	/**
	 * Current reading in the converted frame, written by setLevel.
	 */
	public static double		ax1norm, ax2plane, ax3plane;
	/**
	 * Length of vector
	 */
	public static double		g, g_plane;
	/**
	 * Cosine of the reference tilt, used only by the TRUE_PYTHAGOR projection.
	 */
	private static double		cosQ0;

	private static double		errorY																					= 0;

	// ---------------- Fixation -----------------------------

	private static float		driftImpact																		= 1;

	private static float		accelerationFixWeight													= 1;


	/**
	 * avgAccel is read by getSinQ, which divides it by 3.6 and by 9.81 to get a fraction of
	 * gravity.
	 */
	public static float			avgAccel																			= 0, avgSpeed = 0;

	/**
	 * Side outputs of the last getSinQ call, kept for display and debugging.
	 */
	public static double		sensorAccel = 0, accelProj = 0;

	/**
	 * Gates accelerationProjection and getSinQ, which both yield 0 while false.
	 */
	private static boolean	calibrated																		= false;

	/**
	 * Sign applied to the projection in getSinQ.
	 */
	private static boolean	gradeDirection																= false;																																// false
																																																														// means
																																																														// slope
																																																														// -
																																																														// true,
																																																														// means
																																																														// slope
																																																														// +

	public static int				startPosition																	= 0;

	public static int				endPosition																		= 0;

	public static int				currentPosition																= 0;

	public static double getErrorY() {
		return errorY;
	}

	public static void setErrorY(double aErrorY) {
		errorY = aErrorY;
	}

	public static float getDriftImpact() {
		return driftImpact;
	}

	public static void setDriftImpact(float aDriftImpact) {
		driftImpact = aDriftImpact;
	}

	public static class Value {

		public double	x;
		public double	y;
		public double	z;

		public Value() {
			// do nothing
		}

		/**
		 * Expects at least three comma-separated numbers; parses the format toString writes, so a
		 * saved zero level round-trips.
		 */
		public Value(String string) {
			final String[] values = string.split(",");
			x = Double.parseDouble(values[0]); // tx
			y = Double.parseDouble(values[1]); // ty
			z = Double.parseDouble(values[2]); // tz
		}

		public Value(double x, double y, double z) {
			super();
			this.x = x;
			this.y = y;
			this.z = z;
		}

		@Override
		public String toString() {
			return "" + x + "," + y + "," + z;
		}

		/**
		 * An all-zero value marks "no saved reference" for restoreZeroLevelValue.
		 */
		public boolean isEmpty() {
			return x == 0 && y == 0 && z == 0;
		}

		public static Value average(Value v1, Value v2) {
			return new Value((v1.x + v2.x) / 2, (v1.y + v2.y) / 2, (v1.z + v2.z) / 2);
		}

	}


	/**
	 * g_plane leaves out the normal component and is the divisor that turns a projection into a
	 * sine in getSinQ.
	 */
	public static void calc_g() {
		g = Math.sqrt(ax1norm * ax1norm + ax2plane * ax2plane + ax3plane * ax3plane); // part of 9.8
																																									// m/s/s
																																									// during
																																									// rotation
		g_plane = Math.sqrt(ax2plane * ax2plane + ax3plane * ax3plane);
	}

	public static void calc_g0() {
		g0 = Math.sqrt(ax1norm0 * ax1norm0 + ax2plane0 * ax2plane0 + ax3plane0 * ax3plane0); // part
																																							// of
																																							// 9.8
																																							// m/s/s
																																							// during
																																							// rotation
		g0_plane = Math.sqrt(ax2plane0 * ax2plane0 + ax3plane0 * ax3plane0);
	}

	/**
	 * Reads all three source slots before writing, because the reordering is done in place. With
	 * PROJECTION_PLANE_NORMAL 2 and GRADE_INVERTED true, (x, y, z) becomes (z, x, y); with 0 and
	 * false it becomes (x, z, y).
	 */
	private static void convertAxes(double[] axes) {
		final double tmp0 = axes[PROJECTION_PLANE_NORMAL];
		final double tmp1 = axes[(PROJECTION_PLANE_NORMAL + (GRADE_INVERTED ? 1 : 2)) % 3];
		final double tmp2 = axes[(PROJECTION_PLANE_NORMAL + (GRADE_INVERTED ? 2 : 1)) % 3];
		axes[0] = tmp0;
		axes[1] = tmp1;
		axes[2] = tmp2;
	}

	/**
	 * The reference length g0 is a divisor here and in the projections, so a non-zero reading is
	 * expected.
	 */
	public static void setZeroLevel(double x, double y, double z) {
		final double[] axes = new double[] { x, y, z };
		convertAxes(axes);
		ax1norm0 = axes[0];
		ax2plane0 = axes[1];
		ax3plane0 = axes[2];
		calc_g0();
		final double sinQ0 = ax2plane0 / g0;
		cosQ0 = Math.sqrt(1 - sinQ0 * sinQ0);
		calibrated = true;
	}

	public static void setLevel(double x, double y, double z) {
		final double[] axes = new double[] { x, y, z };
		convertAxes(axes);

		ax1norm = axes[0];
		ax2plane = axes[1];
		ax3plane = axes[2];

		// Recomputing g0 and cosQ0 here lets a reference loaded by restoreZeroLevelValue, which
		// sets neither, become usable after the first reading.
		calc_g0(); // this is not a mistake: real adjustment
		final double sinQ0 = ax2plane0 / g0;
		cosQ0 = Math.sqrt(1 - sinQ0 * sinQ0);
		calc_g();

		if (PowerCalculator.DEBUG)
			System.out.println("acc-levQ: \t" + (int) axes[0] + " \t" + (int) axes[1] + " \t" + (int) axes[2] + " \t" + (int) g + " \t" + (int) g0);
	}

	/**
	 * An all-zero value is ignored and leaves the calibrated flag as it was.
	 */
	public static void restoreZeroLevelValue(String value) {
		final Value value2 = new Value(value);
		if (!value2.isEmpty()) {
			ax1norm0 = value2.x;
			ax2plane0 = value2.y;
			ax3plane0 = value2.z;

			calibrated = true;
		}
	}

	public static Value getZeroLevelValue() {
		final Value result = new Value();
		result.x = ax1norm0;
		result.y = ax2plane0;
		result.z = ax3plane0;
		return result;
	}

	/**
	 * Every projection type other than 1, 2 and 3 falls through to the simplified formula.
	 */
	public static double accelerationProjection(int p_type) {
		double result = 0;

		if (calibrated) {
			if (p_type == ACCELERATION_PROJECTION_DIFFERENCE) {
				// Ratio of the squared normal-axis components; for ax3plane 3 and ax3plane0 5, p
				// is 0.36 and the result is 0.8. Values outside [-1, 1] give 0.
				final double p = ax3plane * ax3plane / ax3plane0 / ax3plane0;
				if (p > 1 || p < -1)
					result = 0;
				else
					result = Math.sqrt(1 - p);
			} else if (p_type == ACCELERATION_PROJECTION_PLANE_FULL) {
				if (PowerCalculator.DEBUG)
					System.out.println("ax2: " + ax2plane + "; ax30:" + ax3plane0 + "; ax3: " + ax3plane + "; ax20: " + ax2plane0);
				// Cross product of the in-plane parts of current and reference, over g0. Reference
				// (ax2 0, ax3 9.81) and current (1.7, 9.66) give 1.7; getSinQ then divides by
				// g_plane, about 9.81, for a sine near 0.173.
				result = (ax2plane * ax3plane0 - ax3plane * ax2plane0) / g0;
			} else if (p_type == ACCELERATION_PROJECTION_TRUE_PYTHAGOR) {
				// Since ax2plane0 equals g0 times sinQ0, this equals g0 times sin(Q - Q0), with
				// sin Q taken as ax2plane / g.
				final double s = ax2plane / g;
				result = cosQ0 * s * g0 - ax2plane0 * Math.sqrt(1 - s * s);
			} else {
				result = (ax2plane * ax3plane0 - ax3plane * ax2plane0) / g0_plane;
				if (PowerCalculator.DEBUG)
					System.out.println("Level.accelerationProjection(): simplified: " + result);
			}
		}
		return result;
	}

	public static double getPlaneAbsIdleSin() {
		return accelerationProjection(ACCELERATION_PROJECTION_PLANE_SIMPLIFIED) / g_plane;
	}

	/**
	 * Sine of the road slope, limited to [-1, 1].
	 * 
	 * @param projType
	 *          projection function type
	 * @return sin(Q), or 0 if not calibrated
	 */
	public static double getSinQ(int projType) {
		double sin = 0;

		if (!calibrated) {
			if (PowerCalculator.DEBUG)
				System.out.println("getSinQ(): calibrated: " + calibrated);
		} else {
			// Dividing by the current in-plane length makes the projection a sine.
			accelProj = accelerationProjection(projType) / g_plane;
			if (PowerCalculator.isTrainerMode()) {
				sin = 0;
			} else {
				// The rider's own acceleration tilts the sensed vector; this expresses it as a
				// fraction of g, scaled by the ratio of reference to current in-plane length.
				// Trainer mode leaves it out.
				sin = g0_plane / g_plane * ((avgAccel / 3.6) / 9.81f);
			}
			sensorAccel = sin;
			// With gradeDirection true, a projection of 0.173 and no acceleration, the sine is
			// 0.173; false flips the projection's sign before the acceleration share is
			// subtracted.
			final double tangent = ((gradeDirection ? 1 : -1) * accelProj - sensorAccel);

			if (PowerCalculator.DEBUG)
				System.out.println("getSinQ(): p_type: " + projType + "; accelProj=" + accelProj + "; sensorAccel= " + sensorAccel + "; g_plane="
						+ g_plane + "; g0=" + g0);
			sin = tangent;

			if (sin > 1)
				sin = 1;
			if (sin < -1)
				sin = -1;
		}
		return sin;
	}

	public static double getSinQ() {
		return getSinQ(accelerationProjectionType);
	}

	public static float getAccelerationFixWeight() {
		return accelerationFixWeight;
	}

	public static void setAccelerationFixWeight(float aAccelerationFixWeight) {
		accelerationFixWeight = aAccelerationFixWeight;
	}

	public static boolean getGradeDirection() {
		return gradeDirection;
	}

	public static void setGradeDirection(boolean aGradeDirection) {
		gradeDirection = aGradeDirection;
	}

	public static boolean isCalibrated() {
		return calibrated;
	}

	public static void setCalibrated(boolean aCalibrated) {
		calibrated = aCalibrated;
	}

}
