package com.synero.serialport.uartservo;

import com.synero.serialport.core.OnSerialPortDataListener;
import com.synero.serialport.core.SerialPortManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UART servo manager
 *
 */
public abstract class IServoControl implements OnSerialPortDataListener {
    protected IServoCommand servoCommand;
    protected IServoReadDataAnalyze readDataAnalyze;

    public static final int DEFAULT_ANGULAR_VELOCITY = 7;

    /**
     * the feedback time default value, it's 400ms.
     */
    public static final int DEFAULT_FEEDBACK_TIME_100ms = 4;

    protected final ServoInterestedInfo servoInterestedInfo;

    /**
     * CopyOnWriteArrayList lets a listener register or unregister from inside its callback.
     * Iteration walks a snapshot and never throws ConcurrentModificationException.
     */
    private List<OnServoListener> servoListenerList = new CopyOnWriteArrayList<OnServoListener>();

    protected UUID uuidToken;

    /**
     * servoInit runs inside this constructor, before any subclass field initializers have run.
     * servoInterestedInfo is assigned first so servoInit can use it.
     */
    public IServoControl(IServoCommand command, IServoReadDataAnalyze analyze) {
        this.servoCommand = command;
        this.readDataAnalyze = analyze;
        servoInterestedInfo = new ServoInterestedInfo();
        servoInit();
    }

    protected abstract void servoInit();

    /**
     * After release, the next writeServo registers again and gets a new token. Registered
     * listeners are not restored.
     */
    public void release() {
        servoListenerList.clear();
        SerialPortManager.INSTANCE.unregisterSerialPortDataListener(uuidToken);
        uuidToken = null;
    }

    public void registerServoListener(OnServoListener listener) {
        // Adding the same listener twice has no effect, so it is notified once per event.
        if (!servoListenerList.contains(listener)) {
            servoListenerList.add(listener);
        }
    }

    public void unregisterServoListener(OnServoListener listener) {
        servoListenerList.remove(listener);
    }

    /**
     * Runs on the caller's thread. Every listener gets the same mutable servoInterestedInfo
     * object, not a copy.
     */
    protected void onServoListenerAction(List<ServoErrorAttr> errorAttrs, ServoControlAttr controlAttr, ServoControlAttr.Instruction receivedInstruction) {
        if (servoListenerList.isEmpty()) {
            return;
        }
        for (OnServoListener listener : servoListenerList) {
            listener.onServoListener(errorAttrs, controlAttr, receivedInstruction, servoInterestedInfo);
        }
    }

    /**
     * Registers lazily on the first write so replies reach this instance. The token is then reused
     * for every later write.
     */
    protected void writeServo(byte[] bytes) {
        if (uuidToken == null) {
            uuidToken = SerialPortManager.INSTANCE.registerSerialPortDataListener(this);
        }
        SerialPortManager.INSTANCE.writeSerialPort(uuidToken, bytes);
    }
    /*-----------------------开始等待 舵机的配置 -----------------------*/

    public ServoInterestedInfo getServoInterestedInfo() {
        return servoInterestedInfo;
    }

    /**
     * get the firmware Version
     */
    public void getFirmwareVersion() {
        servoControlGet(ServoControlAttr.firmware_version);
    }

    /**
     * get the current Temperature
     */
    public void getTemperature() {
        servoControlGet(ServoControlAttr.temperature);
    }

    /*----------------------- 轮子模式 --------------------------*/
    abstract public void turn(boolean turnRight, int angle);
    /**
     * With no argument, the turn amount is 360.
     */
    public void turnRight() {
        turnRight(360);
    }
    public void turnRight(int angle) {
        turn(true, angle);
    }
    public void turnLeft() {
        turnLeft(360);
    }
    public void turnLeft(int angle) {
        turn(false, angle);
    }

    /*-----------------------角度模式--------------------------*/

    /**
     * set servo position
     *
     * @param position the target position
     */
    public void setPosition(int position) {
        servoControlSet(ServoControlAttr.position, position);
    }

    /**
     * get servo position
     */
    public void getPosition() {
        servoControlGet(ServoControlAttr.position);
    }

    /**
     * get the current position
     *
     * @return the current position
     */
    public int getCurrentPosition() {
        // Returns the cached value and sends nothing. getPosition() only issues the read request.
        return servoInterestedInfo.getPosition();
    }

    /**
     * set servo angular velocity
     *
     * @param angularVelocity the angular velocity
     */
    public void setAngularVelocity(int angularVelocity) {
        servoControlSet(ServoControlAttr.angular_velocity, angularVelocity);
    }

    /**
     * get servo angular velocity
     */
    public void getAngularVelocity() {
        servoControlGet(ServoControlAttr.angular_velocity);
    }

    /**
     * get the current angular velocity
     *
     * @return the current angular velocity
     */
    public int getCurrentAngularVelocity() {
        return servoInterestedInfo.getAngularVelocity();
    }

    /**
     * set the min angle area
     *
     * @param minAngleArea the min angle area
     */
    public void setAngleAreaMin(int minAngleArea) {
        servoControlSet(ServoControlAttr.angle_area_min, minAngleArea);
    }

    /**
     * get the min angle area
     */
    public void getAngleAreaMin() {
        servoControlGet(ServoControlAttr.angle_area_min);
    }

    /**
     * get the current angle area min value
     *
     * @return the current angle area min value
     */
    public int getCurrentAngleAreaMin() {
        return servoInterestedInfo.getAngleAreaMin();
    }

    /**
     * set the max angle area
     *
     * @param maxAngleArea the max angle area
     */
    public void setAngleAreaMax(int maxAngleArea) {
        servoControlSet(ServoControlAttr.angle_area_max, maxAngleArea);
    }

    /**
     * get the max angle area
     */
    public void getAngleAreaMax() {
        servoControlGet(ServoControlAttr.angle_area_max);
    }

    /**
     * get the current angle area max value
     *
     * @return the current angle area max value
     */
    public int getCurrentAngleAreaMax() {
        return servoInterestedInfo.getAngleAreaMax();
    }

    /**
     * set the torque limit
     *
     * @param torque the torque limit
     */
    public void setTorqueLimit(int torque) {
        servoControlSet(ServoControlAttr.torque_limit, torque);
    }

    public void getTorqueLimit() {
        servoControlGet(ServoControlAttr.torque_limit);
    }

    public void setTorqueEnabled(boolean enabled) {
        // true is sent as 1 and false as 0.
        servoControlSet(ServoControlAttr.torque_active, enabled ? 1 : 0);
    }

    public void getTorqueEnabled() {
        servoControlGet(ServoControlAttr.torque_active);
    }

    abstract public void servoStop();

    /*-----------------------  其他 --------------------------*/

    public boolean isCurrentMoving() {
        return servoInterestedInfo.isMoving();
    }

    /**
     * set The current position as the zero position.
     */
    public void setZeroForServo() {
        // Always sends 1. The current position becomes zero.
        servoControlSet(ServoControlAttr.set_zero, 1);
    }

    public void getZeroForServo() {
        servoControlGet(ServoControlAttr.set_zero);
    }

    /**
     * set feedback time 100ms
     */
    public void setFeedbackTime_100ms(int time) {
        servoControlSet(ServoControlAttr.set_feedback_time, time);
    }

    public void getFeedbackTime_100ms() {
        servoControlGet(ServoControlAttr.set_feedback_time);
    }

    /**
     * get the current feedback time 100ms
     *
     * @return the current feedback time 100ms
     */
    public int getCurrentFeedbackTime_100ms() {
        return servoInterestedInfo.getFeedbackTime_100ms();
    }

    public boolean isFeedbackEnabled() {
        // Any stored time above zero counts as enabled. A value of 0 turns periodic feedback off.
        return servoInterestedInfo.getFeedbackTime_100ms() > 0;
    }


    private void servoControlSet(ServoControlAttr attr, int value) {
        servoControl(attr, ServoControlAttr.Instruction.set, value);
    }

    private void servoControlGet(ServoControlAttr attr) {
        // Reads carry 0 in the value slot.
        servoControl(attr, ServoControlAttr.Instruction.get, 0);
    }

    abstract protected void servoControl(ServoControlAttr attr, ServoControlAttr.Instruction instruction, int value);


    /**
     * 设置 串口发送数据时 的时间间隔，防止一些配置太快，舵机尚未来得及反应
     * @param delayTime_ms
     */
    public void setIntervalBetweenWriteUART_ms(int delayTime_ms) {
        // The interval is set on the shared SerialPortManager singleton, so it affects every
        // writer on the port, not just this servo.
        SerialPortManager.INSTANCE.setIntervalBetweenWriteUART_ms(delayTime_ms);
    }
}
