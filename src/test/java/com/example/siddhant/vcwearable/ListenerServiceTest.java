/*
 * Checks under Robolectric that ListenerService opens MainWearActivity only for a change on the
 * start-app path: a change on the data path must leave nothing started, then a start-app change
 * must start the watch activity.
 */
package com.example.siddhant.vcwearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {

    @Test
    public void aDataItemOnTheStartAppPathStartsTheWatchApp() {
        Application app = RuntimeEnvironment.getApplication();
        ListenerService service = Robolectric.buildService(ListenerService.class).create().get();

        service.onDataChanged(PhoneData.changed(ListenerService.getWearableDataPath(), new DataMap()));
        // getNextStartedActivity gives null when no activity was started and removes the intent it
        // returns.
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onDataChanged(PhoneData.changed(ListenerService.getWearableStartAppPath(), new DataMap()));
        assertEquals(MainWearActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
