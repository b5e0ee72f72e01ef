/*
 * Checks DynamicByteBuffer and DynamicByteStack as fixed-capacity byte stores. The buffer hands
 * out a chunk only when it holds enough bytes, drops its oldest bytes when a write overfills it,
 * and resets its end flag on clear. The stack counts positions up to a tail, copies only the
 * positions it still holds, and reads from a settable start up to the tail.
 */
package com.altemex.sdk.asr.audiosource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DynamicByteBufferTest {

    @Test
    public void bufferHandsOutWholeChunksKeepsTheNewestAndClearsTheEnd() {
        // Capacity 8 with five bytes written, so a 4-byte read takes 1 to 4 and leaves one byte
        // behind.
        DynamicByteBuffer buffer = new DynamicByteBuffer(8, false);
        buffer.addBuffer(new byte[]{1, 2, 3, 4, 5}, 5);
        byte[] chunk = new byte[4];
        assertTrue(buffer.getBuffer(chunk, 4));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, chunk);
        // one byte left: nothing is taken
        assertFalse(buffer.getBuffer(chunk, 4));
        assertEquals(1, buffer.getSize());
        // full: the oldest byte (5) gives way, the rest wraps round the end
        buffer.addBuffer(new byte[]{6, 7, 8, 9, 10, 11, 12, 13}, 8);
        // The held byte 5 plus eight new bytes is nine, one more than capacity, so 5 is dropped
        // and the next read starts at 6.
        assertTrue(buffer.getBuffer(chunk, 4));
        assertArrayEquals(new byte[]{6, 7, 8, 9}, chunk);
        buffer.setEnd(true);
        assertArrayEquals(new byte[]{10, 11, 12, 13}, buffer.getLastBuffer());
        buffer.clear();
        // Clearing drops the end flag raised by setEnd.
        assertFalse(buffer.isEnd());
    }

    @Test
    public void stackCopiesOnlyWhatItStillHoldsAndReadsOnFromStart() {
        DynamicByteStack stack = new DynamicByteStack(4, false);
        stack.addBuffer(new byte[]{1, 2, 3, 4, 5, 6}, 6);
        // positions 0 and 1 are gone
        assertArrayEquals(new byte[]{3, 4}, stack.copyBuffer(0, 4));
        // The tail is 6, so the start becomes position 3, which holds byte 4; memSet zeroes that
        // one byte, and that is why the read begins with 0.
        stack.setStart(stack.getTail() - 3);
        stack.memSet((byte) 0, stack.getStart(), 1);
        byte[] out = new byte[8];
        // Only the three bytes from start to tail come back, though eight were asked for; the
        // following read finds nothing left and returns 0.
        assertEquals(3, stack.getBuffer(out, 8));
        assertArrayEquals(new byte[]{0, 5, 6}, new byte[]{out[0], out[1], out[2]});
        assertEquals(0, stack.getBuffer(out, 8));
    }
}
