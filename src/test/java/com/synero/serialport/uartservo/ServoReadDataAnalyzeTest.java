/*
 * Feeds byte arrays, as the port would deliver them, to the two reply analyzers and checks which
 * replies come out. The analyzers keep state between calls to analyzeReadData, so a reply cut by
 * one read is finished by the next. The servo analyzer also returns a reply with a bad checksum,
 * marked invalid, and keeps scanning after it.
 */
package com.synero.serialport.uartservo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synero.serialport.uartservo.AX12_Servo.AX12_ReceivedSerialPacket;
import com.synero.serialport.uartservo.AX12_Servo.AX12_ServoReadDataAnalyze;
import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_ReceivedSerialPacket;
import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_ServoReadDataAnalyze;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/** How replies are cut out of what the port reads: framing, checksum, resync, replies split by reads. */
public class ServoReadDataAnalyzeTest {
    private static final byte[] REPLY = {0x02, -11, -3, -3, 1, 7, 0, 0, 0, 0, 0};
    // position 512 and max angle 1023, as the servo answers the reads of registers 36 and 8
    private static final byte[] POSITION = {-1, -1, 1, 6, 0, 2, 36, 0, 2, (byte) 0xD0};
    private static final byte[] MAX_ANGLE = {-1, -1, 1, 6, 0, 2, 8, -1, 3, (byte) 0xEC};

    /**
     * Concatenates the parts in order: one pass sizes the result and a second copies each part at
     * its running offset.
     */
    private static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    @Test
    public void updateRepliesAreFramedAndACutReplyIsCompletedByTheNextRead() {
        // 64 bytes of the 11-byte reply repeated hold five whole replies plus the start of a
        // sixth; the second read's first bytes finish that one and five more follow, which gives
        // six.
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

    @Test
    public void aReplyCutRightAfterItsFirstHeaderByteIsNotLost() {
        AX12_ServoReadDataAnalyze analyze = new AX12_ServoReadDataAnalyze();
        // The first read ends with only the first header byte of the next reply, and the second
        // read starts at that reply's second byte, so 1023 comes out only if the lone byte was
        // kept.
        byte[] first = join(POSITION, new byte[]{-1});
        byte[] rest = new byte[MAX_ANGLE.length - 1];
        System.arraycopy(MAX_ANGLE, 1, rest, 0, rest.length);

        assertEquals(1, analyze.analyzeReadData(first, first.length).size());
        List<AX12_ReceivedSerialPacket> second = analyze.analyzeReadData(rest, rest.length);
        assertEquals(1, second.size());
        assertEquals(1023, (int) second.get(0).getParameterValue());
    }

    @Test
    public void aReplyWithABadChecksumIsRejectedAndTheNextOneStillFound() {
        byte[] corrupt = POSITION.clone();
        // Changing a parameter byte leaves the stored checksum wrong for the frame.
        corrupt[8] = 3; // a flipped bit on the line
        byte[] read = join(corrupt, MAX_ANGLE);
        List<AX12_ReceivedSerialPacket> packets = new AX12_ServoReadDataAnalyze().analyzeReadData(read, read.length);

        assertEquals(2, packets.size());
        assertFalse(packets.get(0).isValid());
        assertTrue(packets.get(1).isValid());
        assertEquals(1023, (int) packets.get(1).getParameterValue());
    }

    @Test
    public void aReplyShorterThanItsLengthByteIsInvalid() {
        // Eight of the ten bytes, so the frame ends before its length byte says it should.
        assertFalse(new AX12_ReceivedSerialPacket(ByteBuffer.wrap(Arrays.copyOf(POSITION, 8))).isValid());
    }
}
