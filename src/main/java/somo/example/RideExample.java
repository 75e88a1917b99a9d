/*
 * Runs a simulated ride from the command line: a hub sensor turning at the given rate is reached
 * over a serial connection, its readings pass through a DataProviderManager to subscribers that
 * update the handler and write a ride log, and after the given time the totals are printed. The
 * steps run in a fixed order: wiring, then the connection, then waiting for the version and
 * voltage replies, then the timed ride bracketed by Protocol's started flag. Protocol and
 * ApplConfig hold the state every step shares.
 */
package somo.example;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import hub.HubSensor;
import somo.common.ApplConfig;
import somo.common.ApplicationUpdater;
import somo.common.ConnectableApplicationHandler;
import somo.common.Protocol;
import somo.common.TripStats;
import somo.common.data.DataBean;
import somo.common.data.DataProvider;
import somo.common.data.DataProviderManager;
import somo.common.data.DataProviderSubscriber;
import somo.common.data.TimerData;
import somo.common.data.sensor.SensorListener;
import somo.common.file.Logger;
import somo.phone.accelerometer.AccelerometerReader;
import somo.phone.btcom.connection.SerialConnection;

/**
 * Reads a ride from the hub sensor and logs it, as the phone app does.
 * Arguments: wheel turns per second, seconds to ride, folder for the ride log.
 */
public class RideExample {

    public static void main(String[] args) throws Exception {
        // Missing or non-numeric arguments throw here, before anything is started.
        float turnsPerSecond = Float.parseFloat(args[0]);
        int seconds = Integer.parseInt(args[1]);
        File folder = new File(args[2]);

        ApplConfig.setUpdateDelay(250);
        RideHandler handler = new RideHandler();
        new AccelerometerReader();
        DataProviderManager manager = new DataProviderManager();
        manager.registerDataProviderSubscriber(new ApplicationUpdater(handler));
        TimerData timer = new TimerData(manager);
        manager.registerDataProviderSubscriber(timer);
        manager.addDataProvider(timer);
        final Logger rideLog = new Logger(folder.getPath() + File.separator);
        // Writes one log line on each update of the composite type.
        manager.registerDataProviderSubscriber(new DataProviderSubscriber() {
            public void dataUpdated(DataBean data, DataProvider sender) {
                rideLog.log();
            }

            public Collection<Integer> getDataTypes() {
                return Arrays.asList(DataBean.TYPE_COMPOSITE);
            }

            public int getOrder() {
                return 2;
            }
        });

        SensorListener sensor = new SensorListener(handler, manager);
        manager.addDataProvider(sensor);
        sensor.setConnection(new SerialConnection(sensor, handler, new HubSensor(turnsPerSecond)));
        // Polls every 10 ms until handler.setConnected(true) is called; the flag is volatile, so
        // this thread sees the change.
        while (!handler.isConnected()) {
            Thread.sleep(10);
        }
        sensor.sendVersionRequest();
        sensor.sendVolageRequest();
        // Waits, with no timeout, until both replies have been merged: a non-null firmware version
        // in ApplConfig and a non-zero voltage in Protocol.
        while (ApplConfig.getFirmwareVersion() == null || Protocol.getVoltage() == 0) {
            Thread.sleep(10);
        }

        String logFile = rideLog.startLog(null, null);
        Protocol.setStarted(true);
        timer.start();
        sensor.setStatus(ConnectableApplicationHandler.STATUS_DRIVING);
        sensor.startDriving();
        // The product is taken in long, so a large seconds value does not overflow int.
        Thread.sleep(seconds * 1000L);
        Protocol.setStarted(false);
        sensor.stop();
        timer.stop();

        TripStats ride = new TripStats();
        ride.setTime(Protocol.getTimer());
        ride.setDistance(Protocol.getDistance());
        // For a distance of 1000 and a timer of 120000 this gives 1000 * 3600 / 120000 = 30;
        // Math.max turns a zero timer into 1 so nothing is divided by zero.
        ride.setAvgSpeed(Protocol.getDistance() * 3600 / Math.max(1, Protocol.getTimer()));
        ride.setMaxSpeed(Protocol.getMaxSpeed());
        rideLog.stopLog(ride);

        System.out.println("speed: " + ApplConfig.formatSpeed(Protocol.getAveragedSpeed()) + " km/h");
        System.out.println("distance: " + Protocol.getDistance() + " m");
        System.out.println("ride time: " + ApplConfig.formatTime(Protocol.getTimer()));
        System.out.println("voltage: " + Protocol.getVoltage() + " mV");
        System.out.println("firmware: " + ApplConfig.getFirmwareVersion());
        System.out.println("log: " + new File(folder, logFile).getPath());
        // Ends the JVM even if connection or timer threads are still running.
        System.exit(0);
    }
}
