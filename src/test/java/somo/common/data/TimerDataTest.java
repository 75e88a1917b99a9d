/*
 * Tests that DataProviderManager returns each registered provider by its type, and that a running
 * TimerData advances Protocol's ride time. The timer is stopped after a wall-clock sleep, so the
 * result depends on real time passing.
 */
package somo.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.data.sensor.SensorListener;
import somo.example.RideHandler;
import somo.phone.accelerometer.AccelerometerReader;

public class TimerDataTest {

    @Test
    public void theTimerJoinsBesideTheSensorAndItsTimeoutReachesTheRideTime() throws Exception {
        new AccelerometerReader();
        ApplConfig.setUpdateDelay(20);
        DataProviderManager manager = new DataProviderManager();
        SensorListener sensor = new SensorListener(new RideHandler(), manager);
        TimerData timer = new TimerData(manager);
        manager.addDataProvider(sensor);
        manager.addDataProvider(timer);
        assertSame(sensor, manager.getProvider(DataProvider.TYPE_MAGNETIC_SENSOR));
        assertSame(timer, manager.getProvider(DataProvider.TYPE_TIMER));

        Protocol.setTime(0);
        timer.start();
        Thread.sleep(TimerData.MAX_UPDATE_DELAY + 500);
        timer.stop();
        // The test sleeps 500 ms past MAX_UPDATE_DELAY, but expects the time to stop at
        // MAX_UPDATE_DELAY plus one update step of 20. Time beyond the timeout is not counted.
        assertEquals(TimerData.MAX_UPDATE_DELAY + 20, Protocol.getTime());
    }
}
