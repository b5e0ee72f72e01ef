package com.altemex.sdk.asr.audiosource;

import java.util.Arrays;

/**
 * Thread-safe FIFO byte queue between one writer (record thread, TTS synthesis) and one reader.
 * getBuffer hands out only whole chunks; what is left at the end comes out through getLastBuffer.
 * When full, the oldest bytes are dropped, unless the buffer was created expandable, in which
 * case it grows.
 */
public class DynamicByteBuffer {
    private byte[] buffer;
    private final boolean expandable;
    private int head = 0;
    private int tail = 0;
    private int size = 0;
    private boolean end = false;

    public DynamicByteBuffer(int capacity, boolean expandable) {
        this.buffer = new byte[capacity];
        this.expandable = expandable;
    }

    public synchronized void addBuffer(byte[] data, int len) {
        if (len > buffer.length - size) {
            if (expandable) {
                grow(size + len);
            } else {
                // keeps the newest bytes
                int drop = Math.min(size, len - (buffer.length - size));
                head = (head + drop) % buffer.length;
                size -= drop;
                if (len > buffer.length) {
                    data = Arrays.copyOfRange(data, len - buffer.length, len);
                    len = buffer.length;
                }
            }
        }
        int first = Math.min(len, buffer.length - tail);
        System.arraycopy(data, 0, buffer, tail, first);
        System.arraycopy(data, first, buffer, 0, len - first);
        tail = (tail + len) % buffer.length;
        size += len;
    }

    private void grow(int minCapacity) {
        int count = size;
        byte[] bigger = new byte[Math.max(minCapacity, buffer.length * 2)];
        read(bigger, count);
        buffer = bigger;
        head = 0;
        size = count;
        tail = count;
    }

    /**
     * Copies len bytes out and removes them, or takes nothing and returns false when fewer than
     * len bytes are queued.
     */
    public synchronized boolean getBuffer(byte[] dst, int len) {
        if (size < len) {
            return false;
        }
        read(dst, len);
        return true;
    }

    private void read(byte[] dst, int len) {
        int first = Math.min(len, buffer.length - head);
        System.arraycopy(buffer, head, dst, 0, first);
        System.arraycopy(buffer, 0, dst, first, len - first);
        head = (head + len) % buffer.length;
        size -= len;
        tail = (head + size) % buffer.length;
    }

    /**
     * Removes and returns every queued byte (empty array when none).
     */
    public synchronized byte[] getLastBuffer() {
        byte[] last = new byte[size];
        read(last, size);
        return last;
    }

    public synchronized void clear() {
        head = 0;
        tail = 0;
        size = 0;
        end = false;
    }

    public synchronized int getSize() {
        return size;
    }

    public synchronized int getHead() {
        return head;
    }

    public synchronized int getTail() {
        return tail;
    }

    public synchronized void setEnd(boolean end) {
        this.end = end;
    }

    public synchronized boolean isEnd() {
        return end;
    }
}
