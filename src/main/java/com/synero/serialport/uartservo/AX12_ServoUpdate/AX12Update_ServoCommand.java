/*
 * Builds an outgoing update command frame: header, id, a little-endian two-byte length,
 * instruction bytes, parameters, then one checksum byte. id, instruction and parameters come from
 * the IServoCommand base; a null id or instruction yields an empty array, and null parameters
 * count as none.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

import com.synero.serialport.uartservo.IServoCommand;
import com.synero.serialport.utils.SerialDebugLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AX12Update_ServoCommand extends IServoCommand {
    private static final int CMD_LENGTH_SIZE = 2;

    @Override
    public byte[] getHeader() {
        return AX12Update_ReceivedSerialPacket.getHeader();
    }

    @Override
    public byte[] getCheckSum() {
        byte[] id = getId();
        byte[] parameters = getParameters();
        byte[] instruction = getInstruction();
        if (id == null) {
            SerialDebugLog.e(" error id is null");
            return new byte[0];
        }
        if (parameters == null) {
            parameters = new byte[0];
        }
        if (instruction == null) {
            SerialDebugLog.e(" error instruction is null");
            return new byte[0];
        }
        // The length counts id, instruction and parameters only, not the header, the length field
        // or the checksum. Example: one id byte, two instruction bytes and four parameter bytes
        // give 7, in a 12-byte frame.
        short command_len = (short) (parameters.length + instruction.length + id.length);
        int sum = 0;
        // Sums both length bytes plus every id, instruction and parameter byte as unsigned, and
        // the checksum is the NOT of its low byte, the same scheme the reply parser checks.
        for (int i = 0; i < CMD_LENGTH_SIZE; i++) {
            sum += (command_len >> (i * 8)) & 255;
        }
        for (byte id_b : id) {
            sum += id_b & 255;
        }
        for (byte instruction_b : instruction) {
            sum += instruction_b & 255;
        }
        for (byte parameter : parameters) {
            sum += parameter & 255;
        }
        return new byte[]{(byte) (~sum)};
    }

    @Override
    public byte[] buildForCommand() {
        byte[] header = getHeader();
        byte[] id = getId();
        byte[] parameters = getParameters();
        byte[] instruction = getInstruction();
        byte[] checksum = getCheckSum();
        if (header == null) {
            SerialDebugLog.e(" error header is null");
            return new byte[0];
        } else if (id == null) {
            SerialDebugLog.e(" error id is null");
            return new byte[0];
        } else {
            if (parameters == null) {
                parameters = new byte[0];
            }
            if (instruction == null) {
                SerialDebugLog.e(" error instruction is null");
                return new byte[0];
            } else if (checksum == null) {
                SerialDebugLog.e(" error checkSum is null");
                return new byte[0];
            } else {
                // Computed the same way as in getCheckSum, so the length field and the checksum
                // agree.
                short command_len = (short) (parameters.length + instruction.length + id.length);
                ByteBuffer buffer = ByteBuffer.allocate(header.length + id.length + CMD_LENGTH_SIZE + instruction.length + parameters.length + checksum.length);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                ((Buffer) buffer).rewind();
                buffer.put(header);
                buffer.put(id);
                buffer.putShort(command_len);
                buffer.put(instruction);
                buffer.put(parameters);
                buffer.put(checksum);
                return buffer.array();
            }
        }
    }
}
