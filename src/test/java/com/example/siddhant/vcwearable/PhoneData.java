package com.example.siddhant.vcwearable;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays the phone's part: one changed data item on a path, as Play services hands it to
 * onDataChanged. The watch parses the DataMap bytes with the real library.
 */
final class PhoneData {

    /**
     * Only static helpers; no instances.
     */
    private PhoneData() {
    }

    static DataEventBuffer changed(String path, DataMap dataMap) {
        // Serializing first makes the receiver decode real DataMap bytes, so wrong key names or
        // value types show up just as they would with a phone.
        final byte[] bytes = dataMap.toByteArray();
        // The path is appended straight after the authority, so it needs a leading slash; without
        // one it would run into the host part of the URI.
        final Uri uri = Uri.parse("wear://phone" + path);
        final DataItem item = new DataItem() {
            public Uri getUri() { return uri; }
            public byte[] getData() { return bytes; }
            // The item is fixed: setData ignores its argument and returns the same item.
            public DataItem setData(byte[] data) { return this; }
            public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        final DataEvent event = new DataEvent() {
            public DataItem getDataItem() { return item; }
            public int getType() { return TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // The holder is empty and only iterator() is overridden, so the single event reaches code
        // that walks the buffer with an iterator or a for-each loop.
        return new DataEventBuffer(DataHolder.empty(0)) {
            @Override
            public Iterator<DataEvent> iterator() {
                return Collections.singletonList(event).iterator();
            }
        };
    }

    /**
     * The values a phone sends for a ride at 23.7 km/h: five pages, stopwatch stopped.
     */
    static DataMap ride() {
        DataMap m = new DataMap();
        m.putFloat("speed", 23.7f);
        m.putFloat("speed_avg", 21.2f);
        m.putFloat("speed_max", 41.5f);
        m.putFloat("distance", 12345f);
        m.putInt("heartRate", 0);
        m.putInt("cadence", 85);
        m.putFloat("power", 210f);
        m.putByte("units", (byte) 0);
        m.putInt("lap", 3);
        m.putInt("scrollStats", 1177);
        m.putInt("scrollDelay", 1000);
        m.putLong("exactTimerLast", 65400);
        return m;
    }
}
