/*
 * Supplies the application callbacks the library calls during the command-line ride, with as
 * little behaviour as possible. Most callbacks do nothing or return null or false, while info,
 * errors, log messages and low battery are printed to standard output, and a few values are stored
 * to be read back. The same object also serves as its own logger, and both of its log methods are
 * empty.
 */
package somo.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import somo.common.ConnectableApplicationHandler;
import somo.common.ILogger;
import somo.common.OdoDumper;
import somo.common.Protocol;
import somo.common.TripStats;
import somo.common.data.AccelerometerData;
import somo.common.data.ObservableDataProvider;
import somo.phone.accelerometer.AccelerometerProxyListener;

/**
 * The caller's part of the library, as short as it can be: keeps the status, the connection flag
 * and the calibration mode, and prints what the library shows the rider.
 */
public class RideHandler implements ConnectableApplicationHandler, ILogger {

    /**
     * The three volatile fields make a write on one thread visible to another, which RideExample's
     * wait loop on isConnected depends on.
     */
    private volatile byte status = STATUS_INITIAL;
    private volatile boolean connected;
    private volatile int calibrationMode = CALIBRATION_MODE_NONE;
    private ObservableDataProvider scheduler;
    private OdoDumper odoDumper;

    public void log(String log) {
    }

    public void connectionOpened() {
    }

    public void updateSoundListener() {
    }

    /**
     * Null here, as in onLogStop and getTotalStats, so no trip statistics come from this handler.
     */
    public TripStats getTripStats() {
        return null;
    }

    public void updateTripStats() {
    }

    /**
     * Only clears Protocol's started flag; no stats are saved.
     */
    public void stopCurrentTrip() {
        Protocol.setStarted(false);
    }

    public void onV0Signal() {
    }

    public void onPedalSignal() {
    }

    public void onPauseSpeedSignal(boolean b) {
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean b) {
        connected = b;
    }

    /**
     * Never asks for a reconnect, whatever the status, and setReconnect stores nothing.
     */
    public boolean isReconnect(byte status) {
        return false;
    }

    public void setReconnect(boolean b) {
    }

    public void showInfo(String str) {
        System.out.println(str);
    }

    public void showError(String str) {
        System.out.println("Error: " + str);
    }

    public void notifyConnectionClosed() {
    }

    public void notifyLowBattery() {
        System.out.println("Sensor battery low");
    }

    public void notifyDestroyed() {
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void addLogMessage(String msg) {
        System.out.println(msg);
    }

    public void startConnection() {
    }

    /**
     * Null until setScheduler is called; the same holds for the odometer dumper and its setter.
     */
    public ObservableDataProvider getScheduler() {
        return scheduler;
    }

    public void setScheduler(ObservableDataProvider provider) {
        scheduler = provider;
    }

    public FileOutputStream openFile(String filename, String mode) throws IOException {
        return new FileOutputStream(new File(filename, mode));
    }

    public void setCalibrationMode(int calibrationMode) {
        this.calibrationMode = calibrationMode;
    }

    public int getCalibrationMode() {
        return calibrationMode;
    }

    public void handleUpdateAccelerometer(AccelerometerData data) {
    }

    public OdoDumper getOdoDumper() {
        return odoDumper;
    }

    public void setOdoDumper(OdoDumper dumper) {
        odoDumper = dumper;
    }

    /**
     * The null logger is this handler itself, so anything logged through it is dropped.
     */
    public ILogger getNullLogger() {
        return this;
    }

    public void log() {
    }

    public void registerAccelerometerProxyListener(AccelerometerProxyListener listener) {
    }

    public void removeAccelerometerProxyListener() {
    }

    public void onLogStart(String whichData) {
    }

    public TripStats onLogStop() {
        return null;
    }

    public TripStats getTotalStats() {
        return null;
    }

    public void reset() {
    }
}
