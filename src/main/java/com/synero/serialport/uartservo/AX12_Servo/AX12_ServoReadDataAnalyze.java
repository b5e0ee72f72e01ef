/*
 * Supplies the AX12 framing to the generic read-data analyzer and builds each frame it finds into
 * an AX12_ReceivedSerialPacket. The framing is two 0xFF header bytes, little-endian order, and a
 * one-byte length at index 3. A valid packet is at least 7 bytes, and this analyzer reports a
 * 20-byte maximum.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import com.synero.serialport.uartservo.IServoReadDataAnalyze;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AX12_ServoReadDataAnalyze extends IServoReadDataAnalyze<AX12_ReceivedSerialPacket> {

    private final int PACKET_MAX_LENGTH = 20;

    @Override
    protected AX12_ReceivedSerialPacket createReceivedSerialPacket(ByteBuffer byteBuffer) {
        return new AX12_ReceivedSerialPacket(byteBuffer);
    }

    @Override
    protected ByteBuffer getHeader() {
        return AX12_ReceivedSerialPacket.getHeaderByteBuffer();
    }

    @Override
    protected int getExtraLength() {
        return AX12_ReceivedSerialPacket.SIZE_OF_FIX_PREFIX_DATA;
    }

    @Override
    protected ByteOrder getByteOrder() {
        return ByteOrder.LITTLE_ENDIAN;
    }

    @Override
    protected int getMaxLengthOfPacket() {
        return PACKET_MAX_LENGTH;
    }

    @Override
    protected int getMinSizeOfValidPacket() {
        return AX12_ReceivedSerialPacket.PACKAGE_MIN_SIZE;
    }

    @Override
    protected int positionOfPacketLengthOffsetFromHeader() {
        return AX12_ReceivedSerialPacket.LENGTH_OFFSET_FROM_HEADER;
    }

    @Override
    protected int numBytesOfPacketLength() {
        return 1; //1 byte.
    }
}
