package com.synero.serialport.uartservo.AX12_ServoUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.serialport.SerialPort;

import com.synero.serialport.uartservo.AX12_ServoUpdate.AX12Update_Implementation.UpdateErrorAttr;
import com.synero.standin.ServoStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The servo firmware update: power cycle, handshake, erase, 128-byte blocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AX12UpdateTest {
    // a block write answered "nothing written yet": FD FD, id 1, length 7, written 0, write, checksum
    private static final byte[] WROTE_NOTHING = {-3, -3, 1, 7, 0, 0, 0, 0, 0, 3, -12};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Thread-safe collections, because the callbacks can run on the port's reader thread while the
     * test thread reads them.
     */
    private final List<Float> percents = new CopyOnWriteArrayList<>();
    private final BlockingQueue<UpdateErrorAttr> results = new LinkedBlockingQueue<>();
    private final AX12Update_Implementation.OnUpdateListener listener = new AX12Update_Implementation.OnUpdateListener() {
        @Override
        public void onUpdateError(UpdateErrorAttr updateErrorAttr) {
            results.add(updateErrorAttr);
        }

        @Override
        public void onUpdateListener(float percent) {
            percents.add(percent);
        }
    };

    @After
    public void tearDown() {
        AX12Update_Control.getInstance().release();
    }

    /**
     * Advances virtual time 300 ms, then alternates idling the main looper with a real 10 ms
     * sleep, up to 500 rounds (about five seconds), until a result is queued; returns null if none
     * came.
     */
    private UpdateErrorAttr awaitResult() throws InterruptedException {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // power back on, handshake
        // the answers come on the port's reader thread; the clock stands still, so nothing times out
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.poll();
    }

    @Test
    public void aFirmwareFileGoesBlockByBlockToTheServo() throws Exception {
        // 300 bytes make three blocks of 128, 128 and 44 bytes, so progress is 0 before the first
        // block and rises a third after each; the fixed seed keeps the content repeatable.
        byte[] firmware = new byte[300];
        new Random(3).nextBytes(firmware);
        File bin = folder.newFile("servo.bin");
        Files.write(bin.toPath(), firmware);
        ServoStandIn servo = ServoStandIn.attach();

        AX12Update_Implementation.getInstance().startUpdate(bin, listener);
        assertEquals(UpdateErrorAttr.update_ok, awaitResult());
        assertEquals(List.of(0f, 1 / 3f, 2 / 3f, 1f), percents);
        // once it is over nothing is retried: no handshake or erase reaches the servo
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
        assertArrayEquals(firmware, servo.image);
    }

    @Test
    public void anEmptyFileOrTenStaleWriteRepliesFailAnUpdateOnceAndTheNextStartsAfresh() throws Exception {
        File bin = folder.newFile("servo.bin");
        Files.write(bin.toPath(), new byte[300]);
        ServoStandIn servo = ServoStandIn.attach();
        // getAndDecrement() > 0 holds for the values 11 down to 1, so eleven write frames get the
        // stale reply.
        AtomicInteger stale = new AtomicInteger(10 + 1); // ten fail the first update, one is left for the next
        SerialPort.DEVICES.put(ServoStandIn.PATH, f -> f[6] == 3 && stale.getAndDecrement() > 0 ? WROTE_NOTHING : servo.onWrite(f));

        // An empty file's result is already queued when startUpdate returns, so it is polled
        // without advancing the clock.
        AX12Update_Implementation.getInstance().startUpdate(folder.newFile("empty.bin"), listener);
        assertEquals(UpdateErrorAttr.update_file_error, results.poll());
        AX12Update_Implementation.getInstance().startUpdate(bin, listener);
        assertEquals(UpdateErrorAttr.update_failed, awaitResult());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // no block is resent, so it does not fail again
        assertEquals(null, results.poll());
        // This run still meets the one remaining stale reply and must end in update_ok, so the
        // earlier failure left no state behind.
        AX12Update_Implementation.getInstance().startUpdate(bin, listener);
        assertEquals(UpdateErrorAttr.update_ok, awaitResult());
    }

    @Test
    public void aServoThatNeverAnswersTheHandshakeFailsTheUpdate() throws Exception {
        File bin = folder.newFile("servo.bin");
        Files.write(bin.toPath(), new byte[10]);
        SerialPort.DEVICES.put(ServoStandIn.PATH, frame -> null);
        AX12Update_Control.getInstance().release(); // before any write: nothing to unregister

        AX12Update_Implementation.getInstance().startUpdate(bin, listener);
        // 849 ms is one short of the 300 ms power cycle plus eleven 50 ms handshake waits, so no
        // result may be queued yet.
        ShadowLooper.idleMainLooper(300 + 11 * 50 - 1, TimeUnit.MILLISECONDS);
        assertEquals(null, results.poll());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS); // the 12th handshake gives up
        assertEquals(UpdateErrorAttr.update_failed, results.poll());
    }
}
