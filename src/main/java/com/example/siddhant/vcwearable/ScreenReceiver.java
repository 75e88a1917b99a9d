package com.example.siddhant.vcwearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each screen on/off broadcast to UpdateService as the boolean extra "screen_state".
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, UpdateService.class);
        service.putExtra("screen_state", Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        context.startService(service);
    }
}
