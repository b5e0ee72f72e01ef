/*
 * Parses one AX12 reply frame from a ByteBuffer in the constructor and records whether the
 * framing, the length and the checksum all held. The frame is two 0xFF header bytes, then id,
 * length, error, instruction, parameters and checksum. The getters expose those fields. The decode
 * helpers map the instruction byte, the address and byte count in the parameters, the
 * little-endian value after the address, and the error bit flags onto the AX12 enums that
 * AX12_ServoControl consumes. toBytes reassembles the frame for logging.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import android.util.Log;

import com.synero.serialport.uartservo.IServoReceivedSerialPacket;
import com.synero.serialport.utils.UsefulUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AX12_ReceivedSerialPacket implements IServoReceivedSerialPacket{
    private final boolean isValid;
    /**
     * Index of the length byte counted from the first header byte: 0xFF, 0xFF, id, length.
     */
    public static final int LENGTH_OFFSET_FROM_HEADER = 3;
    public static final int MIN_LENGTH = 3; //error(1), instruction(1), check_sum(1)
    public static final int PACKAGE_MIN_SIZE = 7; //head(2), id(1), length(1), error(1), instuction(1), check_sum(1)

    private static final byte[] header = {(byte)0xff, (byte)0xff};
    /**
     * Number of bytes ahead of those the length byte counts, so a whole frame is this plus length;
     * for example, length 3 gives a 7-byte frame.
     */
    public static final int SIZE_OF_FIX_PREFIX_DATA = header.length + 2; //header(2), id(1), length(1)

    private byte id;
    private byte length;
    private byte error;
    private byte instruction;
    private byte[] parameters;
    private byte checkSum;

    public AX12_ReceivedSerialPacket(ByteBuffer byteBuffer){
        // When a check fails, fields read before it keep their values and the rest stay zero;
        // parameters stays null until getParameters replaces it with an empty array.
        this.isValid = parseByteBuffer(byteBuffer);
    }

    private boolean parseByteBuffer(ByteBuffer byteBuffer){
        // The check uses capacity rather than limit and then rewinds to position 0, so the buffer
        // must hold one frame that starts at its first byte.
        if(byteBuffer.capacity() < PACKAGE_MIN_SIZE){
            return false;
        }

        byteBuffer.rewind();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        if(byteBuffer.getShort() != getHeaderShort()){
            return false;
        }

        this.id = byteBuffer.get();

        this.length = byteBuffer.get(); //length of error, instruction, parameters and check_sum.
        // The length byte is signed, so values above 127 read as negative and are also rejected
        // here, as is a length that runs past the end of the buffer.
        if(this.length < MIN_LENGTH || this.length > byteBuffer.remaining()){
            return false;
        }

        this.error = byteBuffer.get();
        this.instruction = byteBuffer.get();

        // Length also counts the error, instruction and checksum bytes, so length 5 leaves two
        // parameter bytes.
        this.parameters = new byte[length - MIN_LENGTH];
        if(this.parameters.length > 0){
            byteBuffer.get(this.parameters, 0, this.parameters.length);
        }

        this.checkSum = byteBuffer.get();

        // The frame is valid only if the recomputed checksum matches the received byte.
        return checkSum();
    }


    private static short getHeaderShort(){
        ByteBuffer byteBuffer = getHeaderByteBuffer();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getShort();
    }
    public static byte[] getHeader(){
        return header;
    }
    public static ByteBuffer getHeaderByteBuffer(){
        return ByteBuffer.wrap(getHeader());
    }

    /**
     * Sums id, length, error, instruction and every parameter, inverts the sum, and compares only
     * the low byte; adding signed bytes gives the same low byte as adding unsigned ones. For
     * example, id 1, length 3, error 0 and instruction 2 sum to 6, and the low byte of ~6 is 0xF9.
     */
    private boolean checkSum(){
        byte[] parameters = getParameters();
        if(parameters == null){
            parameters = new byte[0];
        }

        int value = 0;
        value += getId();
        value += getLength();
        value += getError();
        value += getInstruction();

        for(byte parameter : parameters){
            value += parameter;
        }

        value = ~value;
        return ((byte)value) == getCheckSum();
    }

    public byte getId() {
        return id;
    }

    public byte getLength() {
        return length;
    }

    public byte getInstruction() {
        return instruction;
    }

    public byte getError() {
        return error;
    }

    public byte[] getParameters() {
        if(parameters == null){
            parameters = new byte[0];
        }
        return parameters;
    }

    public byte getCheckSum() {
        return checkSum;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    public byte[] toBytes(){
        byte[] parameters = getParameters();
        // Size is the header, four single-byte fields, the parameters and the checksum; the frame
        // is rebuilt from the stored fields even when it was invalid.
        ByteBuffer byteBuffer = ByteBuffer.allocate(header.length + 4 + parameters.length + 1);
        byteBuffer.put(header);
        byteBuffer.put(getId());
        byteBuffer.put(getLength());
        byteBuffer.put(getError());
        byteBuffer.put(getInstruction());
        if(parameters.length > 0){
            byteBuffer.put(parameters);
        }
        byteBuffer.put(getCheckSum());

        return byteBuffer.array();
    }

    public AX12_instructionAttr getInstructionAttr(){
        // Linear search over the enum; returns none when no constant carries this instruction
        // byte.
        for(AX12_instructionAttr ax12_instructionAttr : AX12_instructionAttr.values()){
            if(ax12_instructionAttr.getInstruction() == getInstruction()){
                return ax12_instructionAttr;
            }
        }

        return AX12_instructionAttr.none;
    }

    /**
     * Treats the first parameter as a control table address and the count of the remaining
     * parameters as its byte count, and both must match one constant. For example, [address, 0x00,
     * 0x02] matches a two-byte entry at that address.
     */
    public AX12_controlTableAttr getControlTableAttr(){
        byte[] parameters = getParameters();
        if(parameters == null || parameters.length < 2){
            return AX12_controlTableAttr.unknown;
        }

        byte address = parameters[0];
        byte byteCount = (byte)(parameters.length - 1);

        for(AX12_controlTableAttr ax12_controlTableAttr : AX12_controlTableAttr.values()){
            if(address == ax12_controlTableAttr.getAddress() && ax12_controlTableAttr.getByteCount() == byteCount){
                return ax12_controlTableAttr;
            }
        }

        return AX12_controlTableAttr.unknown;
    }

    /**
     * Reads parameters 1 to 3 as an unsigned little-endian value and ignores any later bytes;
     * [address, 0x00, 0x02] gives 0x0200 = 512. Returns null with no parameters and 0 with only
     * the address.
     */
    public Integer getParameterValue(){
        byte[] parameters = getParameters();
        if(parameters == null || parameters.length == 0){
            return null;
        }

        int w0 = 0;
        for(int i=1; i<parameters.length; ++i){
            if(i > 3){
                break; //at most 3 value bytes.
            }
            w0 |= (parameters[i] & 0xff) << 8*(i-1);
        }

        return w0;
    }

    /**
     * Collects each flag set in the error byte; returns null, not an empty list, when no flag is
     * set.
     */
    public List<AX12_errorAttr> getErrorAttr(){
        List<AX12_errorAttr> ax12_errorAttrs = null;
        for(AX12_errorAttr ax12_errorAttr : AX12_errorAttr.values()){
            if((ax12_errorAttr.getErrorFlag()&getError()) != 0){
                if(ax12_errorAttrs == null){
                    ax12_errorAttrs = new ArrayList<AX12_errorAttr>();
                }
                ax12_errorAttrs.add(ax12_errorAttr);
            }
        }

        return ax12_errorAttrs;
    }

    @Override
    public String toString() {
        // Falls back to a stack trace if toBytes or the hex formatting throws.
        try {
            return UsefulUtil.toHexString(toBytes()) + ", isValid = " + isValid;
        }catch (Exception e){
            return "AX12_ReceivedSerialPacket is not valid! Trace :" + Log.getStackTraceString(e);
        }

    }
}
