/*
 * Collects event labels in a process-wide singleton between dumps. addEvent maps a numeric id to
 * its label, with an optional message appended. dumpEvents joins the current batch into one string
 * and then starts a new one. Events that carry a message are dropped if the same text was in the
 * batch just dumped, while plain events are logged again in every batch. All methods synchronize
 * on the instance, so threads may add events while another thread dumps.
 */
package somo.common.file;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeSet;

public class LoggableEventListener {

    public static final int EVENT_SENSOR_DISCONNECTED = 1;
    public static final int EVENT_SENSOR_CONNECTED = 2;
    public static final int EVENT_COACH_DISCONNECTED = 3;
    public static final int EVENT_COACH_CONNECTED = 4;
    public static final int EVENT_HRM_DISCONNECTED = 5;
    public static final int EVENT_HRM_CONNECTED = 6;
    public static final int EVENT_UPDATE_TIMEOUT = 7;
    public static final int EVENT_GPS_NA = 8;
    public static final int EVENT_GPS_UPDATED = 9;
    public static final int EVENT_GPS_ENABLED = 10;
    public static final int EVENT_WRONG_DATA_FROM_SENSOR = 11;
    public static final int EVENT_RESET_REQUEST_SENT = 12;
    public static final int EVENT_DATA_SOURCE = 13;
    public static final int EVENT_PAUSE = 14;
    public static final int EVENT_ADDITIONAL_INFO = 15;
    public static final int EVENT_ON_DATA_RECEIVED = 20;
    public static final int EVENT_SENSOR_STATE = 21;
    public static final int EVENT_WRONG_ACCELEROMETER_AVG = 22;

    /**
     * Public and mutable. Ids without an entry, such as 16 to 19, are logged as "Unknown event".
     */
    public static final Map<Integer, String> EVENTS = new HashMap<Integer, String>();

    static {
        EVENTS.put(EVENT_SENSOR_DISCONNECTED, "Sensor disconnected");
        EVENTS.put(EVENT_SENSOR_CONNECTED, "Sensor connected");
        EVENTS.put(EVENT_COACH_DISCONNECTED, "Coach disconnected");
        EVENTS.put(EVENT_COACH_CONNECTED, "Coach connected");
        EVENTS.put(EVENT_HRM_DISCONNECTED, "HRM disconnected");
        EVENTS.put(EVENT_HRM_CONNECTED, "HRM connected");
        EVENTS.put(EVENT_UPDATE_TIMEOUT, "Update timeout");
        EVENTS.put(EVENT_GPS_NA, "GPS N/A");
        EVENTS.put(EVENT_GPS_UPDATED, "GPS updated");
        EVENTS.put(EVENT_GPS_ENABLED, "GPS enabled");
        EVENTS.put(EVENT_WRONG_DATA_FROM_SENSOR, "Wrong sensor data");
        EVENTS.put(EVENT_RESET_REQUEST_SENT, "Reset request sent");
        EVENTS.put(EVENT_DATA_SOURCE, "Data source");
        EVENTS.put(EVENT_PAUSE, "Pause");
        EVENTS.put(EVENT_ADDITIONAL_INFO, "info");
        EVENTS.put(EVENT_ON_DATA_RECEIVED, "");
        EVENTS.put(EVENT_SENSOR_STATE, "Sensor state");
        EVENTS.put(EVENT_WRONG_ACCELEROMETER_AVG, "Wrong Accelerometer averaging");
    }

    /**
     * Starts as a TreeSet, so the first batch comes out sorted. After the first dump it becomes a
     * LinkedHashSet, which keeps insertion order. Both drop duplicates within a batch.
     */
    private Collection<String> loggedEvents = new TreeSet<String>();
    private Collection<String> oldEvents = new TreeSet<String>();

    /**
     * Declared after the static block, so EVENTS is filled before this instance exists.
     */
    public static final LoggableEventListener INSTANCE = new LoggableEventListener();

    public synchronized void addEvent(final int aEventId) {
        String event = EVENTS.get(aEventId);
        if (event == null) {
            event = "Unknown event";
        }

        // Not checked against oldEvents, so a repeated plain event reappears in every dump.
        loggedEvents.add(event);
    }

    public synchronized void addEvent(final int aEventId, final String aMessage) {
        String event = EVENTS.get(aEventId);
        if (event == null) {
            event = "Unknown event";
        }

        // we can add event only if it was not logged before the previous dump
        event = event + " " + aMessage;
        // Only the batch just dumped is checked. For example, "Sensor state 10" dumped once is
        // dropped in the next batch but accepted again in the batch after that.
        if (!oldEvents.contains(event)) {
            loggedEvents.add(event);
        }
    }


    public synchronized String dumpEvents() {
        StringBuilder builder = new StringBuilder();
        for (String eventsStr : loggedEvents) {
            builder.append(eventsStr).append("; ");
        }

        // Handing over the reference is enough, because the next line gives loggedEvents a new set
        // and the old one is no longer written. An empty batch dumps as "".
        oldEvents = loggedEvents;
        loggedEvents = new LinkedHashSet<String>();
        return builder.toString();
    }

    public synchronized void clear() {
        oldEvents.clear();
        loggedEvents.clear();
    }

}
