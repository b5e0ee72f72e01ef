package com.altemex.sdk.utils;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * One pool per buffer size, so the record loop reuses its read buffers instead of allocating one
 * per read.
 */
public class ByteArrayPool {
    private static final HashMap<Integer, ByteArrayPool> POOLS = new HashMap<Integer, ByteArrayPool>();
    private final int size;
    private final ArrayDeque<byte[]> free = new ArrayDeque<byte[]>();

    private ByteArrayPool(int size) {
        this.size = size;
    }

    public static synchronized ByteArrayPool getInstance(int size) {
        ByteArrayPool pool = POOLS.get(size);
        if (pool == null) {
            pool = new ByteArrayPool(size);
            POOLS.put(size, pool);
        }
        return pool;
    }

    public synchronized byte[] getBuf() {
        byte[] buf = free.poll();
        return buf != null ? buf : new byte[size];
    }

    /**
     * Buffers of another size are not taken back.
     */
    public synchronized void returnBuf(byte[] buf) {
        if (buf != null && buf.length == size) {
            free.push(buf);
        }
    }
}
