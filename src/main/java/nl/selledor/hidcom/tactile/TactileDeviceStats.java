/*
 * Holds the most recently reported state of the connected tactile device as one shared instance:
 * serial, battery readings, hardware and firmware version strings, and an action limit. Battery
 * setters store their values as formatted text. Version and limit setters log only when the value
 * actually changes. reset returns every field to its startup value. The firmware string is parsed
 * on demand to choose behaviour such as the status tactor number.
 */
package nl.selledor.hidcom.tactile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TactileDeviceStats {

    /**
     * The JVM initialises this nested class, and so builds the single instance, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final TactileDeviceStats INSTANCE = new TactileDeviceStats();
    }

    public static TactileDeviceStats getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    /**
     * "-1" marks a value the device has not reported yet; reset restores these same defaults.
     */
    private String serial = "-1";
    private String batteryVoltage = "-1";
    private String batterySOC = "-1";
    private String connectedHardwareVersion = "-1";
    private String connectedFirmwareVersion = "-1";
    private int maximalNumberOfActions = 50;

    private TactileDeviceStats() {

    }

    public String getBatteryVoltage() {
       return this.batteryVoltage;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        // Stored as text with two decimals in the default locale, e.g. 3.876 becomes "3.88".
        this.batteryVoltage = String.format("%.2f", batteryVoltage);
    }

    public String getBatterySOC() {
        return this.batterySOC;
    }

    public void setBatterySOC(float batterySOC) {
        // Rounded to a whole percentage, e.g. 57.6 becomes "58".
        this.batterySOC = String.format("%.0f", batterySOC);
    }

    public String getConnectedHardwareVersion() {
        return this.connectedHardwareVersion;
    }

    public void setConnectedHardwareVersion(String connectedHardwareVersion) {
        // Comparing first means only real changes are logged, not every repeated report.
        if (!this.connectedHardwareVersion.equals(connectedHardwareVersion)) {
            LOG.log(Level.INFO, "TactileDevice: updated hardware version: " + connectedHardwareVersion);
            this.connectedHardwareVersion = connectedHardwareVersion;
        }
    }

    public String getConnectedFirmwareVersion() {
        return this.connectedFirmwareVersion;
    }

    public void setConnectedFirmwareVersion(String connectedFirmwareVersion) {
        if (!this.connectedFirmwareVersion.equals(connectedFirmwareVersion)) {
            LOG.log(Level.INFO, "TactileDevice: updated firmware version: " + connectedFirmwareVersion);
            this.connectedFirmwareVersion = connectedFirmwareVersion;
        }
    }

    public int getMaximalNumberOfActions() {
        return this.maximalNumberOfActions;
    }

    public void setMaximalNumberOfActions(int numberOfActions) {
        if (this.maximalNumberOfActions != numberOfActions) {
            LOG.log(Level.INFO, "TactileDevice: updated maxNumberOfActions: " + numberOfActions);
            this.maximalNumberOfActions = numberOfActions;
        }
    }

    /**
     * Must stay in step with the field initialisers, since both define the state before any device
     * report.
     */
    public void reset() {
        this.batteryVoltage = "-1";
        this.batterySOC = "-1";
        this.connectedHardwareVersion = "-1";
        this.connectedFirmwareVersion = "-1";
        this.maximalNumberOfActions = 50;
        this.serial = "-1";
    }

    public void setSerial(String serial) { this.serial = serial; }
    public String getSerial() { return this.serial; }

    public boolean firmwareVersionIsAtLeast(int major, int minor, int patch) {
        // Expects a v or V followed by three numbers; "-1" or any other form does not match and
        // gives false. E.g. "v2.1.0" against 2.0.2: majors are equal and minor 1 > 0, so true;
        // "V2.0.1" fails on patch 1 < 2.
        Pattern versionPattern = Pattern.compile("[Vv](\\d+).(\\d+).(\\d+)");
        Matcher m = versionPattern.matcher(this.connectedFirmwareVersion);
        if (m.matches()) {
            int vMajor = Integer.parseInt(m.group(1));
            int vMinor = Integer.parseInt(m.group(2));
            int vPatch = Integer.parseInt(m.group(3));
            return  (vMajor>major) ||  (
                        (vMajor==major) && (
                            (vMinor>minor) || (
                                (vMinor==minor) && (vPatch>=patch)
                            )
                        )
                    );
        } else {
            return false;
        }
    }

    public int getStatusTactor() {
        // Firmware 2.0.2 or newer uses 65000, older or unparsable firmware uses 2.
        if (firmwareVersionIsAtLeast(2, 0, 2)) {
            return 65000;
        } else {
            return 2;
        }
    }

    public void printUpdate() {
        LOG.log(Level.INFO, "Battery update: " + this.batteryVoltage + "V " + this.batterySOC + "%");
    }
}
