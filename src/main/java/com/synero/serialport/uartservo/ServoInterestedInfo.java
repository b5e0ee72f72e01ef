/*
 * Stores the last known servo values as plain fields with getters and setters. IServoControl reads
 * them and passes this same object to every listener it notifies. Position, the angle limits and
 * the moving flag are volatile and have synchronized setters, so a reader on another thread sees
 * the latest write. The other fields are plain and carry no such visibility guarantee.
 */
package com.synero.serialport.uartservo;

/**
 * A collection of concerned interface values.
 */
public class ServoInterestedInfo {
    private int firmwareVersion;
    /**
     * Volatile, so getPosition reads the newest value without taking a lock.
     */
    private volatile int position;
    private int angularVelocity;
    private volatile int angleAreaMin;
    private volatile int angleAreaMax;
    private boolean isInInfiniteRotateMode;
    private boolean isInfiniteRotateClockWise;
    private volatile boolean isMoving;
    private int torqueLimit;
    private boolean torqueEnabled;
    private int temperature;
    /**
     * Holds only the load magnitude; its direction is kept separately in isLoadClockWise.
     */
    private int load;
    private boolean isLoadClockWise;

    private int zeroPosition;
    private boolean setZeroDoing;

    /**
     * Counted in units of 100 ms, so 4 means 400 ms. IServoControl treats any value above 0 as
     * feedback being enabled.
     */
    private int feedbackTime_100ms;

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Writes are serialized with the other synchronized setters on this object's lock, while the
     * matching getter relies on volatile alone.
     */
    public synchronized void setPosition(int position) {
        this.position = position;
    }

    public int getAngularVelocity() {
        return angularVelocity;
    }

    public void setAngularVelocity(int angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public int getAngleAreaMin() {
        return angleAreaMin;
    }

    public synchronized void setAngleAreaMin(int angleAreaMin) {
        this.angleAreaMin = angleAreaMin;
    }

    public int getAngleAreaMax() {
        return angleAreaMax;
    }

    public synchronized void setAngleAreaMax(int angleAreaMax) {
        this.angleAreaMax = angleAreaMax;
    }

    public boolean isInInfiniteRotateMode() {
        return isInInfiniteRotateMode;
    }

    public void setInInfiniteRotateMode(boolean inInfiniteRotateMode) {
        isInInfiniteRotateMode = inInfiniteRotateMode;
    }

    public boolean isInfiniteRotateClockWise() {
        return isInfiniteRotateClockWise;
    }

    public void setInfiniteRotateClockWise(boolean infiniteRotateClockWise) {
        isInfiniteRotateClockWise = infiniteRotateClockWise;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public synchronized void setMoving(boolean moving) {
        isMoving = moving;
    }

    public int getTorqueLimit() {
        return torqueLimit;
    }

    public void setTorqueLimit(int torqueLimit) {
        this.torqueLimit = torqueLimit;
    }

    public boolean isTorqueEnabled() {
        return torqueEnabled;
    }

    public void setTorqueEnabled(boolean torqueEnabled) {
        this.torqueEnabled = torqueEnabled;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public boolean isLoadClockWise() {
        return isLoadClockWise;
    }

    public void setLoadClockWise(boolean loadClockWise) {
        isLoadClockWise = loadClockWise;
    }

    public int getZeroPosition() {
        return zeroPosition;
    }

    public void setZeroPosition(int zeroPosition) {
        this.zeroPosition = zeroPosition;
    }

    public boolean isSetZeroDoing() {
        return setZeroDoing;
    }

    public void setSetZeroDoing(boolean setZeroDoing) {
        this.setZeroDoing = setZeroDoing;
    }

    public int getFeedbackTime_100ms() {
        return feedbackTime_100ms;
    }

    public void setFeedbackTime_100ms(int feedbackTime_100ms) {
        this.feedbackTime_100ms = feedbackTime_100ms;
    }

    /**
     * Lists only the firmware version, position, angle limits, moving flag, zero position and
     * feedback time; angular velocity, torque, temperature and load are left out.
     */
    @Override
    public String toString() {
        return "ServoInterestedInfo :"
                + ", firmwareVersion = " + firmwareVersion
                + ", position = " + position
                + ", angleAreaMin = " + angleAreaMin
                + ", angleAreaMax = " + angleAreaMax
                + ", isMoving = " + isMoving
                + ", zeroPosition = " + zeroPosition
                + ", feedbackTime_100ms = " + feedbackTime_100ms;
    }
}
