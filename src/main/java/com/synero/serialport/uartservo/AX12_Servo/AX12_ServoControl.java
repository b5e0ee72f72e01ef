/*
 * Drives one AX12 servo over a serial link. Setters map user scales (degrees, 0..100) onto the
 * servo's 0..1023 hardware range with linearTransferValue. servoControl turns a generic control
 * attribute into a read or write frame through the shared servoCommand, whose instruction and
 * parameters are overwritten on every call. servoInit must start with configServoID, which moves
 * the command id from broadcast to servo 1. Replies arrive in onReadData, are split into packets
 * by AX12_ServoReadDataAnalyze, are converted back to user units into servoInterestedInfo, and are
 * then reported through onServoListenerAction.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import com.synero.serialport.uartservo.IServoControl;
import com.synero.serialport.uartservo.ServoControlAttr;
import com.synero.serialport.uartservo.ServoErrorAttr;
import com.synero.serialport.utils.SerialDebugLog;
import com.synero.serialport.utils.UsefulUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AX12_ServoControl extends IServoControl {
    private static final boolean DEBUG = false;
    /**
     * Each RAW/VALUE pair gives the two ends of a linear map used by linearTransferValue, from the
     * user scale 0..RAW onto the hardware scale 0..VALUE.
     */
    private static final int MAX_ANGULAR_VELOCITY_RAW = 100; //rmp
    private static final int MAX_ANGULAR_VELOCITY_VALUE = 1023; //hardware value.
    private static final int MIN_ANGULAR_VELOCITY_RAW = 0; //rmp
    private static final int MIN_ANGULAR_VELOCITY_VALUE = 0; //hardware value.

    private static final int MAX_TORQUE_LIMIT_RAW = 100;
    private static final int MAX_TORQUE_LIMIT_VALUE = 1023; //hardware value.
    private static final int MIN_TORQUE_LIMIT_RAW = 0;
    private static final int MIN_TORQUE_LIMIT_VALUE = 0; //hardware value.

    private static final int MAX_LOAD_RAW = 100; //rmp
    private static final int MAX_LOAD_VALUE = 1023; //hardware value.
    private static final int MIN_LOAD_RAW = 0; //rmp
    private static final int MIN_LOAD_VALUE = 0; //hardware value.

    private static final int MAX_POSITION_RAW = 360; //degree
    private static final int MAX_POSITION_VALUE = 1023; //hardware value.
    private static final int MIN_POSITION_RAW = 0; //degree
    private static final int MIN_POSITION_VALUE = 0; //hardware value.

    /**
     * Bit 10 of the speed word: setSpeedWhenInInfiniteRotateMode sets it for clockwise, and
     * replies are read with it as the rotation direction.
     */
    private static final int DIRECTION_InfiniteRotate = 1024;
    /**
     * Bit 10 of the load word, read as the load direction.
     */
    private static final int LOAD_DIRECTION = 1024;
    /**
     * Id that commands are addressed to after configServoID, and the only id whose replies
     * doActionByAnalyzeReadPacket acts on.
     */
    public static final byte AX12_SERVO_ID = (byte)1;
	/**
	 * Broadcast id, used by configServoID to assign AX12_SERVO_ID.
	 */
	private static final byte AX12_BROADCAST_SERVO_ID = (byte)0xFE;

    public AX12_ServoControl() {
        super(new AX12_ServoCommand(), new AX12_ServoReadDataAnalyze());
    }

    @Override
    public void release() {
        super.release();

    }


    @Override
    public void setPosition(final int position) {
        // Position is in degrees and is clamped to the angle area held in degrees by
        // servoInterestedInfo before mapping; for example, 90 maps to 255.75 + 0.5, which
        // truncates to 256.
        int clampedPosition = position;
        if (clampedPosition > servoInterestedInfo.getAngleAreaMax()){
            clampedPosition = servoInterestedInfo.getAngleAreaMax();
        }

        if (clampedPosition < servoInterestedInfo.getAngleAreaMin()){
            clampedPosition = servoInterestedInfo.getAngleAreaMin();
        }

        super.setPosition(linearTransferValue(clampedPosition, MAX_POSITION_RAW, MIN_POSITION_RAW, MAX_POSITION_VALUE, MIN_POSITION_VALUE));
    }

    @Override
    public void setAngularVelocity(final int angularVelocity) {
        // Maps 0..100 onto 0..1023, so 10 becomes 102.3 + 0.5, which truncates to 102; values
        // outside 0..100 are clamped first.
        super.setAngularVelocity(linearTransferValue(angularVelocity, MAX_ANGULAR_VELOCITY_RAW, MIN_ANGULAR_VELOCITY_RAW, MAX_ANGULAR_VELOCITY_VALUE, MIN_ANGULAR_VELOCITY_VALUE));

    }

    @Override
    public void setAngleAreaMin(final int angleAreaMin) {
        // Converts degrees to the hardware value before passing it on; there is no clamp against
        // the current angle area here.
        super.setAngleAreaMin(linearTransferValue(angleAreaMin, MAX_POSITION_RAW, MIN_POSITION_RAW, MAX_POSITION_VALUE, MIN_POSITION_VALUE));
    }

    @Override
    public void setAngleAreaMax(final int angleAreaMax) {
    	SerialDebugLog.d("angleAreaMax = " + angleAreaMax + ", linear = " + linearTransferValue(angleAreaMax, MAX_POSITION_RAW, MIN_POSITION_RAW, MAX_POSITION_VALUE, MIN_POSITION_VALUE));
        super.setAngleAreaMax(linearTransferValue(angleAreaMax, MAX_POSITION_RAW, MIN_POSITION_RAW, MAX_POSITION_VALUE, MIN_POSITION_VALUE));
    }

    @Override
    public void setTorqueLimit(final int torqueLimit) {
        // Maps 0..100 onto 0..1023 in the same way as the angular velocity.
        super.setTorqueLimit(linearTransferValue(torqueLimit, MAX_TORQUE_LIMIT_RAW, MIN_TORQUE_LIMIT_RAW, MAX_TORQUE_LIMIT_VALUE, MIN_TORQUE_LIMIT_VALUE));
    }


    public void setServoInInfiniteRotateModeEnabled(boolean enabled){
        // servoControl spreads the value little-endian over the entry's byte count; a reply that
        // decodes to 0 is later read as the mode being on.
        servoControl(ServoControlAttr.infinite_rotate_mode, ServoControlAttr.Instruction.set, (enabled? 0/* write 0 to make cw&ccw =0 */:0x03ff0000));
    }


    public void getServoInInfiniteRotateModeEnabled(){
        // A read request; the value argument is not used for get.
        servoControl(ServoControlAttr.infinite_rotate_mode, ServoControlAttr.Instruction.get, 0);
    }

    public void setSpeedWhenInInfiniteRotateMode(int speed, boolean clockwise){
        // Only warns; the speed is still written.
        if(!servoInterestedInfo.isInInfiniteRotateMode()){
            SerialDebugLog.w("servo is NOT in infinite rotate mode. but we still set the angular velocity.");
        }
        // For example, speed 10 clockwise gives 102 | 1024 = 1126 (0x466).
        int val = linearTransferValue(speed, MAX_ANGULAR_VELOCITY_RAW, MIN_ANGULAR_VELOCITY_RAW, MAX_ANGULAR_VELOCITY_VALUE, MIN_ANGULAR_VELOCITY_VALUE);
        if(clockwise){ //set direction
            val |= DIRECTION_InfiniteRotate;
        }
        servoControl(ServoControlAttr.angular_velocity, ServoControlAttr.Instruction.set, val);
    }

    @Override
    public void servoControl(ServoControlAttr controlAttr, ServoControlAttr.Instruction ins, int value) {
        // Both mappings must be known, or the call returns without sending anything.
        AX12_controlTableAttr ax12_controlTableAttr = AX12_controlTableAttr.toAX12ControlAttr(controlAttr, ins);
        AX12_instructionAttr ax12_instructionAttr = AX12_instructionAttr.toAX12Instruction(ins);
        if(ax12_controlTableAttr == AX12_controlTableAttr.unknown){
            return;
        }

        if(ax12_instructionAttr == AX12_instructionAttr.none){
            return;
        }

        byte[] writeData = null;
        // The instruction goes on the shared command before the parameters and the build, because
        // buildForCommand reads all three.
        servoCommand_setInstruction(ax12_instructionAttr);
        switch (ins){
            case get:
                // A read request carries only the address and the number of bytes to read.
                servoCommand.setParameters(new byte[]{ax12_controlTableAttr.getAddress(), ax12_controlTableAttr.getByteCount()});
                break;

            case set:
                // Negative values are written as 0.
                if (value < 0) {
                    value = 0;
                }

                // address followed by the value bytes, little endian
                writeData = new byte[ax12_controlTableAttr.getByteCount() + 1];
                writeData[0] = ax12_controlTableAttr.getAddress();
                // Writes the value little-endian over the entry's byte count; for a two-byte
                // entry, 0x0200 gives [address, 0x00, 0x02], and higher bits are dropped.
                for (int i = 0; i < writeData.length-1; ++i) {
                    writeData[i + 1] = (byte) (value >> (8 * i));
                }
                servoCommand.setParameters(writeData);
                break;
        }

        // The frame is addressed to whatever id the shared command holds, which is AX12_SERVO_ID
        // after configServoID.
        byte[] cmd = servoCommand.buildForCommand();
        writeServo(cmd);
    }

    @Override
    protected void servoInit() {
        // Must run first so the commands that follow go to the newly assigned id.
        configServoID();
        configVoltageLimit();
        configRevertTorqueWarning();
        configRevertTorqueWarning();

        configFeedbackTime();
        configAngularVelocity();
        // These reads fill servoInterestedInfo from the replies; turn and setPosition clamp
        // against the angle area stored there.
        getPosition(); //get position.

        getAngleAreaMax(); //get angle max. for turn function.
        getAngleAreaMin(); //get angle min. for turn function.
    }

    @Override
    public void servoStop() {
        // Stopping is done by disabling torque.
        setTorqueEnabled(false);
    }

    @Override
    public void turn(boolean clockwise, int relativeAngle) {
    	int curPos = getCurrentPosition();
    	SerialDebugLog.e("turn: clockWise = " + clockwise
				+ ", relativePosition = " + relativeAngle
				+ ", curPos = " + getCurrentPosition()
				+ ", angleAreaMax = " + servoInterestedInfo.getAngleAreaMax()
				+ ", angleAreaMin = " + servoInterestedInfo.getAngleAreaMin());
		// For example, a current position of 100 with a relative angle of 30 gives 130 clockwise
		// or 70 counter-clockwise, clamped to the angle area in degrees; setPosition then converts
		// it.
		int targetPosition = clockwise ? (curPos + relativeAngle) : (curPos - relativeAngle);

        if(targetPosition > servoInterestedInfo.getAngleAreaMax()){
            targetPosition = servoInterestedInfo.getAngleAreaMax();
        }

        if(targetPosition < servoInterestedInfo.getAngleAreaMin()){
            targetPosition = servoInterestedInfo.getAngleAreaMin();
        }

		SerialDebugLog.e("turn: setPosition = " + targetPosition);
        setPosition(targetPosition);
    }

    @Override
    public void onWriteData(UUID uuid, ByteBuffer data) {
        // Logs only the writes made under this control's own token.
        if(uuid.equals(uuidToken)){
            SerialDebugLog.e("writeData = " + UsefulUtil.toHexString(data.array()));
        }
    }

    @Override
    public void onReadData(UUID uuid, byte[] data, int length) {

        if(uuid.equals(uuidToken)){

            // Acts only when data is present and holds at least length bytes.
            if(length > 0
                    && data != null && data.length >= length){
                List<AX12_ReceivedSerialPacket> rPackets = readDataAnalyze.analyzeReadData(data, length);
                if(rPackets == null || rPackets.isEmpty()){
                    return;
                }

                for(AX12_ReceivedSerialPacket rPacket : rPackets){
                    doActionByAnalyzeReadPacket(rPacket);
                }
            }
        }
    }


    /**
     * Decodes one reply into servoInterestedInfo and notifies listeners. A packet is dropped if it
     * is invalid, comes from another id, or has an address and byte count that match no control
     * table entry; its error flags are then dropped too.
     */
    private void doActionByAnalyzeReadPacket(AX12_ReceivedSerialPacket rPacket) {
        if(true)SerialDebugLog.e("rPacket = " + rPacket);
        if (rPacket.isValid()) {
            if (rPacket.getId() == AX12_SERVO_ID) {
                try {
                    AX12_controlTableAttr ax12_controlTableAttr = rPacket.getControlTableAttr();
                    if (ax12_controlTableAttr == AX12_controlTableAttr.unknown) {
                        return;
                    }

                    ServoControlAttr.Instruction ins = AX12_instructionAttr.toServoInstruction(rPacket.getInstructionAttr());
                    ServoControlAttr controlAttr = AX12_controlTableAttr.toServoControlAttr(ax12_controlTableAttr);
                    Integer value = rPacket.getParameterValue();
                    if (value == null) {
                        return;
                    }

                    if (true) SerialDebugLog.e("controlTableAttr = " + ax12_controlTableAttr + ", controlAttr = " + controlAttr + ", value = 0x" + Integer.toHexString(value));
                    switch (controlAttr) {
                        case set_feedback_time:
                            servoInterestedInfo.setFeedbackTime_100ms(value);
                            break;

                        case zero_position:
                            servoInterestedInfo.setZeroPosition(value);
                            break;

                        case set_zero:
                            servoInterestedInfo.setSetZeroDoing(value != 0);
                            break;

                        case firmware_version:
                            servoInterestedInfo.setFirmwareVersion(value);
                            break;

                        case position:
                            // The low 10 bits are mapped back to degrees; for example, 0x0200
                            // gives 512 × 360 / 1023 ≈ 180.18 + 0.5, which truncates to 180. The
                            // value is stored only when feedback is enabled or the packet answers
                            // a read.
                            if (isFeedbackEnabled() || ins == ServoControlAttr.Instruction.get) {
                                servoInterestedInfo.setPosition(linearTransferValue(value & 0x3FF, MAX_POSITION_VALUE, MIN_POSITION_VALUE, MAX_POSITION_RAW, MIN_POSITION_RAW));
                            }
                            if (ins == ServoControlAttr.Instruction.get) {
                                // Only read replies update the moving flag, from bit 15.
                                boolean isMoving = (value & 0x8000) != 0;
                                servoInterestedInfo.setMoving(isMoving);
                            }
                            break;

                        case angular_velocity:
                            // The low 10 bits hold the speed on the 0..100 scale and bit 10 holds
                            // the direction.
                            servoInterestedInfo.setAngularVelocity(linearTransferValue(value & 0x3FF, MAX_ANGULAR_VELOCITY_VALUE, MIN_ANGULAR_VELOCITY_VALUE, MAX_ANGULAR_VELOCITY_RAW, MIN_ANGULAR_VELOCITY_RAW));
                            servoInterestedInfo.setInfiniteRotateClockWise((value & DIRECTION_InfiniteRotate) != 0);
                            break;

                        case load:
                            // The low 10 bits hold the load magnitude and bit 10 holds its
                            // direction.
                            servoInterestedInfo.setLoad(linearTransferValue(value & 0x3FF, MAX_LOAD_VALUE, MIN_LOAD_VALUE, MAX_LOAD_RAW, MIN_LOAD_VALUE));
                            servoInterestedInfo.setLoadClockWise((value & LOAD_DIRECTION) != 0);
                            break;

                        case angle_area_min:
                            servoInterestedInfo.setAngleAreaMin(linearTransferValue(value & 0x3FF, MAX_POSITION_VALUE, MIN_POSITION_VALUE, MAX_POSITION_RAW, MIN_POSITION_RAW));
                            break;

                        case angle_area_max:
                            servoInterestedInfo.setAngleAreaMax(linearTransferValue(value & 0x3FF, MAX_POSITION_VALUE, MIN_POSITION_VALUE, MAX_POSITION_RAW, MIN_POSITION_RAW));
                            break;

                        case infinite_rotate_mode:
                            // 0 means the mode is on, which matches the 0 written by
                            // setServoInInfiniteRotateModeEnabled(true).
                            servoInterestedInfo.setInInfiniteRotateMode(value == 0);
                            break;

                        case torque_limit:
                            servoInterestedInfo.setTorqueLimit(linearTransferValue(value & 0x3FF, MAX_TORQUE_LIMIT_VALUE, MIN_TORQUE_LIMIT_VALUE, MAX_TORQUE_LIMIT_RAW, MIN_TORQUE_LIMIT_RAW));
                            break;

                        case temperature:
                            servoInterestedInfo.setTemperature(value);
                            break;

                        case torque_active:
                            servoInterestedInfo.setTorqueEnabled(value != 0);
                            break;

                        case move_status:
                            servoInterestedInfo.setMoving(value != 0);
                            break;
                    }

                    // Stays null when the error byte has no flags set, and is passed on as null.
                    List<ServoErrorAttr> servoErrorAttrs = null;
                    List<AX12_errorAttr> ax12_errorAttrs = rPacket.getErrorAttr();
                    if (ax12_errorAttrs != null && !ax12_errorAttrs.isEmpty()) {
                        servoErrorAttrs = new ArrayList<>();
                        for (AX12_errorAttr ax12_errorAttr : ax12_errorAttrs) {
                            servoErrorAttrs.add(AX12_errorAttr.toServoErrorAttr(ax12_errorAttr));
                        }
                    }

                    onServoListenerAction(servoErrorAttrs, controlAttr, ins);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Writes AX12_SERVO_ID into the servo's id entry through the broadcast id, so the servo
	 * answers to 1 whatever id it had; the shared command is then re-addressed to 1.
	 */
	private void configServoID() {
        servoCommand.setId(new byte[]{AX12_BROADCAST_SERVO_ID});
        servoCommand_setInstruction(AX12_instructionAttr.write);
        servoCommand.setParameters(new byte[]{AX12_controlTableAttr.servo_id.getAddress(), AX12_SERVO_ID});
        byte[] cmdBytes = servoCommand.buildForCommand();
        writeServo(cmdBytes);

        servoCommand.setId(new byte[]{AX12_SERVO_ID});
    }

    public void configVoltageLimit(){
        // Sends two separate one-byte writes, first the upper limit and then the lower limit.
        servoCommand_setInstruction(AX12_instructionAttr.write);
        servoCommand.setParameters(new byte[]{AX12_controlTableAttr.voltage_upper_limit.getAddress(), 100}); //upper limit: 10 * 10.
        byte[] cmdBytes = servoCommand.buildForCommand();
        writeServo(cmdBytes);

        servoCommand.setParameters(new byte[]{AX12_controlTableAttr.voltage_lower_limit.getAddress(), 30}); //lower limit: 3 * 10.
        cmdBytes = servoCommand.buildForCommand();
        writeServo(cmdBytes);
    }

    /**
     * just send once.
     */
    private void configFeedbackTime(){
        setFeedbackTime_100ms(DEFAULT_FEEDBACK_TIME_100ms); //default 400ms
    }

    private void configAngularVelocity(){
        setAngularVelocity(DEFAULT_ANGULAR_VELOCITY);
    }

    private void servoCommand_setInstruction(AX12_instructionAttr servoInstruction){
        // Wraps the single instruction byte in the array form the command expects.
        servoCommand.setInstruction(new byte[]{servoInstruction.getInstruction()});
    }

    private void configRevertTorqueWarning(){

    }

    /**
     * Clamps value to src_min..src_max, maps it along the line through (src_min, dst_min) and
     * (src_max, dst_max), and adds 0.5 before truncating. This rounds half up for non-negative
     * results and keeps the result inside the destination range.
     */
    private int linearTransferValue(int value, int src_max, int src_min, int dst_max, int dst_min){
        if(value > src_max){
            value = src_max;
        }

        float rate = 1.0f*(dst_max - dst_min) / (src_max - src_min);
        float b = dst_min - rate * src_min;

        if(value < src_min){
            value = src_min;
        }

        return (int)(rate * value + b + 0.5f);
    }

}
