/*
 * Gives each update step its opcode byte. Commands send the shared update byte followed by that
 * opcode; replies are matched on the opcode alone, and none, 0, stands for unrecognised ones.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

public enum AX12Update_instructionAttr {
    none((byte) 0),
    handshake((byte) 1),
    eraser((byte) 2),
    write((byte) 3);
    
    private static final byte UPDATE_CMD = -105;
    private final byte instruction;

    AX12Update_instructionAttr(byte instruction) {
        this.instruction = instruction;
    }

    public byte getInstruction() {
        return this.instruction;
    }

    public byte[] getUpdateInstruction() {
        return new byte[]{UPDATE_CMD, getInstruction()};
    }
}
