/*
 * Keeps a separate map of named string properties for each sensor address. Addresses get their map
 * lazily through getOrCreateProperties, and the result is read or edited in place.
 */
package somo.common.data.sensor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SensorProperties {

    public static final String NAME = "NAME";
    public static final String ADDRESS = "ADDRESS";
    public static final String COMPOSITE_VERSION = "COMPOSITE_VERSION";

    private final Map<String /*sensor address*/, Map<String /*property name */, String /*property value*/>> sensors = new HashMap<String, Map<String, String>>();

    public Map<String, String> getProperties(final String sensorAddress) {
        // Returns null for an unknown address; otherwise returns the stored map itself, so edits
        // to it persist.
        return sensors.get(sensorAddress);
    }

    public Map<String, String> getOrCreateProperties(final String sensorAddress) {
        Map<String, String> props = null;
        // A null address yields null and creates nothing. Repeated calls with the same address
        // return the same map.
        if (null != sensorAddress) {
            props = sensors.get(sensorAddress);
            if (props == null) {
                props = new HashMap<String, String>();
                sensors.put(sensorAddress, props);
            }
        }
        return props;
    }

    public Set<String> getSensors() {
        // A live HashMap key view, so removing from it also drops that sensor's properties.
        return sensors.keySet();
    }

    public void remove(final String sensorAddress) {
        if (null != sensorAddress) {
            sensors.remove(sensorAddress);
        }
    }
}
