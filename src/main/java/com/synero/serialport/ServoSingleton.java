/*
 * Holds one lazily built AX12 servo controller for the process. init and deInit are synchronized
 * and idempotent through isInited, and deInit releases and drops the controller. getServoControl
 * calls init first, so it rebuilds a controller after deInit. The static methods forward to
 * SerialDebugLog.
 */
package com.synero.serialport;

import com.synero.serialport.uartservo.IServoControl;
import com.synero.serialport.uartservo.ServoFactory;
import com.synero.serialport.utils.SerialDebugLog;

public enum  ServoSingleton {
    INSTANCE;

    private volatile boolean isInited = false;
    private IServoControl servoControl;

    public synchronized void init() {
        if (isInited)
            return;
        isInited = true;

        servoControl = ServoFactory.produceServoControlForAX12();
    }

    public synchronized void deInit() {
        if (!isInited)
            return;
        isInited = false;

        if (servoControl != null) {
            servoControl.release();
            servoControl = null;
        }
    }

    public IServoControl getServoControl() {
        init();

        return servoControl;
    }

    public static void setDebuggable(boolean enabled) {
        SerialDebugLog.setDebuggable(enabled);
    }

    public static void debugLog(String msg) {
        SerialDebugLog.e(msg);
    }
}
