package com.synero.serialport.core;

import com.synero.serialport.utils.UsefulUtil;

public class SerialPortExtraControl {
    private static final String SERVO_POWER_PATH = "/sys/class/synero_servo/power";

    /**
     * Writes "1" or "0" to the sysfs power node, below the root set by synero.sysfs.root (default
     * ""). The manager calls this when the port opens and when it closes.
     */
    public static void setServoPowerOn(boolean servoPowerOn) {
        if (servoPowerOn) {
            UsefulUtil.writeStringToFile(System.getProperty("synero.sysfs.root", "") + SERVO_POWER_PATH, "1");
        } else {
            UsefulUtil.writeStringToFile(System.getProperty("synero.sysfs.root", "") + SERVO_POWER_PATH, "0");
        }
    }


}
