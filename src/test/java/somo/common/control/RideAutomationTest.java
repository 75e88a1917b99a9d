/*
 * Tests the ride automation. ApplicationUpdater's signals to a RideHandler are checked, along with
 * DelayedStartListener's start and pause handling and DistanceListener's lap and stop decisions. A
 * recording StartCommandListener appends one word per call, so each assertion compares the exact
 * order of calls. Protocol and ApplConfig are static, so @After stops the ride and resets the
 * pause, stop, lap and delayed-start settings.
 */
package somo.common.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import somo.common.ApplConfig;
import somo.common.ApplicationUpdater;
import somo.common.Protocol;
import somo.common.SteadyRide;
import somo.example.RideHandler;

public class RideAutomationTest {

    private final List<String> calls = new ArrayList<String>();

    /**
     * removeNotification records "cancelled" for true and "notified" for false.
     */
    private final StartCommandListener rider = new StartCommandListener() {
        public void doStart() {
            calls.add("start");
        }

        public void doStop() {
            calls.add("stop");
        }

        public void getReady() {
            calls.add("ready");
        }

        public void removeNotification(boolean cancel) {
            calls.add(cancel ? "cancelled" : "notified");
        }

        public void doLap() {
            calls.add("lap");
        }

        public void onPause(boolean paused) {
            calls.add(paused ? "paused" : "resumed");
        }
    };

    @After
    public void stopRide() {
        Protocol.setStarted(false);
        ApplConfig.setPauseMode(false);
        ApplConfig.setStopMode((byte) 0);
        ApplConfig.setLapMode((byte) 0);
        ApplConfig.setDelayedStart((byte) 0);
    }

    @Test
    public void updatesSignalPauseStartSpeedAndStopByDecelerationAndCountRideTime() {
        final List<String> signals = new ArrayList<String>();
        // This stub uses setConnected to set the flag that isPaused returns, which lets the test
        // make the updater see a paused ride.
        RideHandler handler = new RideHandler() {
            private boolean paused;

            public void onPauseSpeedSignal(boolean b) {
                signals.add("pause " + b);
            }

            public void onV0Signal() {
                signals.add("v0");
            }

            public void stopCurrentTrip() {
                signals.add("stop");
            }

            public boolean isPaused() {
                return paused;
            }

            public void setConnected(boolean b) {
                paused = b;
            }
        };
        ApplicationUpdater updater = new ApplicationUpdater(handler);
        ApplConfig.setPauseMode(true);
        ApplConfig.setStopMode((byte) 10);
        ApplConfig.setAstp(-5);
        ApplConfig.setVStart(2);
        SteadyRide.at(0, 0);
        // At speed 0 this first update yields "pause true".
        updater.update(null);
        SteadyRide.at(10, -8);
        Protocol.setStarted(true);
        Protocol.setTimer(0);
        Protocol.setTime(250);
        // At speed 10 with acceleration -8 the update yields "pause false", "v0" (above the start
        // speed of 2) and "stop" (acceleration below -5), in that order.
        updater.update(null);
        assertEquals("[pause true, pause false, v0, stop]", signals.toString());
        // The timer moves from 0 to the ride time of 250 while the ride is started.
        assertEquals(250, Protocol.getTimer());

        handler.setConnected(true);
        updater.update(null);
        // With the handler reporting paused, an update adds no signal.
        assertEquals(4, signals.size());
    }

    @Test
    public void delayedStartWaitsForItsSignal() {
        DelayedStartListener delayed = new DelayedStartListener(rider);
        // With delayed start off, scheduling starts at once and records only "start".
        delayed.scheduleStart((byte) 0);
        ApplConfig.setDelayedStart((byte) 1);
        delayed.scheduleStart((byte) 1);
        // In mode 1 the v0 signal starts the ride ("start", "notified"); the pedal signal after it
        // adds nothing.
        delayed.onV0Signal();
        delayed.onPedalSignal();
        ApplConfig.setDelayedStart((byte) 2);
        delayed.scheduleStart((byte) 2);
        delayed.onPedalSignal();
        // In mode 2 the start comes only when v0 follows the pedal signal.
        delayed.onV0Signal();
        delayed.scheduleStart((byte) 2);
        delayed.cancelStart();
        // After cancelStart ("cancelled"), a later v0 signal no longer starts anything.
        delayed.onV0Signal();
        assertEquals("[start, ready, start, notified, ready, start, notified, ready, cancelled]", calls.toString());

        calls.clear();
        Protocol.setStarted(true);
        delayed.onPauseSpeedSignal(true);
        // A repeated pause signal with the same value is ignored; only changes reach the listener.
        delayed.onPauseSpeedSignal(true);
        delayed.onPauseSpeedSignal(false);
        assertEquals("[paused, resumed]", calls.toString());
    }

    @Test
    public void distanceLapsKeepTheOvershootAndStopAfterTheSetLaps() {
        // DistanceListener is a shared singleton, so its listener and the lap and stop settings
        // must be set before each use.
        DistanceListener.INSTANCE.setListener(rider);
        ApplConfig.setLapMode((byte) 1);
        ApplConfig.setLapDistance(1000);
        ApplConfig.setStopMode((byte) 1);
        ApplConfig.setStopLaps(2);
        Protocol.setLap(1);
        // Before the ride starts, an update records nothing.
        DistanceListener.INSTANCE.dataUpdated(null, null);
        Protocol.setStarted(true);
        Protocol.setCoordinate(600);
        DistanceListener.INSTANCE.dataUpdated(null, null);
        DistanceListener.INSTANCE.dataUpdated(null, null);
        // The two updates at coordinate 600, with 1000 per lap, produce exactly one lap.
        assertEquals("[lap]", calls.toString());
        Protocol.setLap(2);
        DistanceListener.INSTANCE.dataUpdated(null, null);
        DistanceListener.INSTANCE.dataUpdated(null, null);
        // Once the lap number reaches the stop count of 2, the next boundary records "stop"
        // instead of another lap.
        assertEquals("[lap, stop]", calls.toString());
    }
}
