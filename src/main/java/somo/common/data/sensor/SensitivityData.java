/*
 * Holds a sensitivity level, default 3, and pushes it into Protocol on merge only when it is
 * valid.
 */
package somo.common.data.sensor;

import somo.common.Protocol;
import somo.common.data.ApplicationData;
import somo.common.data.DataBean;

public class SensitivityData implements DataBean {

    private int sensitivity = 3;

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public boolean merge(ApplicationData data) {
        if (isValid()) {
            Protocol.setSensitivity(sensitivity);
        }
        // Returns true even when an out-of-range value was skipped.
        return true;
    }

    @Override
    public boolean isValid() {
        // Accepts only 1 to 6; both 0 and 7 fail.
        return (sensitivity > 0) && (sensitivity < 7);
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return this.sensitivity;
    }
}
