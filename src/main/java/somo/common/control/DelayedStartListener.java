package somo.common.control;

import java.util.Timer;
import java.util.TimerTask;

import somo.common.ApplConfig;
import somo.common.Protocol;

/**
 * Shared instance, with public constructors for separate ones. It holds whether a delayed start is
 * still waiting for a pedal or V0 signal, and it forwards start, stop and pause events to one
 * StartCommandListener.
 */
public class DelayedStartListener {

    public static final DelayedStartListener INSTANCE = new DelayedStartListener();

    /**
     * Timer used to cancel the delayed start after a timeout.
     * 
     * @uml.property name="timer"
     */
    private Timer timer;

    /**
     * Cancel task.
     * 
     * @uml.property name="cancelTask"
     */
    private TimerTask cancelTask;

    /**
     * Flag indicating wether the application is waiting for signal
     */
    private boolean waitingForSignal;

    /**
     * Listener to be notified by start events
     */
    private StartCommandListener startListener;

    public DelayedStartListener() {}

    public DelayedStartListener(final StartCommandListener listener) {

        startListener = listener;
    }

    /**
     * Method to schedule a delayed start or instantaneous start
     * 
     * @param delayedSt
     */
    public void scheduleStart(final byte delayedSt) {

        // Mode 0 starts at once. Modes 1 and 2 arm the wait, its timeout and call getReady, and the
        // start comes later from signalReceived. Any other value does nothing.
        switch (delayedSt) {
            // no delayed start, start immediately
            case ApplConfig.DELAYED_START_IMMEDIATELY:
                if (startListener != null) {

                    startListener.doStart();
                }
                break;
            // delayed start with pedaling or V0 signal => wait
            case ApplConfig.DELAYED_START_PEDAL:
            case ApplConfig.DELAYED_START_V0:

                waitingForSignal = true;
                removeCancelTask();
                scheduleTimeout();
                if (startListener != null) {

                    startListener.getReady();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new timer and schedules cancellation to be executed in 3 seconds.
     */
    private void scheduleTimeout() {

        // Runs cancelStart on the Timer's own thread after 3000 ms, unless removeCancelTask
        // cancels it first.
        cancelTask = new TimerTask() {

            @Override
            public void run() {

                cancelStart();
            }
        };
        this.timer = new Timer();
        this.timer.schedule(this.cancelTask, 3000);
    }

    public void onPedalSignal() {

        // A pedal signal starts the session only in delayed-start mode 1; mode 2 waits for V0
        // instead.
        if (this.waitingForSignal && ApplConfig.getDelayedStart() == ApplConfig.DELAYED_START_PEDAL) {

            signalReceived();
        }
    }

    public void onV0Signal() {

        if (this.waitingForSignal && ApplConfig.getDelayedStart() == ApplConfig.DELAYED_START_V0) {

            signalReceived();
        }
    }

    public void onAstpSignal() {

        // In stop mode 10 an ASTP signal stops the session whether or not a start is pending.
        if (ApplConfig.getStopMode() == ApplConfig.STOP_MODE_Astp) {

            startListener.doStop();
        }
    }

    /**
     * A signal to start the session is received.
     * 
     */
    private void signalReceived() {

        // The pending timeout is cancelled before starting, so it cannot call cancelStart on a
        // session that has already begun.
        removeCancelTask();
        waitingForSignal = false;
        if (startListener != null) {

            this.startListener.doStart();
            this.startListener.removeNotification(false);
        }
    }

    /**
     * Removes the cancel task from the timer and the timer.
     * 
     */
    private void removeCancelTask() {

        // Both null checks let this run when no timeout was scheduled. Clearing the fields lets a
        // new timeout be scheduled later.
        if (cancelTask != null) {

            cancelTask.cancel();
            cancelTask = null;
        }
        if (timer != null) {

            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops waiting for a signal and notifies the listener to cancel the start of the session.
     * 
     */
    public void cancelStart() {

        removeCancelTask();
        waitingForSignal = false;
        if (startListener != null) {

            this.startListener.removeNotification(true);
        }
    }

    /**
     * Sets the start listener
     * 
     */
    public void setStartListener(final StartCommandListener startListener) {

        this.startListener = startListener;
    }

    /**
     * @return the start listener
     */
    public StartCommandListener getStartListener() {

        return this.startListener;
    }

    public void onPauseSpeedSignal(boolean on) {

        // The listener is told only on a change of state, so repeated signals with the same value
        // produce no further callbacks.
        if (Protocol.isPaused() && !on) {

            Protocol.setPaused(false);
            startListener.onPause(false);
        }
        if (!Protocol.isPaused() && on) {

            Protocol.setPaused(true);
            startListener.onPause(true);
        }
    }

}
