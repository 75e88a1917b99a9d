/*
 * Builds a settings report with one "label,value" pair per CRLF-terminated line. Values come from
 * ApplConfig, Protocol, PowerCalculator and the stored sensor properties. Some sections are
 * conditional: firmware lines appear once per known sensor, magnetic-table and earth-fix lines
 * only when a sensor address is set, and crank and cog only for track cycling.
 */
package somo.common.file;

import java.util.Arrays;
import java.util.Map;

import somo.common.ApplConfig;
import somo.common.DataSourceProfile;
import somo.common.Protocol;
import somo.common.data.sensor.SensorProperties;
import somo.phone.accelerometer.PowerCalculator;

public class LoggableSettings {
    public static final String DELIMETER = "\r\n";

    public static String getSettingsLog() {
        StringBuffer sb = new StringBuffer();
        sb.append("VeloComputer version");
        sb.append(",");
        sb.append(ApplConfig.getAppVersion()).append(DELIMETER);
        // Keys come from the property map itself, so getProperties returns a map here. A missing
        // NAME or COMPOSITE_VERSION is printed as "null".
        for (String sensorAddress : ApplConfig.sensorProperties.getSensors()) {
            Map<String, String> props = ApplConfig.sensorProperties.getProperties(sensorAddress);
            sb.append(props.get(SensorProperties.NAME) + " sensor firmware version");
            sb.append(",");
            sb.append(props.get(SensorProperties.COMPOSITE_VERSION)).append(DELIMETER);
        }
        sb.append("Wheel size (mm)");
        sb.append(",");
        sb.append(ApplConfig.getWheelFactor()).append(DELIMETER);
        // The same sensor-address check also guards the second magnetic block further down.
        if (ApplConfig.getSensorAddress()!=null){
            sb.append("Magnetic table size");
            sb.append(",");
            sb.append(Protocol.getTableLength()).append(DELIMETER);
        }
        if (ApplConfig.getSport() == ApplConfig.SPORT_TRACK_CYCLING) {
            sb.append("Crank");
            sb.append(",");
            sb.append(ApplConfig.getTrackCrankset()).append(DELIMETER);
            sb.append("Cog");
            sb.append(",");
            sb.append(ApplConfig.getTrackCog()).append(DELIMETER);
        }
        String wUnit;
        // One unit is chosen for both weight lines below.
        if (ApplConfig.isWeightUnitsKg()) {
            wUnit = "kg";
        } else {
            wUnit = "lbs";
        }
        sb.append("Bike weight (");
        // The unit, closing parenthesis and separator are written together, for example "Bike
        // weight (kg),".
        sb.append(wUnit).append("),");
        sb.append(ApplConfig.formatFloat(PowerCalculator.getMv(), 1, false)).append(DELIMETER);
        sb.append("Cyclist weight (");
        sb.append(wUnit).append("),");
        sb.append(ApplConfig.formatFloat(PowerCalculator.getMc(), 1, false)).append(DELIMETER);
        sb.append("Trainer mode");
        sb.append(",");
        sb.append(PowerCalculator.isTrainerMode() ? "ON" : "OFF").append(DELIMETER);
        sb.append("Use grade for power");
        sb.append(",");
        sb.append(PowerCalculator.isIncludeGradeInPower() ? "YES" : "NO").append(DELIMETER);

        sb.append("Deceleration approx. linear");
        sb.append(",");
        // Arrays.toString returns the text "null" for a null array, which is then replaced with
        // "Not applicable".
        String coeff = Arrays.toString(PowerCalculator.DECELERATION.getCoefficients());
        if (coeff ==null || coeff.equalsIgnoreCase("null")){
            coeff = "Not applicable";
        }
        sb.append(coeff);
        sb.append(DELIMETER);
        sb.append("Normal deceleration mode").append(",");
        sb.append(PowerCalculator.getResistanceFittingMode()).append(DELIMETER);
        sb.append("Power_avg_pts").append(",");
        sb.append(PowerCalculator.getPowerAvgPoints()).append(DELIMETER);
        sb.append("Grade_avg_pts").append(",");
        sb.append(ApplConfig.getAccelerometerSmoothLength()).append(DELIMETER);
        sb.append("Grade_cutoff").append(",");
        sb.append(PowerCalculator.getGradeCutoff()).append(DELIMETER);
        sb.append("Speed_avg_pts").append(",");
        sb.append(Protocol.getAverageSpeedPoints()).append(DELIMETER);
        sb.append("Speed_avg_cutoff").append(",");
        sb.append(Protocol.getAvgCutoffFactor()).append(DELIMETER);
        // Keeps "None" for any source value other than the two matched cases.
        String speedSource = "None";
        int source = ApplConfig.getSpeedSource();
        switch (source) {
            case DataSourceProfile.SPEED_SOURCE_SENSOR:
                speedSource = "HUB sensor";
                break;
            case DataSourceProfile.SPEED_SOURCE_GPS:
                speedSource = "GPS";
                break;
        }
        sb.append("Speed_source").append(",");
        sb.append(speedSource).append(DELIMETER);
        if (ApplConfig.getSensorAddress()!=null) {
            sb.append("Earth_fix_rate (1/8 sec)");
            sb.append(",");
            sb.append(ApplConfig.getEarthFieldCorrectionRate()).append(DELIMETER);
            sb.append("Magnetic table path:");
            sb.append(",");
            // Prints a fallback note when no magnetic table file is known.
            sb.append(ApplConfig.getMagneticTableFile() != null ? ApplConfig.getMagneticTableFile() : "not calibrated in this session");
            sb.append(DELIMETER);
        }
        return sb.toString();
    }
}
