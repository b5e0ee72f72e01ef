package com.altemex.sdk.asr.audiosource;

/**
 * History of the most recent audio (a ring of the given capacity) with a movable read position.
 * Positions are byte counts since creation, so getTail() is the position of the next byte
 * written; bytes older than getTail() - capacity are gone, and positions pointing there are moved
 * up to the oldest byte kept.
 */
public class DynamicByteStack {
    private byte[] buffer;
    private final boolean expandable;
    private int tail = 0;
    private int start = 0;

    public DynamicByteStack(int capacity, boolean expandable) {
        this.buffer = new byte[capacity];
        this.expandable = expandable;
    }

    public synchronized void addBuffer(byte[] data, int len) {
        if (expandable && tail + len - oldest() > buffer.length) {
            byte[] bigger = new byte[Math.max(tail + len - oldest(), buffer.length * 2)];
            for (int p = oldest(); p < tail; p++) {
                bigger[p % bigger.length] = buffer[p % buffer.length];
            }
            buffer = bigger;
        }
        for (int i = 0; i < len; i++) {
            buffer[(tail + i) % buffer.length] = data[i];
        }
        tail += len;
        if (tail > Integer.MAX_VALUE / 2) {
            // keeps positions far from overflow; a multiple of the capacity keeps the ring indexes
            int shift = (tail / buffer.length - 1) * buffer.length;
            tail -= shift;
            start = Math.max(start - shift, 0);
        }
    }

    private int oldest() {
        return Math.max(0, tail - buffer.length);
    }

    private int clamp(int position) {
        return Math.min(Math.max(position, oldest()), tail);
    }

    public synchronized int getTail() {
        return tail;
    }

    public synchronized void setStart(int start) {
        this.start = clamp(start);
    }

    public synchronized int getStart() {
        return start;
    }

    /**
     * Bytes from start up to len, as far as they are still kept and already written.
     */
    public synchronized byte[] copyBuffer(int start, int len) {
        int from = clamp(start);
        int to = clamp(start + len);
        byte[] copy = new byte[Math.max(0, to - from)];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = buffer[(from + i) % buffer.length];
        }
        return copy;
    }

    public synchronized void memSet(byte value, int start, int len) {
        for (int p = clamp(start); p < clamp(start + len); p++) {
            buffer[p % buffer.length] = value;
        }
    }

    /**
     * Reads up to len bytes from the read position and moves it on.
     *
     * @return the count read, 0 when nothing is left
     */
    public synchronized int getBuffer(byte[] dst, int len) {
        start = clamp(start);
        int count = Math.min(len, tail - start);
        for (int i = 0; i < count; i++) {
            dst[i] = buffer[(start + i) % buffer.length];
        }
        start += count;
        return count;
    }

    /**
     * Bytes left to read from the read position.
     */
    public synchronized int getSize() {
        return tail - clamp(start);
    }
}
