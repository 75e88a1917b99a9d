/*
 * Reacts to data-item changes that reach the watch through the wearable data layer. A changed item
 * on the start-app path opens MainWearActivity, and items on any other path, the data path
 * included, are left alone here. The static getters give other classes the same two path strings
 * to send and match.
 */
package com.example.siddhant.vcwearable;

import android.content.Intent;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Names the paths of the phone's data items, and starts MainWearActivity when a data item
 * arrives on the start-app path.
 */
public class ListenerService extends WearableListenerService {

    private static final String WEARABLE_DATA_PATH = "/wearable_data";
    private static final String WEARABLE_START_APP_PATH = "/start_app";

    public static String getWearableDataPath() {
        return WEARABLE_DATA_PATH;
    }

    public static String getWearableStartAppPath() {
        return WEARABLE_START_APP_PATH;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && WEARABLE_START_APP_PATH.equals(event.getDataItem().getUri().getPath())) {
                Intent startApp = new Intent(this, MainWearActivity.class);
                // Starting an activity from a service, which has no task of its own, requires
                // FLAG_ACTIVITY_NEW_TASK.
                startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startApp);
            }
        }
    }
}
