package com.galveno.huazai.utils;

import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.hardware.HardWareState;
import com.synero.hardware.HallStateController;
import com.synero.serialport.ServoSingleton;
import com.synero.serialport.uartservo.IServoControl;

/**
 * The head: turned through ServoSingleton's IServoControl. Angles are degrees; right turns raise
 * the servo position, left turns lower it, both clamped to the servo's angle limits.
 */
public class HardWareUtils {
    private static final String TAG = "HardWareUtils";

    private HardWareUtils() {
    }

    /**
     * Opens the servo (port, power, its configuration) and registers HallUtils for hall changes.
     * Without the hall service the head still works.
     */
    public static void init() {
        LogMgr.d(TAG, "init");
        ServoSingleton.INSTANCE.init();
        try {
            HallStateController.getInstance().registerHallStateChangedListener(HallUtils.getInstance());
        } catch (UnsupportedOperationException e) {
            LogMgr.d(TAG, "no hall service: " + e.getMessage());
        }
    }

    public static void left(int angle) {
        LogMgr.d(TAG, "left:" + angle);
        ServoSingleton.INSTANCE.getServoControl().turnLeft(angle);
    }

    public static void right(int angle) {
        LogMgr.d(TAG, "right:" + angle);
        ServoSingleton.INSTANCE.getServoControl().turnRight(angle);
    }

    /**
     * Turns the head to the speaker. The microphone array gives 0..360 counter-clockwise from the
     * front, so up to 180 the speaker is on the left, above it on the right (360 - angle away).
     * speed is 0..100 of the servo's top speed.
     */
    public static void turnToMicAngle(int angle, int speed) {
        LogMgr.d(TAG, "turnToMicAngle:" + angle + ",speed:" + speed);
        IServoControl servoControl = ServoSingleton.INSTANCE.getServoControl();
        servoControl.setAngularVelocity(speed);
        if (angle <= 180) {
            servoControl.turnLeft(angle);
        } else {
            servoControl.turnRight(360 - angle);
        }
    }

    /**
     * From the last position and angle limits the servo reported: at a limit the head can turn
     * only away from it.
     */
    public static HardWareState getHardWareState() {
        IServoControl servoControl = ServoSingleton.INSTANCE.getServoControl();
        int position = servoControl.getCurrentPosition();
        if (position >= servoControl.getCurrentAngleAreaMax()) {
            return HardWareState.max;
        }
        return position <= servoControl.getCurrentAngleAreaMin() ? HardWareState.min : HardWareState.normal;
    }
}
