/*
 * Carries the firmware version string as a DataBean of the version type; merging ignores the
 * application data and writes the string, null if it was never set, into ApplConfig, where
 * RideExample waits for it to become non-null.
 */
package somo.common.data.sensor;

import somo.common.ApplConfig;
import somo.common.data.ApplicationData;
import somo.common.data.DataBean;

/**
 * Firmware version reported by the sensor; stored in ApplConfig when merged.
 */
public class VersionData implements DataBean {

    private String version;

    @Override
    public int getType() {
        return TYPE_VERSION;
    }

    @Override
    public boolean merge(final ApplicationData data) {
        ApplConfig.setFirmwareVersion(version);
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
