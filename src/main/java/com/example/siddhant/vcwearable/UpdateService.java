/*
 * A background service that registers for screen-on and screen-off broadcasts for its whole
 * lifetime. Each start command reads a screen_state extra. The first command after creation only
 * clears firstTime. A later command whose screen_state is false, or absent, opens MainWearActivity
 * in a fresh task and stops the service.
 */
package com.example.siddhant.vcwearable;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class UpdateService extends Service {
    private boolean firstTime = true;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver listens for both screen actions through one filter. It is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        // A sticky restart creates a new instance and runs onCreate again, so the first command
        // after any restart never launches the activity.
        firstTime = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String TAG = "HelloService";

        Log.d(TAG, "Service onStartCommand");

        // A sticky restart delivers a null intent
        boolean screenOn = intent != null && intent.getBooleanExtra("screen_state", false);

        // For example, the first command does nothing here. A second command carrying screen_state
        // false launches the activity, while one carrying true does nothing.
        if (!firstTime) {
            if (!screenOn) {
                // start MainWearActivity here
                Intent mainApp = new Intent(this, MainWearActivity.class);
                mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags replaces the flag added by addFlags, leaving NEW_TASK and CLEAR_TASK.
                // NEW_TASK is required to start an activity from a service, and CLEAR_TASK removes
                // what the task held before.
                mainApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainApp);
                stopSelf();
            }
        }

        firstTime = false;
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("HelloService", "Service onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("HelloService", "Service onDestroy");
        unregisterReceiver(mReceiver);

    }
}
