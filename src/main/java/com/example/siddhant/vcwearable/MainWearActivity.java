/*
 * Runs a watch screen that shows a stopwatch and pages of ride statistics sent from a paired
 * device over the Wearable data layer, and sends the watch's start/stop and lap presses back as
 * messages. Incoming data arrives in onDataChanged, which hands each data map to updateData on the
 * UI thread; that copies the timer state, lap count and display settings into fields, then
 * refreshes the buttons, pager fragments, colours and screen timeout. Three Handlers drive
 * repeating work on the main thread: page auto-scroll, screen dimming and the stopwatch display.
 * onStart posts each of them and onStop removes them. Every view field stays null until the
 * WatchViewStub finishes inflating, and updateData, updateColours and updateTime dereference those
 * fields.
 */
package com.example.siddhant.vcwearable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.DismissOverlayView;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import somo.common.ApplConfig;
import somo.common.view.WatchSettings;

import vc.core.R;

/**
 * Implements the client callbacks and both Wearable listeners so that one instance handles
 * connection state, data item changes and messages; it registers itself with DataApi and
 * MessageApi only once onConnected fires.
 */
public class MainWearActivity extends FragmentActivity
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener {

    private static final String TAG = "MainWearActivity";
    private ViewPager pager;
    private TextView mTimeTxt;
    private WatchViewStub stub;
    private Button mLapButton;
    private Button mStartStopButton;
    /**
     * The invisible buttons get the same touch listeners as the visible ones, so a press on either
     * one triggers the same start/stop or lap action.
     */
    private Button mLapButton_invis;
    private Button mStartStopButton_invis;
    /**
     * Holds the start/stop button's background, captured right after the layout inflates.
     */
    public Drawable svButton;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; SendToDataLayerThread
     * also uses it from its own background thread.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Start time in milliseconds taken from the phone's data map; updateTime subtracts it from the
     * current time while the timer runs.
     */
    private long exactTimerStarted = 0L;

    /**
     * Elapsed milliseconds already counted before the current run, added on top of the live
     * interval. Example: started 1000, last 3000, now 5000 gives 5000 - 1000 + 3000 = 7000 ms on
     * screen.
     */
    private long exactTimerLast = 0L;

    /**
     * Tracks whether the local display loop is running, kept apart from timerStarted so updateData
     * posts the loop only when the timer changes from stopped to started, not on every data
     * update.
     */
    private boolean watchTimerOn = false;
    private boolean timerStarted = false;
    private boolean timerPaused = false;

    /**
     * Incremented locally on each accepted lap release, then overwritten by the phone's count on
     * the next data update.
     */
    private int mLapCount = 0;

    /**
     * Unit code from the phone, passed unchanged to the speed and distance pages.
     */
    private Byte units = 0;

    /**
     * This and the following display settings start at the WatchSettings defaults and are replaced
     * by values from each data map.
     */
    private boolean viewPagerAutoScroll = WatchSettings.AUTO_SCROLL_DEFAULT;

    private int viewPagerScrollDelay = WatchSettings.SCROLL_DELAY_DEFAULT;

    /**
     * Bitmask of the stat pages to show; getFragments builds one page for each bit that is set.
     */
    private int viewPagerStatsShown = WatchSettings.STATS_DEFAULT;

    private int wearableTextColour = WatchSettings.TEXT_COLOUR_DEFAULT;

    private int wearableHeaderColour = WatchSettings.HEADER_COLOUR_DEFAULT;

    private int wearableBackgroundColour = WatchSettings.BACKGROUND_COLOUR_DEFAULT;

    private int screenOffDelay = WatchSettings.SCREEN_TIMEOUT_DELAY_DEFAULT;
    /**
     * When true the system screen-off delay is applied; when false the window is kept on (see
     * setScreenOffTimer).
     */
    private boolean screenOffTimeOutEnabled = WatchSettings.SCREEN_TIMEOUT_DEFAULT;
    /**
     * The system screen-off timeout from before this activity, written back in onDestroy.
     */
    private int systemScreenOffDelay;

    private boolean mViewPagerStopScroll = false;
    /**
     * The vibration starts on press and is cancelled on release, so the buzz lasts as long as the
     * button is held, up to 5000 ms.
     */
    private final int VIBRATE_LENGTH = 5000;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so the timer, scroll and dim runnables all run on the UI thread.
     */
    private Handler timerHandler = new Handler();

    /**
     * Static so the static dismissApp can reach it, which means it refers to the overlay of
     * whichever instance set it last.
     */
    private static DismissOverlayView mDismissOverlay;
    private GestureDetector mDetector;
    /**
     * True while a Play services resolution activity is open; it stops onStart from reconnecting
     * and stops onConnectionFailed from starting a second resolution.
     */
    private boolean mResolvingError = false;
    /**
     * The same intent is kept so onDestroy stops exactly the service started in onCreate.
     */
    private Intent screenService;
    /**
     * Static pause flag for auto-scroll, flipped by toggleRotate and read by pageScrollRunnable.
     */
    private static boolean viewPagerStopScroll = false;
    private int nextPage = 0;

    /**
     * False while the pages are being rebuilt, so updateColours and updateStats do not walk an
     * adapter whose fragments are being removed.
     */
    private boolean validPager = false;

    Handler viewPageHandler = new Handler();

    /**
     * Advances the pager one page and wraps to the first page. Example: with 3 pages and page 2
     * showing, nextPage becomes 3, which is not below 3, so it resets to 0.
     */
    Runnable pageScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int childCount = pageAdapter.getCount();
            nextPage = pager.getCurrentItem() + 1;
            if (nextPage >= childCount) {
                nextPage = 0;
            }
            // The page moves only when auto-scroll is on and not paused; setCurrentItem with false
            // jumps without the smooth-scroll animation.
            if (viewPagerAutoScroll && viewPagerStopScroll == false) {
                pager.setCurrentItem(nextPage, false);
            }
            // Reposts even when paused or when auto-scroll is off, so turning scrolling back on
            // needs no new post; only onStop breaks the chain. The delay is read on each tick, so
            // a new delay from updateData takes effect on the next tick.
            viewPageHandler.postDelayed(this, viewPagerScrollDelay);
        }
    };
    //The delays for the screen dimming, may be adjusted
    private static int DIM_DELAY = 5000;
    private static int HIDE_BUTTONS_DELAY = 5000;
    Handler dimmingHandler = new Handler();
    //The Handler for the timeout on the watch buttons
    Handler timeOutHandler = new Handler();
    /**
     * Set by buttonTimeOut when a press lasts 5 s; the release that follows then sends nothing.
     * Each new press clears it.
     */
    boolean buttonsTimedOut = false;
    //Runnable to dim the screen when a period of time without user activity has passed
    Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            dimScreen();
        }
    };

    //Stops the buttons responding once they have been held down too long
    Runnable buttonTimeOut = new Runnable() {
        @Override
        public void run() {
            // Marked before the toast so the release, whenever it comes, already sees the press as
            // timed out.
            buttonsTimedOut = true;
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string
                    .button_press_timeout), Toast.LENGTH_LONG);
            // The message TextView is looked up only to centre the text; if the lookup finds
            // nothing, the toast is shown with its default alignment.
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            if (v != null) {
                v.setGravity(Gravity.CENTER);
            }

            toast.show();
        }
    };

    /***
     * Method called when activity is created,
     * Sets up the viewpager, the Google API client and the service
     * as well as setting the listeners to listen for the watch
     * buttons being pressed. Also sets the intro text for how to exit application
     * and displays this intro text
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wear);
        // UpdateService runs for the whole life of the activity and is stopped in onDestroy with
        // this same intent.
        screenService = new Intent(this, UpdateService.class);
        startService(screenService);
        // Reads the device's screen-off timeout before setScreenOffTimer overwrites it in onStart,
        // so onDestroy can write it back; if the setting is absent, the current screenOffDelay
        // default is used.
        systemScreenOffDelay = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, screenOffDelay);

        // The client is only built here; onStart connects it, and onConnected attaches the
        // listeners.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (SettingsManagerWear.DEBUG) {
            Log.d(TAG, "Start Activity");
        }
        // The WatchViewStub inflates its layout later and asynchronously, so every view lookup and
        // listener setup happens inside the inflated callback below.
        stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mTimeTxt = (TextView) stub.findViewById(R.id.timerTxt);
                mLapButton = (Button) stub.findViewById(R.id.lap_button);
                mStartStopButton = (Button) stub.findViewById(R.id.start_stop_button);
                mLapButton_invis = (Button) stub.findViewById(R.id.lap_button_invis);
                mStartStopButton_invis = (Button) stub.findViewById(R.id.start_stop_button_invis);
                final View tempButtons = stub.findViewById(R.id.buttons);
                // Raises the button container above its sibling views so it draws, and is
                // hit-tested, ahead of the pager.
                tempButtons.bringToFront();

                // On press: vibrate, show the pressed state and arm the 5 s timeout. On release:
                // stop vibrating, clear the pressed state and disarm the timeout, then send
                // StartStop unless the hold timed out. The listener returns false, so the button
                // still gets its normal touch handling.
                View.OnTouchListener startTouch = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vb.vibrate(VIBRATE_LENGTH);
                            mStartStopButton.setPressed(true);
                            // Arming the timeout and then clearing the flag both happen on the
                            // main thread, so the flag is false for this press until the 5 s
                            // runnable fires.
                            timeOutHandler.postDelayed(buttonTimeOut, 5000);
                            buttonsTimedOut = false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vb.cancel();
                            mStartStopButton.setPressed(false);
                            // Removing the timeout on a release within 5 s leaves buttonsTimedOut
                            // false, so the message is sent.
                            timeOutHandler.removeCallbacks(buttonTimeOut);
                            if (!buttonsTimedOut) {
                                String message = "StartStop";
                                // The send runs on a new thread because SendToDataLayerThread
                                // blocks on await() for the node list and for each send.
                                new SendToDataLayerThread("/message_path", message).start();
                            }
                        }
                        // Any touch on these buttons also restores full brightness and restarts
                        // the dim countdown.
                        resetDimTimer();
                        return false;
                    }
                };
                View.OnTouchListener lapTouch = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vb.vibrate(VIBRATE_LENGTH);
                            mLapButton.setPressed(true);
                            timeOutHandler.postDelayed(buttonTimeOut, 5000);
                            buttonsTimedOut = false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vb.cancel();
                            mLapButton.setPressed(false);
                            timeOutHandler.removeCallbacks(buttonTimeOut);
                            if (!buttonsTimedOut) {
                                // The lap label updates at once using pre-increment. Example: with
                                // mLapCount at 2 the button reads Lap 3 and the count becomes 3;
                                // the phone's value replaces it on the next data update.
                                mLapButton.setText(getString(R.string.lap) + " " + ++mLapCount);
                                String message = "Lap";
                                new SendToDataLayerThread("/message_path", message).start();
                            }
                        }
                        resetDimTimer();
                        return false;
                    }
                };
                // Both the visible and the invisible button of each pair share one listener, so
                // they also share the press, timeout and send logic.
                mStartStopButton.setOnTouchListener(startTouch);
                mStartStopButton_invis.setOnTouchListener(startTouch);

                mLapButton.setOnTouchListener(lapTouch);
                mLapButton_invis.setOnTouchListener(lapTouch);

                svButton = mStartStopButton.getBackground();

                // The pager exists only inside the inflated layout, so the pages are first built
                // here from the bitmask held at that moment.
                pager = (ViewPager) stub.findViewById(R.id.viewpager);
                initScrollPages();

                mDismissOverlay = (DismissOverlayView) findViewById(R.id.dismiss_overlay);
                mDismissOverlay.setIntroText(R.string.long_press_intro);
                // The library decides whether the exit hint still needs to be shown.
                mDismissOverlay.showIntroIfNecessary();
                // Raised last so the overlay covers the buttons and the pager when shown.
                mDismissOverlay.bringToFront();

            }
        });
        // Touches on the stub restore brightness; returning false lets them carry on to the views
        // underneath.
        stub.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetDimTimer();
                return false;
            }
        });
        // A long press shows the dismiss overlay; the detector only sees the events that reach
        // onTouchEvent, which are the touches no child view consumed.
        mDetector = new GestureDetector(this,  new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent ev) {
                mDismissOverlay.show();
            }
        });
    }

    /**
     * Shows the Play services error dialog when services are unavailable, but still goes on to
     * connect and to start the handler ticks.
     */
    @Override
    protected void onStart() {
        //Google API Availability Checks
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            if (SettingsManagerWear.DEBUG) {
                Log.d(TAG, "GooglePlayServices Available");
            }
        } else {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(result, this, 0);
            d.show();
            if (SettingsManagerWear.DEBUG) {
                Log.d(TAG, "GooglePlayServices Not Available");
            }
        }
        // While a resolution is open, onActivityResult does the reconnect instead.
        if (!mResolvingError) {
            mGoogleApiClient.connect();
        }
        // onStart posts one scroll tick, one dim tick and a running stopwatch, and onStop removes
        // them, so each start/stop pair leaves no tick queued.
        if (watchTimerOn) {
            timerHandler.postDelayed(updateTimerThread, 0);
        }
        viewPageHandler.postDelayed(pageScrollRunnable, viewPagerScrollDelay);
        dimmingHandler.postDelayed(dimRunnable, DIM_DELAY);
        // Applies the stored timeout setting on every start; the device's own value was already
        // saved in onCreate.
        setScreenOffTimer();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Listeners are added only once the client is connected, and onStop removes them before
        // disconnecting.
        mResolvingError = false;
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
    }

    @Override
    protected void onStop() {
        // Listeners are removed and the client disconnected only when it is connected and no
        // resolution is in progress.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected() && !mResolvingError) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        viewPageHandler.removeCallbacks(pageScrollRunnable);
        dimmingHandler.removeCallbacks(dimRunnable);
        timerHandler.removeCallbacks(updateTimerThread);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the service and writes back the device timeout saved in onCreate, undoing the
        // writes made by setScreenOffTimer.
        stopService(screenService);
        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, systemScreenOffDelay);
        // A newer instance may have set the overlay already.
        if (mDismissOverlay != null && mDismissOverlay.getContext() == this) {
            mDismissOverlay = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (SettingsManagerWear.DEBUG) {
            Log.d(TAG, "onConnectionSuspended(): Connection to Google API client was suspended");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (SettingsManagerWear.DEBUG) {
            Log.e(TAG, "onConnectionFailed(): Failed to connect, with result: " + result);
        }
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    // Set before starting the resolution so a repeated failure callback does not
                    // open a second one.
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            } else {
                if (SettingsManagerWear.DEBUG) {
                    Log.e(TAG, "Connection to Google API client has failed");
                }
                mResolvingError = false;
                Wearable.DataApi.removeListener(mGoogleApiClient, this);
                Wearable.MessageApi.removeListener(mGoogleApiClient, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // The flag is cleared whatever the result; a reconnect happens only on RESULT_OK and
            // when the client is neither connecting nor connected.
            mResolvingError = false;
            if (resultCode == RESULT_OK && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector gets each event first; if it does not report the event handled, the
        // default activity handling runs.
        return mDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }


    /**
     * Only writes a debug log, posted to the UI thread; deleted items, unknown events, messages
     * and peer changes all end here.
     */
    private void generateEvent(final String title, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SettingsManagerWear.DEBUG) {
                    Log.d(TAG, "Generate event:" + title + " " + text);
                }
            }
        });
    }

    /**
     * Copies every stat, the timer state, the lap count and the display settings out of the map,
     * then refreshes the views, on the UI thread because it touches views. A key missing from the
     * map reads as the getter's default, zero or false, unless a fallback is passed explicitly.
     */
    private void updateData(final String title, final DataMap dataMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float speed = dataMap.getFloat(ApplConfig.WATCH_SPEED_KEY);
                float speed_avg = dataMap.getFloat(ApplConfig.WATCH_SPEED_AVG_KEY);
                float speed_max = dataMap.getFloat(ApplConfig.WATCH_SPEED_MAX_KEY);
                float distance = dataMap.getFloat(ApplConfig.WATCH_DISTANCE_KEY);
                float power = dataMap.getFloat(ApplConfig.WATCH_POWER_KEY);
                float power_avg = dataMap.getFloat(ApplConfig.WATCH_POWER_AVG_KEY);
                float power_max = dataMap.getFloat(ApplConfig.WATCH_POWER_MAX_KEY);
                int rpm = dataMap.getInt(ApplConfig.WATCH_CADENCE_KEY);
                int rpm_avg = dataMap.getInt(ApplConfig.WATCH_CADENCE_AVG_KEY);
                int rpm_max = dataMap.getInt(ApplConfig.WATCH_CADENCE_MAX_KEY);
                int bpm = dataMap.getInt(ApplConfig.WATCH_HR_KEY);
                int bpm_avg = dataMap.getInt(ApplConfig.WATCH_HR_AVG_KEY);
                int bpm_max = dataMap.getInt(ApplConfig.WATCH_HR_MAX_KEY);
                timerStarted = dataMap.getBoolean(ApplConfig.WATCH_STARTED_KEY);
                timerPaused = dataMap.getBoolean(ApplConfig.WATCH_PAUSED_KEY);
                // Each update re-anchors the stopwatch to the phone's start time and elapsed
                // total, so any drift in the local display is corrected.
                exactTimerStarted = dataMap.getLong(ApplConfig.WATCH_TIMER_STARTED_KEY);
                exactTimerLast = dataMap.getLong(ApplConfig.WATCH_TIMER_LAST_KEY);
                units = dataMap.getByte(ApplConfig.WATCH_UNITS_KEY);
                mLapCount = dataMap.getInt(ApplConfig.WATCH_LAP_KEY);
                mLapButton.setText(getString(R.string.lap) + " " + mLapCount);
                if (timerStarted) {
                    mStartStopButton.setText(getString(R.string.stop));
                } else {
                    mStartStopButton.setText(getString(R.string.start));
                }
                // Starts the display loop only when the timer goes from stopped to started; if the
                // loop is already running it keeps going with the new anchors. On stop it clears
                // the flag, draws the final time once from exactTimerLast and removes the loop.
                if (timerStarted && !watchTimerOn) {
                    watchTimerOn = true;
                    timerHandler.postDelayed(updateTimerThread, 0);
                } else if (!timerStarted) {
                    watchTimerOn = false;
                    updateTime();
                    timerHandler.removeCallbacks(updateTimerThread);
                }
                updateStats(speed, speed_avg, speed_max, distance, bpm, bpm_avg, bpm_max, rpm, rpm_avg, rpm_max, power, power_avg, power_max);
                // Auto-scroll falls back to the default, but the scroll delay and stats mask have
                // no fallback, so a missing key reads as 0.
                viewPagerAutoScroll = dataMap.getBoolean(ApplConfig.WATCH_AUTOSCROLL_KEY, WatchSettings.AUTO_SCROLL_DEFAULT);
                viewPagerScrollDelay = dataMap.getInt(ApplConfig.WATCH_SCROLLDELAY_KEY);
                int tempStatsDisplay = dataMap.getInt(ApplConfig.WATCH_SCROLLSTATS_KEY);
                int newTextColour = dataMap.getInt(ApplConfig.WATCH_TEXT_COLOUR_KEY, wearableTextColour);
                int newBackgroundColour = dataMap.getInt(ApplConfig.WATCH_BCK_COLOUR_KEY, wearableBackgroundColour);
                int newHeaderColour = dataMap.getInt(ApplConfig.WATCH_HDR_COLOUR_KEY, wearableHeaderColour);
                int tempScreenOffDelay = dataMap.getInt(ApplConfig.WATCH_SCREENTIMEOUT_DELAY_KEY, screenOffDelay);
                boolean tempScreenOffEnable = dataMap.getBoolean(ApplConfig.WATCH_SCREENTIMEOUT_ENABLED_KEY, screenOffTimeOutEnabled);
                // A changed page mask rebuilds all pages, then recolours them so the new fragments
                // get the current colours.
                if (tempStatsDisplay != viewPagerStatsShown) {
                    viewPagerStatsShown = tempStatsDisplay;
                    reInitScrollPages();
                    updateColours();
                }
                // The three colours are compared as a set: any one change assigns all three and
                // repaints everything.
                if (newTextColour != wearableTextColour || newBackgroundColour != wearableBackgroundColour || newHeaderColour != wearableHeaderColour) {
                    wearableTextColour = newTextColour;
                    wearableBackgroundColour = newBackgroundColour;
                    wearableHeaderColour = newHeaderColour;
                    updateColours();
                }
                // The device setting is rewritten only when the enable flag or the delay actually
                // changes.
                if (tempScreenOffEnable != screenOffTimeOutEnabled || tempScreenOffDelay != screenOffDelay) {
                    screenOffTimeOutEnabled = tempScreenOffEnable;
                    screenOffDelay = tempScreenOffDelay;
                    setScreenOffTimer();
                }
            }
        });
    }

    /**
     * Running: now minus start plus the earlier total. Paused or stopped: the earlier total alone.
     * Example: paused with exactTimerLast 65000 shows 65000 ms, whatever the clock reads.
     */
    private void updateTime() {
        long timeInMilliseconds = 0L;
        if (timerStarted && !timerPaused) {
            timeInMilliseconds = System.currentTimeMillis() - exactTimerStarted + exactTimerLast;
        } else {
            timeInMilliseconds = exactTimerLast;
        }
        mTimeTxt.setText(ApplConfig.formatTimeWatch(timeInMilliseconds));
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        if (SettingsManagerWear.DEBUG) {
            Log.d(TAG, "onDataChanged(): " + dataEvents);
        }
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);
        dataEvents.close();
        for (DataEvent event : events) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                // Only changes on the wearable data path update the display; start-app items are
                // ignored and any other path is just logged.
                if (ListenerService.getWearableDataPath().equals(path)) {
                    if (SettingsManagerWear.DEBUG) {
                        Log.d(TAG, "Data Changed for WEARABLE_DATA_PATH");
                    }
                    DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

                    updateData("SpeedData Changed", dataMap);
                } else if (ListenerService.getWearableStartAppPath()
                        .equals(path)) {
                    // The start app path needs no handling here
                } else {
                    if (SettingsManagerWear.DEBUG) {
                        Log.d(TAG, "Unrecognized path: " + path);
                    }
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                generateEvent("DataItem Deleted", event.getDataItem()
                        .toString());
            } else {
                generateEvent("Unknown data event type", "Type = "
                        + event.getType());
            }
        }
    }


    @Override
    public void onMessageReceived(final MessageEvent event) {
        if (SettingsManagerWear.DEBUG) {
            Log.d(TAG, "onMessageReceived: " + event);
        }
        generateEvent("Message", event.toString());
    }

    /**
     * Peer changes are only logged with the node id.
     */
    public void onPeerConnected(final Node node) {
        generateEvent("Node Connected", node.getId());
    }

    public void onPeerDisconnected(final Node node) {
        generateEvent("Node Disconnected", node.getId());
    }

    /**
     * Request code that ties the resolution result in onActivityResult back to onConnectionFailed.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1000;

    /**
     * Serves a fixed list of page fragments. The FragmentManager is kept so clearAll can remove
     * the fragments the base adapter left attached before a new adapter replaces this one.
     */
    class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private FragmentManager fragMan;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {

            super(fm);
            this.fragments = fragments;
            fragMan = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // The base adapter calls this only when no fragment is already attached under the
            // page's tag, so a list entry is the live page only if no older fragment held that
            // tag.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * The list is the same one the adapter reads, so after clearing it getCount returns 0.
         * Each fragment is removed at once, in its own transaction, so the new adapter finds none
         * of them under its page tags.
         */
        public void clearAll() {
            for (int i = 0; i < fragments.size(); i++) {
                fragMan.beginTransaction().remove(fragments.get(i)).commitNow();

            }
            fragments.clear();
        }
    }

    /**
     * Adds the pages in a fixed order: speed current/average/max, distance, heart rate, cadence,
     * then power, each only if its bit is set. Example: a mask with only the speed and heart-rate
     * current bits gives two pages, speed first. A mask of 0 gives an empty list and an empty
     * pager.
     */
    private List<Fragment> getFragments() {

        List<Fragment> fList = new ArrayList<Fragment>();
        //Each bit of viewPagerStatsShown enables one page
        if ((viewPagerStatsShown & WatchSettings.SPEED_STAT) != 0) {
            fList.add(SpeedPageFragment.newInstance(getString(R.string.kmh_text), this.getApplicationContext(), ViewPagerFragment.SPOT_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.SPEED_STAT_AVG) != 0) {
            fList.add(SpeedPageFragment.newInstance(getString(R.string.kmh_text), this.getApplicationContext(), ViewPagerFragment.AVG_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.SPEED_STAT_MAX) != 0) {
            fList.add(SpeedPageFragment.newInstance(getString(R.string.kmh_text), this.getApplicationContext(), ViewPagerFragment.MAX_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.DISTANCE_STAT) != 0) {
            fList.add(DistancePageFragment.newInstance(getString(R.string.distance), this.getApplicationContext()));
        }
        if ((viewPagerStatsShown & WatchSettings.HR_STAT) != 0) {
            fList.add(HeartRatePageFragment.newInstance(getString(R.string.bpm), this.getApplicationContext(), ViewPagerFragment.SPOT_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.HR_STAT_AVG) != 0) {
            fList.add(HeartRatePageFragment.newInstance(getString(R.string.bpm), this.getApplicationContext(), ViewPagerFragment.AVG_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.HR_STAT_MAX) != 0) {
            fList.add(HeartRatePageFragment.newInstance(getString(R.string.bpm), this.getApplicationContext(), ViewPagerFragment.MAX_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.CADENCE_STAT) != 0) {
            fList.add(CadencePageFragment.newInstance(getString(R.string.rpm), this.getApplicationContext(), ViewPagerFragment.SPOT_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.CADENCE_STAT_AVG) != 0) {
            fList.add(CadencePageFragment.newInstance(getString(R.string.rpm), this.getApplicationContext(), ViewPagerFragment.AVG_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.CADENCE_STAT_MAX) != 0) {
            fList.add(CadencePageFragment.newInstance(getString(R.string.rpm), this.getApplicationContext(), ViewPagerFragment.MAX_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.POWER_STAT) != 0) {
            fList.add(PowerPageFragment.newInstance(getString(R.string.watts), this.getApplicationContext(), ViewPagerFragment.SPOT_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.POWER_STAT_AVG) != 0) {
            fList.add(PowerPageFragment.newInstance(getString(R.string.watts), this.getApplicationContext(), ViewPagerFragment.AVG_TYPE));
        }
        if ((viewPagerStatsShown & WatchSettings.POWER_STAT_MAX) != 0) {
            fList.add(PowerPageFragment.newInstance(getString(R.string.watts), this.getApplicationContext(), ViewPagerFragment.MAX_TYPE));
        }
        return fList;
    }

    MyPageAdapter pageAdapter;

    /**
     * Builds a fresh adapter from the current mask; the offscreen limit of 15 exceeds the thirteen
     * possible pages, so every page stays created whichever one is showing, and updateStats and
     * updateColours can reach them all.
     */
    private void initScrollPages() {
        List<Fragment> fragments = getFragments();
        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        pageAdapter.notifyDataSetChanged();
        pager.setAdapter(pageAdapter);
        pager.setOffscreenPageLimit(15);

        // Set last so the stat and colour loops only see a fully attached adapter.
        validPager = true;
    }

    /**
     * Order matters: validPager is cleared first, the old fragments are removed from the manager,
     * and the pager is emptied and detached before the new adapter is built.
     */
    private void reInitScrollPages() {
        validPager = false;
        pageAdapter.clearAll();
        pager.removeAllViews();
        pager.setAdapter(null);
        initScrollPages();
    }

    /**
     * Stops only the local display loop, and only when the label reads stop; it neither changes
     * the label nor sends a message.
     */
    public void toggleStartButton() {
        if (mStartStopButton.getText().equals(getString(R.string.stop))) {
            watchTimerOn = false;
            timerHandler.removeCallbacks(updateTimerThread);
        }
    }

    /**
     * Paints the timer text and the main view, then passes all three colours to each page by its
     * fragment class; pages of any other class are left unchanged.
     */
    public void updateColours() {
        final Drawable backgroundColour = new ColorDrawable(wearableBackgroundColour);

        mTimeTxt.setTextColor(wearableTextColour);
        mTimeTxt.setBackground(backgroundColour);
        final View mainView = findViewById(R.id.main_view);
        mainView.setBackgroundColor(wearableBackgroundColour);
        if (validPager) {
            for (int i = 0; i < pageAdapter.getCount(); i++) {
                final Fragment tempFragment = pageAdapter.getItem(i);
                if (tempFragment instanceof SpeedPageFragment) {
                    ((SpeedPageFragment) tempFragment).setColour(wearableTextColour, wearableBackgroundColour, wearableHeaderColour);
                } else if (tempFragment instanceof DistancePageFragment) {
                    ((DistancePageFragment) tempFragment).setColour(wearableTextColour, wearableBackgroundColour, wearableHeaderColour);
                } else if (tempFragment instanceof HeartRatePageFragment) {
                    ((HeartRatePageFragment) tempFragment).setColour(wearableTextColour, wearableBackgroundColour, wearableHeaderColour);
                } else if (tempFragment instanceof CadencePageFragment) {
                    ((CadencePageFragment) tempFragment).setColour(wearableTextColour, wearableBackgroundColour, wearableHeaderColour);
                } else if (tempFragment instanceof PowerPageFragment) {
                    ((PowerPageFragment) tempFragment).setColour(wearableTextColour, wearableBackgroundColour, wearableHeaderColour);
                }
            }
        }
    }

    /**
     * Routes each value to the pages by fragment class, and within a class by mType (current,
     * average or max); the distance page has no type and always gets the distance. Units go only
     * to the speed and distance pages. Nothing happens while the pager is being rebuilt.
     */
    public void updateStats(float speed, float speed_avg, float speed_max, float distance, int bpm, int bpm_avg, int bpm_max, int rpm, int rpm_avg, int rpm_max, float power, float power_avg, float power_max) {
        if (validPager) {
            for (int i = 0; i < pageAdapter.getCount(); i++) {
                final Fragment tempFragment = pageAdapter.getItem(i);
                if (tempFragment instanceof SpeedPageFragment) {
                    SpeedPageFragment speedFragment = ((SpeedPageFragment) tempFragment);
                    if (speedFragment.mType == ViewPagerFragment.SPOT_TYPE) {
                        speedFragment.updateSpeed(speed, units);
                    } else if (speedFragment.mType == ViewPagerFragment.AVG_TYPE) {
                        speedFragment.updateSpeed(speed_avg, units);
                    } else if (speedFragment.mType == ViewPagerFragment.MAX_TYPE) {
                        speedFragment.updateSpeed(speed_max, units);
                    }
                }
                if (tempFragment instanceof DistancePageFragment) {
                    ((DistancePageFragment) tempFragment).updateDistance(distance, units);
                }
                if (tempFragment instanceof HeartRatePageFragment) {
                    HeartRatePageFragment hrFragment = ((HeartRatePageFragment) tempFragment);
                    if (hrFragment.mType == ViewPagerFragment.SPOT_TYPE) {
                        hrFragment.updateHeartRate(bpm);
                    } else if (hrFragment.mType == ViewPagerFragment.AVG_TYPE) {
                        hrFragment.updateHeartRate(bpm_avg);
                    } else if (hrFragment.mType == ViewPagerFragment.MAX_TYPE) {
                        hrFragment.updateHeartRate(bpm_max);
                    }
                }
                if (tempFragment instanceof CadencePageFragment) {
                    CadencePageFragment CadenceFragment = ((CadencePageFragment) tempFragment);
                    if (CadenceFragment.mType == ViewPagerFragment.SPOT_TYPE) {
                        CadenceFragment.updateCadence(rpm);
                    } else if (CadenceFragment.mType == ViewPagerFragment.AVG_TYPE) {
                        CadenceFragment.updateCadence(rpm_avg);
                    } else if (CadenceFragment.mType == ViewPagerFragment.MAX_TYPE) {
                        CadenceFragment.updateCadence(rpm_max);
                    }
                }
                if (tempFragment instanceof PowerPageFragment) {
                    PowerPageFragment powerFragment = ((PowerPageFragment) tempFragment);
                    if (powerFragment.mType == ViewPagerFragment.SPOT_TYPE) {
                        powerFragment.updatePower(power);
                    } else if (powerFragment.mType == ViewPagerFragment.AVG_TYPE) {
                        powerFragment.updatePower(power_avg);
                    } else if (powerFragment.mType == ViewPagerFragment.MAX_TYPE) {
                        powerFragment.updatePower(power_max);
                    }
                }
            }
            // Notifies the adapter once after all pages have their new values.
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the overlay held in the static field, which belongs to the instance that set it last.
     */
    public static void dismissApp() {
        mDismissOverlay.show();
    }

    /**
     * Flips the static pause flag and returns its new value, so true means auto-scroll is now
     * paused. Example: the first call returns true, the next returns false.
     */
    public static boolean toggleRotate() {
        if (viewPagerStopScroll) {
            viewPagerStopScroll = false;
        } else {
            viewPagerStopScroll = true;
        }
        return viewPagerStopScroll;
    }

    /**
     * Redraws the stopwatch and reposts with no delay, so the display refreshes on each pass of
     * the main looper until updateData, toggleStartButton or onStop removes it.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            updateTime();
            //reposts itself to keep the displayed time updated
            timerHandler.postDelayed(this, 0);
        }

    };
    /***
     *Restores the screen brightness and restarts the dimming timer
     */
    public void resetDimTimer() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, undoing dimScreen.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
        // Removing before posting keeps at most one dim pending, so repeated touches push the dim
        // back rather than stacking several.
        dimmingHandler.removeCallbacks(dimRunnable);
        dimmingHandler.postDelayed(dimRunnable, DIM_DELAY);
    }

    /**
     * Sets this window's brightness to 0.1 on the 0 to 1 scale and cancels any pending dim; the
     * next touch's resetDimTimer restores it and restarts the countdown.
     */
    public void dimScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.1f;
        getWindow().setAttributes(lp);
        dimmingHandler.removeCallbacks(dimRunnable);
    }


    /**
     * Enabled: drops the keep-screen-on flag and writes the configured delay to the device
     * setting. Disabled: keeps the window on and writes -1. These writes change the device-wide
     * setting, not just this window, which is why onDestroy writes back the saved value.
     */
    public void setScreenOffTimer() {
        if (screenOffTimeOutEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, screenOffDelay);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -1);
        }
    }

    /**
     * Sends one message to every connected node; both steps block on await(), so it runs on its
     * own thread, never on the UI thread.
     */
    public class SendToDataLayerThread extends Thread {
        String path;
        String message;

        // Constructor to send a message to the data layer
        SendToDataLayerThread(String messagePath, String msg) {
            path = messagePath;
            message = msg;
        }

        public void run() {
            // With no connected nodes the loop does not run and the message is not sent anywhere.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
            for (Node node : nodes.getNodes()) {
                // The string is encoded with the platform default charset, and each node gets its
                // own blocking send.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, message.getBytes()).await();
                // Success or failure is logged only in debug builds; a failed send is not retried.
                if (result.getStatus().isSuccess()) {
                    if (SettingsManagerWear.DEBUG) {
                        Log.v(TAG, "Message: {" + message + "} sent to: " + node.getDisplayName());
                    }

                } else {
                    // Log an error
                    if (SettingsManagerWear.DEBUG) {
                        Log.v(TAG, "ERROR: failed to send Message");
                    }

                }
            }
        }
    }

}
