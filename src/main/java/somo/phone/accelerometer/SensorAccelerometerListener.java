package somo.phone.accelerometer;

import somo.common.ConnectableApplicationHandler;

/**
 * Controls the accelerometer observer handler for a registered AccelerometerProxyListener.
 * The most recently created instance is kept in {@link #INSTANCE}.
 * 
 * @see AccelerometerProxyListener
 */
public class SensorAccelerometerListener extends AccelerometerProxy {
	
	/**
	 * Every constructor call overwrites this, so it refers to the most recently built listener,
	 * whether or not that one was started or is still open.
	 */
	public static SensorAccelerometerListener INSTANCE;
	
	/** The ConnectableApplicationHandler the listener is registered at. */
	private final ConnectableApplicationHandler mApplicationHandler;
	
	/** The AccelerometerProxyListener of this SensorListener. */
	private final AccelerometerProxyListener mAccelerometerProxyListener;
	
	/** 
	 * Create a new AccelerometerListener with the parameter set.
	 * 
	 * @param applicationHandler the ConnectableApplicationHandler the listener is registered at
	 * @param accelerometerProxyListener the AccelerometerProxyListener
	 */
	public SensorAccelerometerListener(final ConnectableApplicationHandler applicationHandler, final AccelerometerProxyListener accelerometerProxyListener) {
		this.mApplicationHandler = applicationHandler;
		this.mAccelerometerProxyListener = accelerometerProxyListener;
		INSTANCE = this;
	}
	
	/** 
	 * Starts the listening of the accelerometer reading. 
	 * On start the AccelerometerProxyListener is registered at the ConnectableApplicationHandler.
	 */
	@Override
	public void start() {
		this.mApplicationHandler.registerAccelerometerProxyListener(this.mAccelerometerProxyListener);
	}

	/** 
	 * Close this AccelerometerListener. 
	 * This will stop the listening of the accelerometer reading of the SensorListener.
	 */
	@Override
	public void close() {
		// This instance's listener is not passed, so the handler is not told which listener to
		// remove.
		this.mApplicationHandler.removeAccelerometerProxyListener();
	}

	@Override
	public AccelerometerProxyListener getAccelerometerProxyListener() {
		return this.mAccelerometerProxyListener;
	}
}
