/*
 * Callbacks that the start, stop, lap and pause logic drives, such as starting, stopping and lap
 * events.
 */
package somo.common.control;

public interface StartCommandListener {

    public void doStart();

    public void doStop();

    public void getReady();

    public void removeNotification(boolean cancel);

    public void doLap();

    public void onPause(boolean paused);
}
