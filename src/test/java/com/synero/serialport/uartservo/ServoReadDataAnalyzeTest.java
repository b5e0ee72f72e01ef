package com.synero.serialport.uartservo;

import static org.junit.Assert.assertEquals;

import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_ReceivedSerialPacket;
import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_ServoReadDataAnalyze;

import org.junit.Test;

import java.util.List;

/** The bootloader reply framing that TestJava shows: 11-byte replies, a cut one kept for the next read. */
public class ServoReadDataAnalyzeTest {
    private static final byte[] REPLY = {0x02, -11, -3, -3, 1, 7, 0, 0, 0, 0, 0};

    @Test
    public void updateRepliesAreFramedAndACutReplyIsCompletedByTheNextRead() {
        byte[] read = new byte[64];
        for (int i = 0; i < 64; i++) {
            read[i] = REPLY[i % 11];
        }
        AX12Update_ServoReadDataAnalyze analyze = new AX12Update_ServoReadDataAnalyze();
        List<AX12Update_ReceivedSerialPacket> first = analyze.analyzeReadData(read, read.length);
        assertEquals(5, first.size());
        List<AX12Update_ReceivedSerialPacket> second = analyze.analyzeReadData(read, read.length);
        assertEquals(5 + 1, second.size());
    }
}
