/*
 * Lists AX-12 instruction codes with the byte sent for each, and converts between them and the
 * generic get and set instructions.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import com.synero.serialport.uartservo.ServoControlAttr;

public enum AX12_instructionAttr {
    none((byte)0) //!< 初始状态
    ,ping((byte)1)
    ,read((byte)2)
    ,write((byte)3)
    ,write_reg((byte)4)
    ,action((byte)5)
    ,reset((byte)6)
    ,sync_write((byte) 0x83) //!< 同步写入到多个设备
    ;

    private final byte instruction;

    AX12_instructionAttr(byte instruction) {
        this.instruction = instruction;
    }

    public byte getInstruction() {
        return instruction;
    }

    /**
     * Only read and write have a generic counterpart; because the switch has no default, ping,
     * action, reset, sync_write and none all return none.
     */
    public static ServoControlAttr.Instruction toServoInstruction(AX12_instructionAttr i){
        ServoControlAttr.Instruction instruction = ServoControlAttr.Instruction.none;
        switch (i){
            case read:
                instruction = ServoControlAttr.Instruction.get;
                break;
            case write:
                instruction = ServoControlAttr.Instruction.set;
                break;
        }
        return instruction;
    }

    /**
     * Inverse of toServoInstruction for set and get, so read becomes get and then read again; none
     * stays none.
     */
    public static AX12_instructionAttr toAX12Instruction(ServoControlAttr.Instruction i){
        AX12_instructionAttr instruction = none;
        switch (i) {
            case set:
                instruction = write;
                break;
            case get:
                instruction = read;
                break;
        }
        return instruction;
    }
}
