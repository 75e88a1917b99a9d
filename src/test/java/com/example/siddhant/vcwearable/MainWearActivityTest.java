/*
 * Drives MainWearActivity under Robolectric with phone updates sent as data-map changes on the
 * data path, then checks what its views, window, system settings, vibrator, toasts and Play
 * services client show. Time is moved on the paused main looper, except for the stopwatch, which
 * reads the wall clock and keeps reposting itself, so it is stepped task by task. Some tests read
 * private fields of the activity by name, so renaming those fields breaks them.
 */
package com.example.siddhant.vcwearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.DismissOverlayView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import somo.common.view.WatchSettings;

import vc.core.R;

/**
 * The toast shadow is installed for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWearActivityTest.TextToastView.class)
public class MainWearActivityTest {

    private ActivityController<MainWearActivity> controller;
    private MainWearActivity activity;

    /**
     * On a device a text toast has a view with its message for targets below 30, as this app's
     * is; Robolectric's toasts have none.
     */
    @Implements(Toast.class)
    public static class TextToastView extends ShadowToast {
        @Implementation
        protected View getView() {
            // Made once per toast; setView keeps it, so later calls return the same TextView.
            if (super.getView() == null) {
                TextView message = new TextView(RuntimeEnvironment.getApplication());
                message.setId(android.R.id.message);
                setView(message);
            }
            return super.getView();
        }
    }

    /**
     * The user's screen-off timeout before the app starts
     */
    private static final int USER_SCREEN_TIMEOUT = 60000;

    @Before
    public void startApp() {
        // Set before the activity starts, so the timeout it restores on destroy is a known value,
        // checked at the end of the screen test.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, USER_SCREEN_TIMEOUT);
        // setup() takes the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(MainWearActivity.class).setup();
        activity = controller.get();
    }

    private void send(DataMap dataMap) {
        activity.onDataChanged(PhoneData.changed(ListenerService.getWearableDataPath(), dataMap));
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due within that span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The running stopwatch reposts itself at once, so the looper never idles.
     */
    private static void runTasks(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A page's view is found through the pager's adapter by position.
     */
    private View page(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void touch(View v, int action, long time) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10, 10, 0));
    }

    /**
     * Asserts the stopwatch shows a time from the range, which its tenths may round down.
     */
    private void assertShownBetween(long from, long to) {
        // For 0:01:12.5 the parts are 0, 01, 12 and 5, giving ((0 * 60 + 1) * 60 + 12) * 1000 + 5
        // * 100 = 72500.
        String[] p = text(activity.getWindow().getDecorView(), R.id.timerTxt).split("[:.]");
        long shown = ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 1000
                + Long.parseLong(p[3]) * 100;
        // The lower bound is cut to whole tenths, so 72549 becomes 72500 and a display rounded
        // down to the tenth still passes.
        assertTrue(shown + " not in " + from + ".." + to, shown >= from / 100 * 100 && shown <= to);
    }

    @Test
    public void stopwatchRunsWhileStartedAndFreezesWhenStopped() throws InterruptedException {
        DataMap m = PhoneData.ride();
        m.putBoolean("started", true);
        // The stopwatch began 10 s ago with 60 s already on it, so about 70 s, 0:01:10.x, should
        // show.
        long started = System.currentTimeMillis() - 10000;
        m.putLong("exactTimerStarted", started);
        m.putLong("exactTimerLast", 60000);
        // before and the time read after the tasks bound what the stopwatch can have read from the
        // wall clock.
        long before = System.currentTimeMillis();
        send(m);
        runTasks(10);
        assertShownBetween(60000 + before - started, 60000 + System.currentTimeMillis() - started);
        assertEquals("Stop", text(activity.getWindow().getDecorView(), R.id.start_stop_button));
        // The stopwatch reads the wall clock, so it moves on with it.
        Thread.sleep(300);
        before = System.currentTimeMillis();
        runTasks(10);
        assertShownBetween(60000 + before - started, 60000 + System.currentTimeMillis() - started);
        // It stops with the activity and runs on when it starts again.
        Handler timerHandler = ReflectionHelpers.getField(activity, "timerHandler");
        Runnable stopwatch = ReflectionHelpers.getField(activity, "updateTimerThread");
        // Stopping removes the stopwatch's pending callback and starting posts it again.
        controller.stop();
        assertFalse(timerHandler.hasCallbacks(stopwatch));
        controller.start();
        assertTrue(timerHandler.hasCallbacks(stopwatch));

        // Once stopped, the display shows exactTimerLast alone: 72500 ms is 0:01:12.5, however
        // long the looper idles.
        m.putBoolean("started", false);
        m.putLong("exactTimerLast", 72500);
        send(m);
        idleFor(3000);
        assertEquals("0:01:12.5", text(activity.getWindow().getDecorView(), R.id.timerTxt));
        assertEquals("Start", text(activity.getWindow().getDecorView(), R.id.start_stop_button));
    }

    @Test
    public void pagesShowValuesInTheChosenUnits() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Before any data, the pager has one page per bit set in the default stats mask; the
        // asserts below use five of them.
        assertEquals(Integer.bitCount(WatchSettings.STATS_DEFAULT), pager.getAdapter().getCount());
        send(PhoneData.ride());
        // Each assert joins a page's label and values with spaces, so one string checks them all.
        assertEquals("km/h 23 7", text(page(0), R.id.sf_label) + " " + text(page(0), R.id.sf_integer)
                + " " + text(page(0), R.id.sf_fraction));
        assertEquals("km 12.35", text(page(1), R.id.df_label) + " " + text(page(1), R.id.df_value));
        assertEquals("bpm ---", text(page(2), R.id.pf_label) + " " + text(page(2), R.id.pf_value));
        assertEquals("85", text(page(3), R.id.pf_value));
        assertEquals("210", text(page(4), R.id.pf_value));

        // With units set to 1 the labels change to mph and miles and the distance is converted; a
        // speed of 180 shows as dashes instead of digits.
        DataMap m = PhoneData.ride();
        m.putByte("units", (byte) 1);
        m.putFloat("speed", 180f);
        send(m);
        assertEquals("mph -- -", text(page(0), R.id.sf_label) + " " + text(page(0), R.id.sf_integer)
                + " " + text(page(0), R.id.sf_fraction));
        assertEquals("miles 7.671", text(page(1), R.id.df_label) + " " + text(page(1), R.id.df_value));
    }

    @Test
    public void newScrollStatsRebuildsThePagesAndTheNextValuesShowOnThem() {
        DataMap m = PhoneData.ride();
        // Three bits are set, 0x0504, so three pages are built.
        m.putInt("scrollStats", 0x0004 | 0x0100 | 0x0400);
        m.putInt("heartRate_avg", 142);
        m.putInt("textColour", 0xFF00FF00);
        send(m);
        // Sent twice so that the values are checked on the pages built by the first send.
        send(m);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("km/h max 41 5", text(page(0), R.id.sf_label) + " " + text(page(0), R.id.sf_integer)
                + " " + text(page(0), R.id.sf_fraction));
        assertEquals("bpm avg 142", text(page(1), R.id.pf_label) + " " + text(page(1), R.id.pf_value));
        assertEquals("watts 210", text(page(2), R.id.pf_label) + " " + text(page(2), R.id.pf_value));
        // The textColour value reaches the page values; the one checked is the heart-rate value on
        // page 1.
        assertEquals(0xFF00FF00, ((TextView) page(1).findViewById(R.id.pf_value)).getCurrentTextColor());
    }

    @Test
    public void lapReleaseRaisesTheLapAtOnceAndHoldingPastFiveSecondsCancels() {
        send(PhoneData.ride());
        View lap = activity.findViewById(R.id.lap_button);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Pressing vibrates until release, and a release 100 ms later changes the button to Lap 4.
        touch(lap, MotionEvent.ACTION_DOWN, 0);
        assertTrue(shadowOf(vibrator).isVibrating());
        touch(lap, MotionEvent.ACTION_UP, 100);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals("Lap 4", text(activity.getWindow().getDecorView(), R.id.lap_button));

        View lapInvisible = activity.findViewById(R.id.lap_button_invis);
        // The hidden lap button is held past 5000 ms: the timeout toast shows, and the later
        // release leaves the label at Lap 4.
        touch(lapInvisible, MotionEvent.ACTION_DOWN, 200);
        idleFor(5000);
        assertEquals(activity.getString(R.string.button_press_timeout), ShadowToast.getTextOfLatestToast());
        touch(lapInvisible, MotionEvent.ACTION_UP, 5300);
        assertEquals("Lap 4", text(activity.getWindow().getDecorView(), R.id.lap_button));
    }

    @Test
    public void pagesScrollByThemselvesUntilATapAndADoubleTapStartsThemAgain() {
        // toggleRotate flips static state that outlives a test, so it is brought to a known value
        // before pages are counted.
        if (MainWearActivity.toggleRotate()) {
            MainWearActivity.toggleRotate();
        }
        DataMap m = PhoneData.ride();
        m.putInt("scrollDelay", 2000);
        send(m);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // With a 2000 ms delay the first move is seen within 1000 ms and the next one 2000 ms
        // later.
        idleFor(1000);
        assertEquals(1, pager.getCurrentItem());
        idleFor(2000);
        assertEquals(2, pager.getCurrentItem());

        View speedPage = page(0);
        long t = SystemClock.uptimeMillis();
        // A single tap stops scrolling: 4000 ms later the pager is still on page 2.
        touch(speedPage, MotionEvent.ACTION_DOWN, t);
        touch(speedPage, MotionEvent.ACTION_UP, t + 50);
        idleFor(4000);
        assertEquals(2, pager.getCurrentItem());

        t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart start it again, with a toast and a 250 ms vibration, and 2000 ms
        // later it moves to page 3.
        touch(speedPage, MotionEvent.ACTION_DOWN, t);
        touch(speedPage, MotionEvent.ACTION_UP, t + 50);
        touch(speedPage, MotionEvent.ACTION_DOWN, t + 150);
        touch(speedPage, MotionEvent.ACTION_UP, t + 200);
        assertEquals(activity.getString(R.string.start_scroll), ShadowToast.getTextOfLatestToast());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        idleFor(2000);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void screenDimsAfterFiveSecondsATouchRestoresItAndTheTimeoutIsSet() {
        idleFor(5000);
        // After 5000 ms without a touch the window brightness is 0.1; a touch returns it to the
        // system value.
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        touch(page(0), MotionEvent.ACTION_DOWN, 0);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The system timeout has become the app's default, then takes the phone's value, and
        // becomes -1 with the keep-screen-on flag once the phone turns the timeout off.
        assertEquals(WatchSettings.SCREEN_TIMEOUT_DELAY_DEFAULT, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        DataMap m = PhoneData.ride();
        m.putInt("screenTimeoutDelay", 30000);
        send(m);
        assertEquals(30000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        m.putBoolean("screenTimeoutEnabled", false);
        send(m);
        assertEquals(-1, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Destroying the activity puts the user's 60000 ms back.
        controller.pause().stop().destroy();
        assertEquals(USER_SCREEN_TIMEOUT, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void longPressShowsTheDismissOverlayWhoseCloseControlFinishesTheActivity() {
        long t = SystemClock.uptimeMillis();
        // A down with no up is held for 1000 ms, long enough to show the dismiss overlay; its
        // second child is the close control.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(1000);
        DismissOverlayView overlay = (DismissOverlayView) activity.findViewById(R.id.dismiss_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        View close = ((ViewGroup) overlay).getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPlayServicesShowsTheErrorDialogAndAResolvedFailureConnectsAtTheNextStart() {
        // With Play services reported missing, the activity shows an error dialog during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        GoogleApiClient client = ReflectionHelpers.getField(activity, "mGoogleApiClient");
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A failure with a resolution makes the activity start it for a result, recorded as an
        // intent-sender request.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.RESOLUTION_REQUIRED, resolution));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        // Without a result, restarting does not connect the client; after RESULT_OK for the
        // request's code, the next start connects or is connecting.
        controller.stop();
        controller.start();
        assertFalse(client.isConnecting());
        controller.stop();
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        controller.start();
        assertTrue(client.isConnecting() || client.isConnected());
    }
}
