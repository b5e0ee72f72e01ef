package com.synero.serialport.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import com.synero.standin.ServoStandIn;
import com.synero.standin.SysfsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialPortManagerTest {
    /**
     * Listener callbacks arrive on the port's threads; these queues hand the bytes over to the
     * test thread.
     */
    private final BlockingQueue<byte[]> reads = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> writes = new LinkedBlockingQueue<>();
    private final OnSerialPortDataListener listener = new OnSerialPortDataListener() {
        @Override
        public void onReadData(UUID uuidToken, byte[] readBuffer, int readLength) {
            // Only the first readLength bytes of readBuffer are data, so a copy of exactly that
            // length is queued.
            reads.add(Arrays.copyOf(readBuffer, readLength));
        }

        @Override
        public void onWriteData(UUID uuidToken, ByteBuffer writeBuffer) {
            writes.add(writeBuffer.array());
        }
    };

    @Test
    public void aFrameWrittenReachesTheServoAndItsAnswerComesBack() throws Exception {
        ServoStandIn.attach();
        UUID token = SerialPortManager.INSTANCE.registerSerialPortDataListener(listener);
        // -1 is 0xFF as a Java signed byte; the frame is written as it stands.
        byte[] readPosition = {-1, -1, 1, 4, 2, 36, 2, (byte) 0xD2};
        SerialPortManager.INSTANCE.writeSerialPort(token, readPosition);

        // Waits up to five seconds for the answer; a null here fails the assertNotNull below.
        byte[] answer = reads.poll(5, TimeUnit.SECONDS);
        // onWriteData follows the write, so the servo's answer may come first
        byte[] written = writes.poll(5, TimeUnit.SECONDS);
        // Unregistering before the assertions releases the port even when an assertion fails.
        SerialPortManager.INSTANCE.unregisterSerialPortDataListener(token);
        assertNotNull(answer);
        assertArrayEquals(new byte[]{-1, -1, 1, 6, 0, 2, 36, 0, 2, (byte) 0xD0}, answer);
        assertArrayEquals(readPosition, written);
    }

    @Test
    public void theServoIsPoweredWhileThePortIsOpen() throws Exception {
        SysfsStandIn.start();
        ServoStandIn.attach();
        UUID token = SerialPortManager.INSTANCE.registerSerialPortDataListener(listener);
        // The power file reads 1 while the listener is registered and 0 once it is unregistered.
        assertEquals("1", SysfsStandIn.read("/sys/class/synero_servo/power"));
        SerialPortManager.INSTANCE.unregisterSerialPortDataListener(token);
        assertEquals("0", SysfsStandIn.read("/sys/class/synero_servo/power"));
    }
}
