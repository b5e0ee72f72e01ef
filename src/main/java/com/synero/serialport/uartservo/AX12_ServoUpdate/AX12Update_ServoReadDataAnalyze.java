/*
 * Supplies the reply-frame parameters to the shared IServoReadDataAnalyze base and builds an
 * AX12Update_ReceivedSerialPacket from each frame. The minimum and maximum sizes are both set to
 * 11, the fixed reply size.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

import com.synero.serialport.uartservo.IServoReadDataAnalyze;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AX12Update_ServoReadDataAnalyze extends IServoReadDataAnalyze<AX12Update_ReceivedSerialPacket> {
    @Override
    protected AX12Update_ReceivedSerialPacket createReceivedSerialPacket(ByteBuffer byteBuffer) {
        return new AX12Update_ReceivedSerialPacket(byteBuffer);
    }

    @Override
    protected ByteBuffer getHeader() {
        return AX12Update_ReceivedSerialPacket.getHeaderByteBuffer();
    }

    @Override
    protected ByteOrder getByteOrder() {
        return ByteOrder.LITTLE_ENDIAN;
    }

    @Override
    protected int numBytesOfPacketLength() {
        return 2;
    }

    @Override
    protected int getExtraLength() {
        // 4 plus the fixed length value 7 equals the 11-byte packet size.
        return 4;
    }

    @Override
    protected int positionOfPacketLengthOffsetFromHeader() {
        // The length field sits at byte 3, after the two header bytes and the id.
        return 3;
    }

    @Override
    protected int getMinSizeOfValidPacket() {
        return AX12Update_ReceivedSerialPacket.PACKAGE_SIZE;
    }

    @Override
    protected int getMaxLengthOfPacket() {
        return AX12Update_ReceivedSerialPacket.PACKAGE_SIZE;
    }
}
