/*
 * Console check that feeds one fixed byte buffer to an AX12 read-data analyzer three times and
 * prints how many packets each call returns. It also holds helpers that build little-endian
 * integers from bytes and map a value linearly between two ranges.
 */
package com.synero.serialport;

import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_ReceivedSerialPacket;
import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_ServoReadDataAnalyze;

import java.util.List;

public class TestJava {


    public static void main(String[] args) {
        System.out.println("hello man");

        byte[] readDataValue = {0x02, -11, -3, -3, 1, 7, 00, 00, 00, 00, 00,
                0x02, -11, -3, -3, 1, 7, 00, 00, 00, 00, 00,
                0x02, -11, -3, -3, 1, 7, 00, 00, 00, 00, 00,
                0x02, -11, -3, -3, 1, 7, 00, 00, 00, 00, 00,
                0x02, -11, -3, -3, 1, 7, 00, 00, 00, 00, 00,
                0x02, -11, -3, -3, 1, 7, 00, 00, 00,};

        // One analyzer instance serves all three calls, so the printed sizes show whether a result
        // depends on earlier calls.
        AX12Update_ServoReadDataAnalyze mPacketWrap = new AX12Update_ServoReadDataAnalyze();
        List<AX12Update_ReceivedSerialPacket> packetList = mPacketWrap.analyzeReadData(readDataValue, readDataValue.length);

        if(packetList != null){
            System.out.println("packetList size = " + packetList.size());
            for (AX12Update_ReceivedSerialPacket packet : packetList) {
                System.out.println("packetList packet = " + packet);
            }
        }

        List<AX12Update_ReceivedSerialPacket> packetList2 = mPacketWrap.analyzeReadData(readDataValue, readDataValue.length);
        if(packetList2 != null){
            System.out.println("22 packetList2 size = " + packetList2.size());
            for (AX12Update_ReceivedSerialPacket packet : packetList2) {
                System.out.println("22 packetList2 packet = " + packet);
            }
        }

        List<AX12Update_ReceivedSerialPacket> packetList3 = mPacketWrap.analyzeReadData(readDataValue, readDataValue.length);
        if(packetList3 != null){
            System.out.println("22 packetList size = " + packetList3.size());
        }

    }

    private static short getHeaderShort(byte[] bytes) {
        // bytes[0] is the low byte and bytes[1] the high one, so {0x34, 0x12} gives 0x1234.
        return (short) ((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)));
    }

    /**
     * 获取ID对应的参数值
     * @param parameter 参数数据
     * @param isNeedAddId   是否需要累加ID
     * @return 返回参数值，为int类型，若数据有问题，返回为-1
     */
    public static int getParameterValue(byte[] parameter, boolean isNeedAddId) {
        if(parameter == null || parameter.length == 0)
            return -1;
        int value = 0;
        // Bytes are read little-endian from startIndex, and index 3 is the last one read. Example
        // {5, 0x10, 0x02}: with isNeedAddId false the leading byte is skipped, giving 0x0210 =
        // 528; with true the result is 0x021005.
        int startIndex =  isNeedAddId ? 0 : 1;
        for (int i = startIndex; i < parameter.length && i<4; i++) {
            value |= ((parameter[i] & 0x00ff) << (i-startIndex) * 8);
        }
        return value;
    }

    private static final int MAX_ANGULAR_VELOCITY = 100;
    private static final int MIN_ANGULAR_VELOCITY = 0;
    private static final int MAX_ANGULAR_VELOCITY_VALUE = 1023;
    private static final int MIN_ANGULAR_VELOCITY_VALUE = 0;
    private static final int MAX_POSITION = 360;
    private static final int MIN_POSITION = 0;
    private static final int MAX_POSITION_VALUE = 1023;
    private static final int MIN_POSITION_VALUE = 0;
    //线性映射公式
    private static int toValue(int x, int xMax, int xMin, int yMax, int yMin){
        if(x > xMax)
            x = xMax;
        // x is clamped to [xMin, xMax], scaled by the slope and rounded by adding 0.5. Example:
        // x=90 mapped from 0..360 to 0..1023 gives 90*1023/360 = 255.75, which rounds to 256.
        float k = (yMax - yMin) * 1.0f /(xMax - xMin);
        if(x < xMin)
            x = xMin;
        int y = (int)(k * x + (yMin - k*xMin) + 0.5f);
        return y;
    }








}
