/*
 * Carries voltage, consumption rate, battery capacity and battery level. On merge it copies them
 * into Protocol and ApplConfig, ignoring the ApplicationData argument.
 */
package somo.common.data.sensor;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.data.ApplicationData;
import somo.common.data.DataBean;

public class VoltageData implements DataBean {

    private int voltage;
    private int consumptionRate;
    private int batteryCapacity;
    private int batteryLevel;

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public boolean merge(final ApplicationData data) {
        // Every field is written on each merge, including fields never set, which stay at 0.
        Protocol.setVoltage(voltage);
        ApplConfig.setConsumptionRate(consumptionRate);
        ApplConfig.setBatteryCapacity(batteryCapacity);
        //if battery level is not defined, using battery status from operating system
        if (batteryLevel == 0) {
            int batteryStatus = ApplConfig.getBatteryStatus();
            Protocol.setBatteryLevel(batteryStatus);
        } else {
            // Takes this branch for any non-zero level, including negative values, which pass
            // straight through.
            Protocol.setBatteryLevel(getBatteryLevel());
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // Always valid, so no combination of values is rejected here.
        return true;
    }

    public void setVoltage(final int voltage) {
        this.voltage = voltage;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setConsumptionRate(final int consumptionRate) {
        this.consumptionRate = consumptionRate;
    }

    public int getConsumptionRate() {
        return consumptionRate;
    }

    public void setBatteryCapacity(final int batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public int getBatteryCapacity() {
        return batteryCapacity;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
