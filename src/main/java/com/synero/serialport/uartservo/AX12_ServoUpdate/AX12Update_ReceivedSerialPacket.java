/*
 * Parses the servo's fixed 11-byte update reply and checks its checksum. The layout,
 * little-endian, is two header bytes, the id, a two-byte length that must equal 7, a four-byte
 * written-byte total, the instruction and the checksum. A packet failing any check is marked
 * invalid, and the fields after the failed check stay unset.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

import com.synero.serialport.uartservo.IServoReceivedSerialPacket;
import com.synero.serialport.utils.UsefulUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AX12Update_ReceivedSerialPacket implements IServoReceivedSerialPacket {
    public static final short PACKAGE_DATA_FIXED_LEN = 7;
    public static final int PACKAGE_SIZE = 11;
    private byte checkSum;
    private byte id;
    private final boolean isValid;
    private byte instruction;
    private int wroteDataLength;
    /**
     * Frame header shared by reply parsing, command building and the read analyzer.
     */
    private static final byte[] header = {-3, -3};

    public AX12Update_ReceivedSerialPacket(ByteBuffer byteBuffer) {
        this.isValid = parseByteBuffer(byteBuffer);
    }

    private boolean parseByteBuffer(ByteBuffer byteBuffer) {
        // Compares capacity, not remaining bytes; the caller's buffer is then rewound and switched
        // to little-endian.
        if (byteBuffer.capacity() != PACKAGE_SIZE) {
            return false;
        }
        ((Buffer) byteBuffer).rewind();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Both header bytes are equal, so reading them as one short matches whatever the byte
        // order.
        if (byteBuffer.getShort() != getHeaderShort()) {
            return false;
        }
        this.id = byteBuffer.get();
        if (byteBuffer.getShort() != PACKAGE_DATA_FIXED_LEN) {
            return false;
        }
        this.wroteDataLength = byteBuffer.getInt();
        this.instruction = byteBuffer.get();
        this.checkSum = byteBuffer.get();
        return checkSum();
    }

    private static short getHeaderShort() {
        ByteBuffer headBuf = getHeaderByteBuffer();
        headBuf.order(ByteOrder.LITTLE_ENDIAN);
        return headBuf.getShort();
    }

    public static byte[] getHeader() {
        return header;
    }

    public static ByteBuffer getHeaderByteBuffer() {
        return ByteBuffer.wrap(getHeader());
    }

    /**
     * The checksum is the bitwise NOT of the low byte of id, 7, instruction and the four bytes of
     * the total. id and instruction are added as signed bytes, which still gives the right low
     * byte because only 8 bits survive the cast.
     */
    private boolean checkSum() {
        int sum = getId() + PACKAGE_DATA_FIXED_LEN + getInstruction();
        int wroteDataLength = getWroteDataLength();
        for (int i = 0; i < 4; i++) {
            sum += (wroteDataLength >> (i * 8)) & 255;
        }
        byte needCheckSum = (byte) (~sum);
        return needCheckSum == getCheckSum();
    }

    public byte getId() {
        return this.id;
    }

    public int getWroteDataLength() {
        return this.wroteDataLength;
    }

    public byte getInstruction() {
        return this.instruction;
    }

    public byte getCheckSum() {
        return this.checkSum;
    }

    @Override
    public boolean isValid() {
        return this.isValid;
    }

    /**
     * Rebuilt from the parsed fields rather than kept raw; toString uses it for hex logs.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(PACKAGE_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).rewind();
        buffer.put(header);
        buffer.put(getId());
        buffer.putShort(PACKAGE_DATA_FIXED_LEN);
        buffer.putInt(getWroteDataLength());
        buffer.put(getInstruction());
        buffer.put(getCheckSum());
        return buffer.array();
    }

    /**
     * Matches only the opcode byte; an unknown value maps to none, which the update logic ignores.
     */
    public AX12Update_instructionAttr getInstructionAttr() {
        for (AX12Update_instructionAttr attr : AX12Update_instructionAttr.values()) {
            if (attr.getInstruction() == getInstruction()) {
                return attr;
            }
        }
        return AX12Update_instructionAttr.none;
    }

    @Override
    public String toString() {
        return UsefulUtil.toHexString(toBytes()) + ", isValid = " + this.isValid;
    }
}
