/*
 * JUnit 4 tests for LoggableEventListener. Each test builds its own instance instead of using
 * INSTANCE, so batches never leak between tests or other code.
 */
package somo.common.file;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LoggableEventListenerTest {

    private LoggableEventListener listener;

    @Before
    public void setUp() throws Exception {
        listener = new LoggableEventListener();
    }

    @Test
    public void testAll() {
        listener.addEvent(LoggableEventListener.EVENT_COACH_CONNECTED);
        // The check below matches because the message is appended after the label.
        listener.addEvent(LoggableEventListener.EVENT_COACH_DISCONNECTED, "disconnected as it should be");
        listener.addEvent(LoggableEventListener.EVENT_GPS_UPDATED);
        listener.addEvent(LoggableEventListener.EVENT_UPDATE_TIMEOUT);

        String result = listener.dumpEvents();
        System.out.println("Result: " + result);
        Assert.assertTrue(result.contains(LoggableEventListener.EVENTS.get(LoggableEventListener.EVENT_COACH_CONNECTED)));
        Assert.assertTrue(result.contains(LoggableEventListener.EVENTS.get(LoggableEventListener.EVENT_COACH_DISCONNECTED)));
        Assert.assertTrue(result.contains(LoggableEventListener.EVENTS.get(LoggableEventListener.EVENT_UPDATE_TIMEOUT)));
        Assert.assertTrue(result.contains(LoggableEventListener.EVENTS.get(LoggableEventListener.EVENT_GPS_UPDATED)));
        // GPS N/A was never added, so its label must be absent.
        Assert.assertFalse(result.contains(LoggableEventListener.EVENTS.get(LoggableEventListener.EVENT_GPS_NA)));
    }

    @Test
    public void anEventWithAMessageIsHeldBackAfterThePreviousDump() {
        listener.addEvent(LoggableEventListener.EVENT_SENSOR_STATE, "10");
        // The message follows the label after one space, and each entry ends in "; ".
        Assert.assertEquals("Sensor state 10; ", listener.dumpEvents());
        listener.addEvent(LoggableEventListener.EVENT_SENSOR_STATE, "10");
        listener.addEvent(LoggableEventListener.EVENT_SENSOR_STATE, "12");
        // "10" was in the previous batch, so it is held back, while "12" is new and gets through.
        Assert.assertEquals("Sensor state 12; ", listener.dumpEvents());
    }
}
