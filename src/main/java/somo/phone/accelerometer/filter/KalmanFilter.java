package somo.phone.accelerometer.filter;

import somo.phone.accelerometer.Level;
import somo.phone.accelerometer.Reading;

/** 
 * Kalman filter keeping one filter state per accelerometer axis.
 */
public class KalmanFilter extends AccelerometerFilter {
	private KalmanAxis X;
	private KalmanAxis Y;
	private KalmanAxis Z;
	
    // Kalman model parameters
    public double FF = 1;
    /**
     * These are read only when reset builds the axes, so changing them takes effect on the next
     * reset.
     */
    public double QQ = 1;
    public double HH = 0.4f;
    public double RR = 100;
	
	/**
	 * Create a new Kalman Filter. 
	 * State of this filter will be reset for the new start.
	 */
	public KalmanFilter() {
		reset();
	}
	
	/**
	 * Corrects each axis with the new reading.
	 * 
	 * @return the filtered reading, each axis' measurement factor times its state
	 */
	@Override
	public Reading updateFilter(Reading inputData, float currentSpeed, float currentAccelerationLevel) {
		X.correct(inputData.x);
		Y.correct(inputData.y);
		Z.correct(inputData.z);
		this.filteredReading = new Reading((float) (X.measurementFactor * X.getAccel_coord()), (float) (Y.measurementFactor * Y.getAccel_coord()),
				(float) (Z.measurementFactor * Z.getAccel_coord()), inputData.t);
		return this.filteredReading;
	}
	
	@Override
	public void reset() {
		// The constructor order is transition, measurement factor, process noise, measurement
		// noise, which is why HH comes before QQ.
		X = new KalmanAxis(FF, HH, QQ, RR);
		// Each axis starts at the zero-level value for its coordinate, with covariance 0.4.
		X.setState(Level.getZeroLevelValue().x, 0.4);
		
		Y = new KalmanAxis(FF, HH, QQ, RR);
		Y.setState(Level.getZeroLevelValue().y, 0.4);
		
		Z = new KalmanAxis(FF, HH, QQ, RR);
		Z.setState(Level.getZeroLevelValue().z, 0.4);
		
	}

	/**
	 * Define one axis of kalman algorithm for filtering.
	 */
	public static class KalmanAxis{        	
			private double stateTransition;
			private double processNoise;
			private double measurementFactor;
			private double measurementNoise;
			
	        private double predictedCovariance;
	        private double covariance;
	        private double accel_coord;
	        private double predictedState;
	
	        public KalmanAxis(double stateTransition, double measurementFactor, double processNoise,double measurementNoise){
	                this.stateTransition = stateTransition; //A
	                this.processNoise = processNoise; //Q
	                this.measurementFactor = measurementFactor; //C       
	                this.measurementNoise = measurementNoise; //R
	        }
	
	        public void setState(double acc_coord,double covariance){
	                //set state
	                this.accel_coord = acc_coord;
	                this.covariance = covariance;
	        }
	
	        /**
	         * One predict-and-update step. With the defaults and covariance 0.4, the predicted
	         * covariance is 1.4 and the gain is 0.56/100.224 ≈ 0.0056. The state then moves by
	         * about 0.56 % of (reading − 0.4 × predicted state), and the new covariance is ≈
	         * 1.397.
	         */
	        public void correct(double inp_accel_coord){
	                //time update
	                //predicted state
	                predictedState = stateTransition * accel_coord; 
	                
	                //predicted covariance
	                predictedCovariance =  stateTransition*covariance*stateTransition + processNoise;
	                
	                //measurement update
	                //kalman gain
	                double kalmanGain = measurementFactor*predictedCovariance/(measurementFactor*predictedCovariance*measurementFactor+measurementNoise);	                
	                //correction
	                accel_coord = predictedState + kalmanGain*(inp_accel_coord - measurementFactor*predictedState);	                
	                
	                covariance = (1-measurementFactor*kalmanGain) * predictedCovariance;
	        }
	        
	        public double getAccel_coord() {
	                return accel_coord;
	        }
	        
	}

}
