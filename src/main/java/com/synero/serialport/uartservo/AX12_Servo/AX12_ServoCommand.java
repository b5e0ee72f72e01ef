/*
 * Builds outgoing AX12 instruction frames from the id, instruction and parameters held by the
 * IServoCommand base. The frame is 0xFF 0xFF, id, length, instruction, parameters and checksum.
 * getCheckSum and buildForCommand both read those fields, so they must be set before a frame is
 * built.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import com.synero.serialport.uartservo.IServoCommand;
import com.synero.serialport.utils.SerialDebugLog;

import java.nio.ByteBuffer;

public class AX12_ServoCommand extends IServoCommand {
    @Override
    public byte[] getHeader() {
        return AX12_ReceivedSerialPacket.getHeader();
    }

    /**
     * Id and instruction must each be exactly one byte; otherwise the error is logged and an empty
     * array is returned. Length is the parameter count plus two, for the instruction and checksum
     * bytes. For example, id 0x01, instruction 0x02 and parameters 0x1E 0x02 give length 4, sum
     * 0x27 and checksum 0xD8.
     */
    @Override
    public byte[] getCheckSum() {
        byte[] id = getId();
        byte[] parameter = getParameters();
        byte[] instruction = getInstruction();
        byte[] ret = new byte[0];

        if(id == null){
            SerialDebugLog.e(" error id is null");
            return ret;
        }

        if(parameter == null){
            parameter = new byte[0];
        }

        if(instruction == null){
            SerialDebugLog.e(" error instruction is null");
            return ret;
        }

        int value = 0;
        byte length = (byte) (parameter.length+2);

        if(id.length != 1){
            SerialDebugLog.e("error id length("+id.length+"), AX12 id length should be 1!");
            return ret;
        }
        value += id[0];
        value += length;

        if(instruction.length != 1){
            SerialDebugLog.e("error instruction length("+instruction.length+"), AX12 instruction length should be 1!");
            return ret;
        }
        value += instruction[0];

        for(byte b : parameter){
            value += b & 0xff;
        }

        value = ~value;

        return new byte[]{(byte)value};
    }


    @Override
    public byte[] buildForCommand(){
        byte[] header = getHeader();
        byte[] id = getId();
        byte[] parameter = getParameters();
        byte[] instruction = getInstruction();
        byte[] checkSum = getCheckSum();
        byte[] ret = new byte[0];

        // A missing header, id, instruction or checksum logs the error and yields an empty array
        // instead of a frame.
        if(header == null){
            SerialDebugLog.e(" error header is null");
            return ret;
        }


        if(id == null){
            SerialDebugLog.e(" error id is null");
            return ret;
        }

        if(parameter == null){
            parameter = new byte[0];
        }

        if(instruction == null){
            SerialDebugLog.e(" error instruction is null");
            return ret;
        }

        if(checkSum == null){
            SerialDebugLog.e(" error checkSum is null");
            return ret;
        }

        // Uses the same length rule as getCheckSum, so the length byte and the checksum agree.
        byte length = (byte) (parameter.length + 2);
        ByteBuffer byteBuffer = ByteBuffer.allocate(header.length + id.length + 1 + /* length itself */
                instruction.length
                + parameter.length + checkSum.length);
        byteBuffer.put(header);
        byteBuffer.put(id);
        byteBuffer.put(length);
        byteBuffer.put(instruction);
        byteBuffer.put(parameter);

        byteBuffer.put(checkSum);

        return byteBuffer.array();
    }

}
