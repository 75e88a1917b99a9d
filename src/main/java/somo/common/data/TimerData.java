/*
 * Acts as a watchdog over the other data providers: each update from another provider restarts a
 * one-shot timer and records the time. If the timer expires after MAX_UPDATE_DELAY plus the
 * configured update delay with no data arriving, it writes that delay into its TimeData, resets
 * Protocol and logs an update timeout. It then re-arms the timer and notifies through the
 * inherited notifyDataUpdated. The composite bean it publishes wraps that TimeData with a fresh
 * MotionData.
 */
package somo.common.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.file.LoggableEventListener;

/**
 * TimerData provides time-related data and sends an update when no data
 * from other providers arrived within the update delay.
 */
public class TimerData extends DataProvider implements DataProviderSubscriber {

    private static final String TAG = TimerData.class.getSimpleName();

    public static final long MAX_UPDATE_DELAY = 2000;

    private TimerTask task;
    private Timer timer;
    /**
     * Static, so it is shared by every instance; only dataUpdated writes it.
     */
    private static long lastDataTimestamp;
    private TimeData mTimeData = new TimeData();

    public TimerData(final DataProviderObserver dataListener) {
        super(dataListener, TYPE_TIMER);
        CompositeData data = new CompositeData();
        data.addDataBean(mTimeData);
        data.addDataBean(new MotionData());
        addDataBean(data);
    }

    @Override
    public void dataUpdated(final DataBean dataBean, final DataProvider dataReceiver) {
        // Skips the provider's own timeout notifications, so a timeout neither counts as fresh
        // data nor postpones the next timeout.
        if (dataReceiver != this) {
            if (ApplConfig.DEBUG) {
                System.out.println("TimerData.dataUpdated() : done, timer reset");
            }
            chargeTimer();
            lastDataTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public void start() {
        chargeTimer();
        if (ApplConfig.DEBUG) {
            System.out.println("TimerData.start() ");
        }
    }

    /**
     * Keeps at most one pending one-shot timeout; every call drops the previous one and restarts
     * the full delay. Synchronized with stop: the sensor's thread, the caller's and the timer's own
     * call them at once.
     */
    protected synchronized void chargeTimer() {
        stop();
        task = new TimerTask() {
            @Override
            public void run() {
                // Reports the full elapsed delay. For example, with an update delay of 1000 the
                // value is 2000 + 1000 = 3000.
                mTimeData.setTime(MAX_UPDATE_DELAY + ApplConfig.getUpdateDelay());
                sendUpdates();
            }
        };
        // A new Timer is needed each time because stop cancels the old one, and a cancelled
        // java.util.Timer rejects any further schedule.
        timer = new Timer();
        try {
            timer.schedule(task, MAX_UPDATE_DELAY + ApplConfig.getUpdateDelay());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        if (ApplConfig.DEBUG) {
            System.out.println("TimerData.stop() ");
        }
    }

    @Override
    public Collection<Integer> getDataTypes() {
        return Arrays.asList(DataBean.TYPE_COMPOSITE, DataBean.TYPE_MOTION);
    }

    @Override
    public int getDataType() {
        return TYPE_TIMER;
    }

    private void sendUpdates() {
        Protocol.reset();
        LoggableEventListener.INSTANCE.addEvent(LoggableEventListener.EVENT_UPDATE_TIMEOUT);
        // Re-arms before notifying, so timeouts keep repeating once per period for as long as no
        // other provider reports.
        chargeTimer();
        notifyDataUpdated();
        System.out.println("TimerData.sendUpdates() : done");
    }

    public static long getLastDataTimestamp() {
        return lastDataTimestamp;
    }
}
