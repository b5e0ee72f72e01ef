package com.synero.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.synero.serialport.uartservo.IServoControl;
import com.synero.serialport.uartservo.ServoControlAttr;
import com.synero.standin.ServoStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The head: configured on first use, turned to a position that is read back through OnServoListener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServoSingletonTest {
    /**
     * The servo listener fills this from another thread and the test drains it with timed polls,
     * so a blocking queue carries positions across threads.
     */
    private final BlockingQueue<Integer> positionsRead = new LinkedBlockingQueue<>();

    private IServoControl start(ServoStandIn servo) throws InterruptedException {
        IServoControl control = ServoSingleton.INSTANCE.getServoControl();
        control.registerServoListener((errors, attr, ins, info) -> {
            if (attr == ServoControlAttr.position && ins == ServoControlAttr.Instruction.get) {
                positionsRead.add(info.getPosition());
            }
        });
        // the init reads position, then max and min angle; the min answer is the last
        for (int i = 0; i < 500 && control.getCurrentAngleAreaMax() == 0; i++) {
            // Up to 500 waits of 10 ms, five seconds in all, for the max angle to leave 0.
            Thread.sleep(10);
        }
        // A timed-out poll returns null, and unboxing null throws NullPointerException rather than
        // failing the assertion.
        assertEquals(180, (int) positionsRead.poll(5, TimeUnit.SECONDS));
        assertEquals(72, servo.table[32]); // init speed 7 %
        return control;
    }

    @After
    public void tearDown() {
        ServoSingleton.INSTANCE.deInit();
    }

    @Test
    public void theHeadTurnsToAPositionAndReadsItBack() throws Exception {
        ServoStandIn servo = ServoStandIn.attach();
        IServoControl control = start(servo);
        assertEquals(360, control.getCurrentAngleAreaMax());

        control.setPosition(90);
        control.getPosition();
        assertEquals(90, (int) positionsRead.poll(5, TimeUnit.SECONDS));
        // The two table bytes are joined little-endian: the mask keeps the low byte unsigned and
        // the high byte is shifted by 8, so 256 means low 0, high 1.
        assertEquals(256, (servo.table[30] & 0xFF) | servo.table[31] << 8);
        assertTrue(control.isFeedbackEnabled());
    }

    @Test
    public void aTargetBeyondTheServosAngleLimitIsClampedToIt() throws Exception {
        ServoStandIn servo = ServoStandIn.attach();
        servo.table[8] = 0; // max angle 512, i.e. 180 degrees
        servo.table[9] = 2;
        IServoControl control = start(servo);
        // A turn of 100 from 180 would pass the 180 limit, so the position read back stays 180 and
        // the table holds 512.
        control.turnRight(100);
        control.getPosition();
        assertEquals(180, (int) positionsRead.poll(5, TimeUnit.SECONDS));
        assertEquals(512, (servo.table[30] & 0xFF) | servo.table[31] << 8);
    }
}
