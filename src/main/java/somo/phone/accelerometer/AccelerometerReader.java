/*
 * Receives raw accelerometer samples through dataReceived and routes each one by the mode
 * PowerCalculator reports. In power mode the sample feeds a shared AccelerometerFilter, and a
 * pending level calibration can finish at the end of each window of ApplConfig smooth-length
 * samples. In any other mode the sample goes straight to Level and CadenceCalculator. Nearly all
 * state is static, so every instance shares the filter, the last x/y/z, the calibration bounds and
 * the log. A periodic handleRefresh pushes filtered values into Level and Protocol.PowerStats, and
 * once startLog succeeds, testLog writes one CSV row per sample.
 */
package somo.phone.accelerometer;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.SimpleListener;
import somo.common.file.Logger;
import somo.phone.accelerometer.filter.AccelerometerFilter;
import somo.phone.accelerometer.filter.SimpleAveragingTimeBasedFilter;

public class AccelerometerReader implements AccelerometerProxyListener {
	/**
	 * Set by calibrateLevel and cleared by cancelCalibration or calibrationComplete; while true,
	 * power-mode samples widen the maxY/minY range.
	 */
	private static boolean calibration;

	// units in refresh rate
	public static int REFRESH_NUMBER = 1;
	public static int READINGS_PERIOD = 20;

	/**
	 * Last raw sample, overwritten in every mode before any processing, so logging and
	 * calibrateLevel always see the newest values.
	 */
	public static float x = 0;
	public static float y = 0;
	public static float z = 0;

	/**
	 * Power-mode samples seen since the last window boundary; it returns to 0 at each boundary and
	 * in resetApproximation.
	 */
	private static int carr;

	public static int readCnt = 0;

	/**
	 * Wall-clock milliseconds when logging started; testLog writes t - t0, so the time column is
	 * relative to log start when t uses the same clock.
	 */
	private static long t0;

	/**
	 * The only per-instance state; start sets it, stop closes it and nulls it.
	 */
	private AccelerometerProxy mAccelerometerProxy;

	/**
	 * Shared by all instances and null until updateFilter first runs; resetApproximation,
	 * dumpLevel and setZeroLevel need it non-null.
	 */
	private static AccelerometerFilter filter;

	/**
	 * Counts handleRefresh calls since the last dump.
	 */
	public static int refreshCnt = 0;

	/**
	 * Notified once with onCommand(0) when calibration completes, then cleared.
	 */
	private static SimpleListener calibrationListener;

	/**
	 * Spread of y seen during calibration; half of it becomes Level's Y error.
	 */
	private static float maxY = 0, minY = 0;

	/**
	 * True only after startLog found a supported mode; dataReceived writes log rows only while it
	 * is set.
	 */
	private static boolean logStarted;

	/**
	 * Created lazily by the first startLog that finds a data folder, then reused by later logs.
	 */
	private static Logger log;

	/**
	 * Because the filter is static, constructing another reader replaces and resets the filter
	 * every reader shares.
	 */
	public AccelerometerReader() {
		updateFilter();
		resetApproximation();
	}

	/**
	 * Restarts the sample window and the filter's history; the filter must already exist.
	 */
	public static void resetApproximation() {
		carr = 0;
		filter.reset();
	}

	/**
	 * Swaps in a new instance from AccelerometerFilter.createInstance; from then on the old filter
	 * receives no samples.
	 */
	public static void updateFilter() {
		filter = AccelerometerFilter.createInstance();
	}

	/**
	 * Calibration spans exactly one window counted from here, and only power-mode samples count
	 * toward it. For example, with a smooth length of 20, it completes on the 20th power-mode
	 * sample after this call. The bounds start at the last raw y.
	 */
	public static void calibrateLevel(SimpleListener listener) {
		resetApproximation();
		calibrationListener = listener;
		calibration = true;
		maxY = y;
		minY = y;
	}

	/**
	 * Leaves Level untouched; the bounds are reseeded by the next calibrateLevel.
	 */
	public static void cancelCalibration() {
		calibration = false;
		calibrationListener = null;
	}

	/**
	 * The zero level comes from the filtered data at the window boundary. For example, maxY 0.6
	 * and minY -0.2 give an error of 0.4. The listener is called before it is cleared.
	 */
	private static void calibrationComplete() {
		System.out.println("AccelerometerReader.calibrationComplete().");
		calibration = false;
		setZeroLevel();
		Level.setErrorY((maxY - minY) / 2);
		if (calibrationListener != null)
			calibrationListener.onCommand(0);
		calibrationListener = null;
	}

	/**
	 * Dumps on every REFRESH_NUMBER-th call and returns true only then. With REFRESH_NUMBER 3 that
	 * is calls 3, 6, 9 and so on; any value of 1 or less dumps on every call.
	 */
	public static boolean handleRefresh() {
		boolean refreshed = false;
		refreshCnt++;
		if (refreshCnt >= REFRESH_NUMBER) {
			refreshCnt = 0;
			dumpLevel();
			if (ApplConfig.DEBUG)
				System.out.println("AccelerometerReader.handleRefresh(): "
						+ Level.avgAccel);
			refreshed = true;
		}
		return refreshed;
	}

	private static void setZeroLevel() {
		Reading r = filter.getFilteredData();
		if (PowerCalculator.DEBUG)
			System.out.println("AccelerometerReader.setZeroLevel(): " + r);
		Level.setZeroLevel(r.x, r.y, r.z);
	}

	/**
	 * Position indexes are copied only from a SimpleAveragingTimeBasedFilter; with any other
	 * filter Level keeps its previous positions.
	 */
	public static void dumpLevel() {
		Reading r = filter.getFilteredData();
		float avgx = r.x;
		float avgy = r.y;
		float avgz = r.z;
		Level.avgAccel = filter.getAvgAccel();
		Level.avgSpeed = filter.getAvgSpeed();
		if (filter instanceof SimpleAveragingTimeBasedFilter) {
			SimpleAveragingTimeBasedFilter timeBasedFilter = (SimpleAveragingTimeBasedFilter) filter;
			Level.startPosition = timeBasedFilter.getStartPosition();
			Level.endPosition = timeBasedFilter.getEndPosition();
			Level.currentPosition = timeBasedFilter.getCurrentPosition();
		}

		Level.setLevel(avgx, avgy, avgz);

		if (PowerCalculator.DEBUG) {
			System.out.println("AccelerometerReader.dumpLevel(): " + r);
		}
		// The same filtered values go to both Level and PowerStats, so both stay in step.
		Protocol.PowerStats.setLevel(avgx, avgy, avgz);
		readCnt = 0;
	}

	/**
	 * A second call finds the proxy null and only resets the cadence trackers again.
	 */
	public synchronized void stop() {
		if (mAccelerometerProxy != null) {
			mAccelerometerProxy.close();
		}
		mAccelerometerProxy = null;
		CadenceCalculator.reset();
	}

	/**
	 * Always returns true; the proxy is stored before it starts.
	 */
	public boolean start(AccelerometerProxy accelerometerProxy) {
		mAccelerometerProxy = accelerometerProxy;
		mAccelerometerProxy.start();
		return true;
	}

	@Override
	public void dataReceived(float ax, float ay, float az, long t) {
		x = ax;
		y = ay;
		z = az;

		// Only power mode filters; every other mode bypasses the filter and drives Level and
		// cadence from the raw sample.
		if (PowerCalculator.getAccelerometerMode() == PowerCalculator.ACC_MODE_POWER) {
			filter.updateFilter(new Reading(ax, ay, az, t), Protocol
					.getVelocity(), Protocol.getAcceleration());
			x = ax;
			y = ay;
			z = az;
			if (calibration) {
				if (y > maxY) {
					maxY = y;
				}
				if (y < minY) {
					minY = y;
				}
			}
			carr++;

			// Window boundary: a pending calibration completes here, and only here.
			if (carr >= ApplConfig.getAccelerometerSmoothLength()) {
				if (calibration) {
					calibrationComplete();
				}
				carr = 0;
			}
		} else {
			Level.setLevel(x, y, z);
			CadenceCalculator.update(x, y, z, t);
		}
		// A row is logged in either mode once startLog has succeeded.
		if (logStarted) {
			testLog(x, y, z, t);
		}
	}

	// starts a CSV log of the readings for the current accelerometer mode
	public static void startLog() {
		// Without a data folder it returns early and logStarted stays false, so no rows are
		// written.
		if (log == null) {
			if (ApplConfig.getDataFolder() == null)
				return;
			// Log on Phone
			log = new Logger(ApplConfig.getDataFolder());
		}

		// The header and file tag ("cad" or "pow") depend on the mode at the time logging starts.
		if (PowerCalculator.getAccelerometerMode() == PowerCalculator.ACC_MODE_CADENCE) {

			log
					.startLog(
							"t,x,y,z,cadenceX,cadenceY,cadenceZ,pref,delta,minPrev,maxPrev,status,asc\r\n",
							"cad");

		} else if (PowerCalculator.getAccelerometerMode() == PowerCalculator.ACC_MODE_POWER) {
			log
					.startLog(
							"Time (ms), "
									+ "Distance (m), "
									+ "Speed (km/h), "
									+ "Acceleration (kmh/s), "
									+ "Cadence (rpm), "
									+ "Latitude, "
									+ "Longitude, "
									+ "Altitude(m),"
									+ "x,y,z,cadenceX,cadenceY,cadenceZ,pref,delta,minPrev,maxPrev,status,asc,x, ax1norm0, avg(dx), y, ax2plane0, avg(dy), z, ax3plane0, avg(dz), avg(a), avg(v),"
									+ "str.ind,stp.ind,cur.ind, grade (%), G/P/A methods, acc.buffer, sin, avg(sin), avg(sin)-cut, sin.net, sin.acc, g_yz_0, g_yz, ma, Fg, Fr, Ar, smoothV, V-SI, a-SI, "
									+ "inst.power, Power (W), calibrated,"
									+ "errorY, acc.fix.w, Cadence clicks, Cadence Period, "
									+ "s.time, s.x, s.y, s.rot, " + "req_id, "
									+ "packet_id, "
									+ "accelProj, sensorAcc, Comment,\r\n",
							"pow");
		} else {
			// Any other mode starts no log.
			return;
		}
		t0 = System.currentTimeMillis();
		logStarted = true;
	}

	/**
	 * Clears the flag even when no log was ever created.
	 */
	public static void stopLog() {
		if (log != null)
			log.stopLog(null);
		logStarted = false;
	}

	/**
	 * Builds one CSV row whose column order must follow the power-mode header in startLog, so a
	 * column added or moved here must be changed there too.
	 */
	private void testLog(float ax, float ay, float az, long t) {
		StringBuilder buffer = new StringBuilder();

		// time
		buffer.append(t - t0);
		buffer.append(",");
		// distance
		buffer.append(Protocol.getCoordinate());
		buffer.append(",");
		// speed
		buffer.append(Protocol.getVelocity());
		buffer.append(",");
		// acceleration
		buffer.append(Protocol.getAcceleration());
		buffer.append(",");
		// cadence
		buffer.append(Protocol.CadenceStats.getCurrentCadence());
		buffer.append(",");
		// location
		Logger.appendPosition(buffer);
		buffer.append(",");
		buffer.append(x);
		buffer.append(",");
		buffer.append(y);
		buffer.append(",");
		buffer.append(z);
		buffer.append(",");
		buffer.append(CadenceCalculator.getCadence(CadenceCalculator.AXIS_X));
		buffer.append(",");
		buffer.append(CadenceCalculator.getCadence(CadenceCalculator.AXIS_Y));
		buffer.append(",");
		buffer.append(CadenceCalculator.getCadence(CadenceCalculator.AXIS_Z));
		buffer.append(",");
		buffer.append(CadenceCalculator.getPreferredAxis().getAxis());
		buffer.append(",");
		buffer.append(CadenceCalculator.getPreferredAxis().getDelta());
		buffer.append(",");
		buffer.append(CadenceCalculator.getPreferredAxis().getMinPrev());
		buffer.append(",");
		buffer.append(CadenceCalculator.getPreferredAxis().getMaxPrev());
		buffer.append(",");
		// Status and direction are scaled by 100; for example, STATUS_LOOKING4_MIN (3) is logged
		// as 300 and ascending as 100.
		buffer.append(CadenceCalculator.getPreferredAxis().getStatus() * 100);
		buffer.append(",");
		buffer.append(CadenceCalculator.getPreferredAxis().isAsc() * 100);
		buffer.append(",");
		// log level info
		buffer.append(x);
		buffer.append(",");
		buffer.append(Level.ax1norm0);
		buffer.append(",");
		buffer.append(Protocol.PowerStats.getX());
		buffer.append(",");
		buffer.append(y);
		buffer.append(",");
		buffer.append(Level.ax2plane0);
		buffer.append(",");
		buffer.append(Protocol.PowerStats.getY());
		buffer.append(",");
		buffer.append(z);
		buffer.append(",");
		buffer.append(Level.ax3plane0);
		buffer.append(",");
		buffer.append(Protocol.PowerStats.getZ());
		buffer.append(",");
		// averaged acceleration
		buffer.append(Level.avgAccel);
		buffer.append(",");
		buffer.append(Level.avgSpeed);
		buffer.append(",");
		// start/current/end position
		buffer.append(Level.startPosition);
		buffer.append(",");
		buffer.append(Level.endPosition);
		buffer.append(",");
		buffer.append(Level.currentPosition);
		buffer.append(",");
		// grade
		buffer.append(Protocol.PowerStats.getCurrentGrade());
		buffer.append(",");
		// acceleration calculation method
		buffer.append(Level.accelerationProjectionType);
		// The projection type, trainer flag and filter type share one CSV column, separated by
		// '|'.
		buffer.append("|");
		buffer.append(PowerCalculator.isTrainerMode());
		buffer.append("|");
		buffer.append(AccelerometerFilter.FILTER_TYPE);

		// acceleration buffer length
		buffer.append(",");
		buffer.append(ApplConfig.getAccelerometerSmoothLength());
		buffer.append(",");
		// instant inclination
		buffer.append(PowerCalculator.getInstantSin());
		buffer.append(",");
		// get avg. angle
		buffer.append(PowerCalculator.getSin(false));
		buffer.append(",");
		// get avg. angle without outliers
		buffer.append(PowerCalculator.getSin(true));
		buffer.append(",");
		// net sin
		buffer.append(Level.getPlaneAbsIdleSin());
		buffer.append(",");
		// sensor sin
		if (!PowerCalculator.isTrainerMode()) {
			buffer
					.append(PowerCalculator.getGradeSensorFactor()
							* Level.g0_plane * Level.avgAccel
							/ PowerCalculator.g
							/ Level.g_plane);
		}
		buffer.append(",");
		// gravity
		buffer.append(Level.g0_plane);
		buffer.append(",");
		buffer.append(Level.g_plane);
		buffer.append(",");
		buffer.append(PowerCalculator.ma());
		buffer.append(",");
		buffer.append(PowerCalculator.Fg());
		buffer.append(",");
		// Fr receives speed converted from km/h to m/s; for example, 36 km/h becomes 10 m/s.
		buffer
				.append(PowerCalculator.Fr(Protocol.getAveragedSpeed() / 3.6f));
		buffer.append(",");
		// Ar column is left empty
		buffer.append(",");
		buffer.append(Protocol.getAveragedSpeed());
		buffer.append(",");
		// averaged acceleration = used in a
		buffer.append(",");
		buffer.append(Protocol.getAveragedAcceleration());
		buffer.append(",");
		// instant power
		buffer.append(PowerCalculator.getInstantPower());
		buffer.append(",");
		// power
		buffer.append(PowerCalculator.getPower());
		buffer.append(",");
		buffer.append(Level.isCalibrated());
		buffer.append(",");
		buffer.append(Level.getErrorY());
		buffer.append(",");
		buffer.append(Level.getAccelerationFixWeight());
		buffer.append(",");
		// Cadence
		buffer.append(Protocol.getCadenceClicks());
		buffer.append(",");
		// The period is written only when clicks are non-zero; otherwise the cell stays empty.
		if (Protocol.getCadenceClicks() != 0) {
			buffer.append(Protocol.getCadencePeriod());
		}
		buffer.append(",");
		buffer.append(Protocol.getTime());
		buffer.append(",");
		buffer.append(Protocol.getCurrentX());
		buffer.append(",");
		buffer.append(Protocol.getCurrentY());
		buffer.append(",");
		buffer.append(Protocol.getRotationCount());
		buffer.append(",");
		buffer.append(Protocol.getPacketCounter());
		buffer.append(",");
		buffer.append(Protocol.getPacketId());
		buffer.append(",");
		buffer.append((float) Level.accelProj);
		buffer.append(",");
		buffer.append((float) Level.sensorAccel);
		buffer.append(",");
		// Marks rows written right after a fresh sensor packet arrived.
		if (Protocol.isFreshPacket()) {
			buffer.append("new sensor data");
		}
		buffer.append(",");
		// The row ends with a trailing comma and CRLF, matching the header, which ends the same
		// way.
		buffer.append("\r\n");
		log.log(buffer.toString());
	}
}
