/*
 * Checks how UpdateService reacts to screen broadcasts. Each broadcast makes it start a service
 * intent aimed at itself. The test feeds those intents back into the same service instance. Only
 * the screen-off intent, which carries screen_state false, must open MainWearActivity as a fresh
 * task.
 */
package com.example.siddhant.vcwearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void screenOffBringsTheAppBackAndScreenOnDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and started once before any broadcast is sent, so it is already
        // running when the screen intents arrive.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create()
                .startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered on the main looper, so it must be idled before the started
        // service can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent screenOn = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), screenOn.getComponent().getClassName());
        // Robolectric only records startService calls, so the recorded intent is passed to the
        // service by hand; the start ids 1, 2, 3 keep increasing.
        service.withIntent(screenOn).startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent screenOff = shadowOf(app).getNextStartedService();
        // The default of true makes this fail when the extra is missing, so the intent must carry
        // an explicit false.
        assertFalse(screenOff.getBooleanExtra("screen_state", true));
        service.withIntent(screenOff).startCommand(0, 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainWearActivity.class.getName(), started.getComponent().getClassName());
        // Exact equality: any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
