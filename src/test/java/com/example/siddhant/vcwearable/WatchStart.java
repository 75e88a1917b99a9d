package com.example.siddhant.vcwearable;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import vc.core.R;

/**
 * Starts the watch app under Robolectric, its host here, delivers one data item from the phone
 * with the values given as -D properties (named as the DataMap keys), prints what the watch shows
 * and saves a screenshot to target/watch.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp-round")
public class WatchStart {

    @Test
    public void start() throws Exception {
        MainWearActivity activity = Robolectric.buildActivity(MainWearActivity.class).setup().get();
        DataMap m = PhoneData.ride();
        for (String key : new String[] {"speed", "speed_avg", "speed_max", "distance", "power", "power_avg", "power_max"}) {
            m.putFloat(key, Float.parseFloat(System.getProperty(key, String.valueOf(m.getFloat(key)))));
        }
        for (String key : new String[] {"heartRate", "heartRate_avg", "heartRate_max", "cadence", "cadence_avg",
                "cadence_max", "lap", "scrollStats", "scrollDelay", "textColour", "headerColour", "backgroundColour"}) {
            if (System.getProperty(key) != null || m.containsKey(key)) {
                m.putInt(key, Long.decode(System.getProperty(key, String.valueOf(m.getInt(key)))).intValue());
            }
        }
        for (String key : new String[] {"started", "paused", "autoScroll"}) {
            if (System.getProperty(key) != null) {
                m.putBoolean(key, Boolean.parseBoolean(System.getProperty(key)));
            }
        }
        m.putLong("exactTimerLast", Long.parseLong(System.getProperty("exactTimerLast", "65400")));
        m.putLong("exactTimerStarted", Long.parseLong(System.getProperty("exactTimerStarted",
                String.valueOf(System.currentTimeMillis() - 1000))));
        m.putByte("units", Byte.parseByte(System.getProperty("units", "0")));

        // The phone sends its data item again every update; the second one fills the pages
        // that a new scrollStats rebuilt.
        activity.onDataChanged(PhoneData.changed(ListenerService.getWearableDataPath(), m));
        activity.onDataChanged(PhoneData.changed(ListenerService.getWearableDataPath(), m));
        // The stopwatch reposts itself at once while running, so run a bounded number of tasks.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        System.out.println("timer: " + text(activity.findViewById(R.id.timerTxt)));
        System.out.println("buttons: " + text(activity.findViewById(R.id.start_stop_button)) + " | "
                + text(activity.findViewById(R.id.lap_button)));
        int page = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                System.out.println("page " + (++page) + ": " + text(f.getView()));
            }
        }

        // The user's tap hides the overlay's first-start intro.
        activity.findViewById(R.id.dismiss_overlay).performClick();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/watch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * The texts of a view and its children, in layout order.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return "\"" + ((TextView) v).getText() + "\"";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(sb.length() > 0 ? " " : "").append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
