package somo.phone.accelerometer;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math.optimization.OptimizationException;
import org.apache.commons.math.optimization.fitting.PolynomialFitter;
import org.apache.commons.math.optimization.general.GaussNewtonOptimizer;

import somo.common.data.CompositeData;
import somo.common.data.DataBean;
import somo.common.data.DataProvider;
import somo.common.data.DataProviderSubscriber;
import somo.common.data.MotionData;

/**
 * Collects speed/deceleration pairs while the rider coasts, fits a polynomial to them, and
 * supplies the resistance deceleration used for power. A run lasts from startCalibration until a
 * sample falls below 10 km/h or cancelCalibration is called.
 */
public class DecelerationCurve {

	private String												TAG			= "DecelerationCurve";

	/**
	 * Collected points of Old Way Deceleration curve: Acceleration (a) vs. current speed (v). After collecting has finished, a
	 * linear function is fit to these points.
	 */
	private Map<Float, Float>									curve;

	/**
	 * 'true' if instances of {@link DecelerationListener} are currently updating the {@link #curve} attribute.
	 */
	private volatile boolean									calibrating;

	private DecelerationCurveListener	mCalibrationListener;

	/**
	 * Approximation polynomial for the de-acceleration a(v,Mc,Mv) function - the missing part of de-acceleration that is not
	 * supplied by accelerometer data (e.g. rotation resistance, wind, etc.)
	 */
	private PolynomialFunction					fittedCurve;

	/**
	 * Polynomial a(v,Mc,Mv)=A*v^2+B*v+C, where (v in m/s) is an approximation for a(m/s^2) where acceleration is due
	 * non-gravitational forces, acting on bicycle, rider with zero slope.
	 */
	public static float									A			= 0.00235f;
	public static float									B			= 1.0E-3f;
	public static float									C			= 1.0E-2f;

	private static final int						TMP_ADD	= 0;


	/**
	 * Allows object to react to calibration events
	 * 
	 */
	public static interface DecelerationCurveListener {

		void currentSpeed(float v, float a);

		/**
		 * Called when calibration finished or failed. Listener must dispose its reference after that.
		 */
		int	RESULT_OK							= 1;
		int	RESULT_LOW_SPEED			= 2;
		int	RESULT_APPROXIMATION_FAILED	= 3;
		int	RESULT_CANCELLED				= 4;

		void calibrationFinished(int result);
	}

	/**
	 * Use to collect curve points while driving at constant low mechanical power.
	 */
	public void startCalibration(DecelerationCurveListener listener) {
		// Each run starts with a fresh map keyed by speed, so a repeated speed replaces the
		// earlier acceleration instead of adding a point.
		curve = new LinkedHashMap<Float, Float>();
		calibrating = true;
		mCalibrationListener = listener;
	}

	public void cancelCalibration() {
		calibrating = false;
		if (mCalibrationListener != null) {
			mCalibrationListener.calibrationFinished(DecelerationCurveListener.RESULT_CANCELLED);
			mCalibrationListener = null;
		}
	}

	/**
	 * Call this when curve measurements have finished. A linear function is fit to collected points and stored in
	 * {@link #fittedCurve} attribute.
	 */
	protected void stopCalibration() {
		calibrating = false;
		// An empty run reports RESULT_LOW_SPEED without fitting, so fittedCurve keeps its previous
		// value.
		if (curve == null || curve.size() < 1) {
			System.out.println(TAG + ".stopCalibration(): curve is NULL or zero size");
			mCalibrationListener.calibrationFinished(DecelerationCurveListener.RESULT_LOW_SPEED);
			mCalibrationListener = null;
		} else {
			// Degree is TMP_ADD + 1, which gives a straight line a = c0 + c1*v while TMP_ADD is 0.
			// Every point has weight 1.
			final PolynomialFitter fit = new PolynomialFitter(TMP_ADD + 1, new GaussNewtonOptimizer(true));
			float C2 = 0;
			for (float v : curve.keySet()) {
				fit.addObservedPoint(1, v, curve.get(v));
				// C2 is the mean of a/v and is only printed. For example, a = 0.5 at v = 5 adds
				// 0.1.
				C2 += curve.get(v) / v;
			}
			C2 /= curve.size();
			try {
				fittedCurve = fit.fit();
				if (PowerCalculator.DEBUG)
					System.out.println(TAG + ".stopCalibration(): fitted curve: " + Arrays.toString(fittedCurve.getCoefficients()));
				if (PowerCalculator.DEBUG)
					System.out.println(TAG + ".stopCalibration(): fitted curve2: " + C2);
				mCalibrationListener.calibrationFinished(DecelerationCurveListener.RESULT_OK);
			} catch (OptimizationException e) {
				e.printStackTrace();
				mCalibrationListener.calibrationFinished(DecelerationCurveListener.RESULT_APPROXIMATION_FAILED);
			} finally {
				// Cleared whether the fit succeeded or threw, so each listener is notified once.
				mCalibrationListener = null;
			}
		}
	}

	public class DecelerationListener implements DataProviderSubscriber {

		@Override
		public int getOrder() {
			return 5;
		}

		@Override
		public Collection<Integer> getDataTypes() {
			return Arrays.asList(new Integer[] { DataBean.TYPE_COMPOSITE, DataBean.TYPE_MOTION });
		}

		@SuppressWarnings("null")
		@Override
		public void dataUpdated(DataBean data, DataProvider source) {
			if (calibrating) {
				// Assumes the update is a CompositeData carrying MotionData under TYPE_MOTION.
				final CompositeData composite = (CompositeData) data;
				final MotionData motionData = composite.getDataBean(DataBean.TYPE_MOTION);
				// Converts km/h to m/s and km/h per second to m/s^2, so 36 km/h becomes 10 m/s.
				final float v = motionData.getSpeed() / 3.6f;
				final float a = motionData.getAcceleration() / 3.6f;
				if (PowerCalculator.DEBUG)
					System.out.println(TAG + ".DecelerationListener.dataUpdated(): v, a =" + v + ", " + a);
				curve.put(v, a);
				// The listener receives the unconverted km/h values.
				if (mCalibrationListener != null)
					mCalibrationListener.currentSpeed(motionData.getSpeed(), motionData.getAcceleration());
				// 10*10/36 is about 2.78 m/s, i.e. 10 km/h. The sample that crosses it is already
				// stored before the fit.
				if (v < 10 * 10 / 36f) {
					stopCalibration();
				}
			}
		}
	}

	public final DecelerationListener	LISTENER	= new DecelerationListener();

	/**
	 * With the default coefficients, v = 10 m/s gives 0.235 + 0.01 + 0.01 = 0.255 m/s^2.
	 */
	public float getSimpleAr(float v) {
		return A * v * v + B * v + C;
	}

	public float getAr(float v) {
		float result;
		switch (PowerCalculator.getResistanceFittingMode()) {
			case PowerCalculator.FR_FITTING_MODE_SIMPLE:
				result = getSimpleAr(v);
				break;
			default:
				// Every mode other than SIMPLE uses the fitted curve, which gives 0 until a fit
				// has succeeded. It fits the measured acceleration, negative while coasting, so its
				// negation is the deceleration the simple curve gives.
				result = fittedCurve == null ? 0 : -(float) fittedCurve.value(v);
		}
		return result;
	}

	/**
	 * @return <code>fittedCurve.getCoefficients()</code>
	 */
	public double[] getCoefficients() {
		return fittedCurve != null ? fittedCurve.getCoefficients() : null;
	}

}
