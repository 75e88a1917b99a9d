/*
 * Application-side contract that extends LogStateListener with status tracking, connection flags,
 * messages to the user, trip control signals and access to shared helpers such as the scheduler,
 * the odometer dumper and the loggers. ApplicationUpdater checks isPaused on each data update,
 * then drives the pause-speed, start-velocity, stop, trip-stats and sound-listener calls. The byte
 * status codes and int calibration-mode constants are the values that the status and calibration
 * getters and setters exchange.
 */
package somo.common;

import java.io.FileOutputStream;
import java.io.IOException;

import somo.common.data.AccelerometerData;
import somo.common.data.ObservableDataProvider;
import somo.phone.accelerometer.AccelerometerProxyListener;

public interface ConnectableApplicationHandler extends LogStateListener {
	
	/**
	 * Status codes for getStatus and setStatus; the numbering skips 7 and 8.
	 */
	public static final byte STATUS_INITIAL = 0;
	public static final byte STATUS_READ_SETTINGS = 1;
	public static final byte STATUS_SEARCH_URL = 2;
	public static final byte STATUS_WRITE_SETTINGS = 3;
	public static final byte STATUS_OPEN_SERIAL_CONNECTION = 4;
	public static final byte STATUS_CLOSE_SERIAL_CONNECTION = 5;
	public static final byte STATUS_CLOSE_APPLICATION = 6; 
	public static final byte STATUS_REQUEST_CONFIG = 9;
	// driving started
	public static final byte STATUS_DRIVING = 10;
	public static final byte STATUS_SEND_SHUTDOWN = 11;
	public static final byte STATUS_CALIBTATE_SENSOR = 12;
	public static final byte STATUS_PAUSE_DRIVING = 13;
	public static final byte STATUS_MAGNETIC_CALIBRATION = 14;
	public static final byte STATUS_UPDATE_FIRMWARE = 15;
	
	// Calibration mode constants
	public static final int CALIBRATION_MODE_NONE = 0;
	/**
	 * Set through setCalibrationMode and read back by getCalibrationMode.
	 */
	public static final int CALIBRATION_MODE_STARTED = 1; // waiting for calibration
	public static final int CALIBRATION_MODE_RESULT_REQUESTED = 2; // requested calibration set
	

	/**
	 * Called when the connection is opened
	 */
	public void connectionOpened();

    public void updateSoundListener();

    public TripStats getTripStats();

    public void updateTripStats();

    public void stopCurrentTrip();

    public void onV0Signal();

    public void onPedalSignal();

    /**
     * ApplicationUpdater passes true when the averaged speed is below the configured pause speed
     * and false otherwise, and calls this only while pause mode is on.
     */
    public void onPauseSpeedSignal(boolean b);

    public boolean isPaused();

    public boolean isConnected();

    public void setConnected(boolean b);

    public boolean isReconnect(byte status);

    public void setReconnect(boolean b);

    public void showInfo(String str);

    public void showError(String str);

    public void notifyConnectionClosed();

    public void notifyLowBattery();

    public void notifyDestroyed();
    
    public byte getStatus();
    
    public void setStatus(byte status);
    
    public void addLogMessage(String msg);
    
    public void startConnection();
    
    public ObservableDataProvider getScheduler();
    
    public void setScheduler(ObservableDataProvider provider);
    
    public FileOutputStream openFile(String filename, String mode) throws IOException;
    
    /**
     * Set calibration mode
     * @param calibrationMode
     */
    public void setCalibrationMode(int calibrationMode);
    
    /**
     * @return current calibration mode
     */
    public int getCalibrationMode();
    
    /**
     * Handle data from accelerometer.
     * @param data
     */
    public void handleUpdateAccelerometer(AccelerometerData data);
    
    /**
     * An OdoDumper is built with a handler passed to its constructor; these accessors get and set
     * the dumper instance the handler exposes.
     */
    public OdoDumper getOdoDumper();
    
    public void setOdoDumper(OdoDumper dumper);
    
    /**
     * Logger that doesn't write any logs
     */
    public ILogger getNullLogger();
    
    /**
     * Log update
     */
    public void log();

	void registerAccelerometerProxyListener(
			AccelerometerProxyListener listener);
	
    public void removeAccelerometerProxyListener();
}
