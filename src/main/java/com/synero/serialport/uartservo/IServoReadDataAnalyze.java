/*
 * Rebuilds servo reply packets from serial reads that may split or join packets. analyzeReadData
 * queues each read, then analyze merges every queued chunk into one array and calls
 * doAnalyzeReadData repeatedly. Each step finds a header, decodes the length field in the
 * subclass's byte order, and cuts one packet through createReceivedSerialPacket. Bytes not yet
 * consumed stay queued as one chunk, so a packet cut across reads is finished on a later call.
 * Subclasses describe the frame format through the abstract getters.
 */
package com.synero.serialport.uartservo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 舵机读取 串口数据 的分析器
 */
public abstract class IServoReadDataAnalyze<T extends IServoReceivedSerialPacket> {

    private static final boolean ANDROID_DEBUG = false;
    private static final boolean JAVA_DEBUG = false;

    /**
     * Chunks waiting to be parsed; after a successful analyze it holds only the unparsed tail, if
     * there is one.
     */
    private List<ByteBuffer> readDataList = new CopyOnWriteArrayList<>();

    // 读取的配置，包头 的格式 特性
    abstract protected ByteBuffer getHeader();

    /**
     * If the merged data is shorter than this, no header search runs and all of its bytes stay
     * queued.
     */
    abstract protected int getMinSizeOfValidPacket();// 包的 最小字节

    abstract protected int getMaxLengthOfPacket();// 包的 最大字节

    abstract protected int positionOfPacketLengthOffsetFromHeader();

    abstract protected int numBytesOfPacketLength();

    abstract protected ByteOrder getByteOrder();

    /**
     * Added to the decoded length field to give the whole packet size, counted from the first
     * header byte.
     */
    abstract protected int getExtraLength();

    abstract protected T createReceivedSerialPacket(ByteBuffer buffer);

    /**
     * Returns null for a negative or too-large size or when parsing throws; otherwise returns the
     * packets finished so far, which may be none. Bytes past size are ignored.
     */
    public List<T> analyzeReadData(byte[] data, int size) {
        if (size < 0 || size > data.length) {
            return null;
        }
        byte[] validData = data;
        if (size < data.length) {
            validData = new byte[size];
            System.arraycopy(data, 0, validData, 0, size);
        }
        final ByteBuffer buffer = ByteBuffer.wrap(validData, 0, validData.length);
        readDataList.add(buffer);
        return analyze();
    }


    private final class PacketAndPosition {
        T serialPacket;
        int position;
    }

    private List<T> analyze() {// 由上一级 写入 队列，不应该在这个函数内 马上清空。如果当前丢包 最后又没有写入，会导致丢包问题。最理想的情况是 最后一个包没有被截断，是完整的。对一些少量连续的错误包，这个方法会丢失。
        if (readDataList.isEmpty()) {
            return null;
        }
        // Index in the merged array where the unconsumed bytes begin; everything before it is
        // dropped after the loop.
        int position = 0;
        int bytesOfReadData = 0;
        try {
            // 合并
            for (ByteBuffer buffer : readDataList) {
                bytesOfReadData += buffer.limit();
            }
            final byte[] bytesOfReadData_Arrays = new byte[bytesOfReadData];
            int n = 0;
            for (ByteBuffer buffer : readDataList) {
                buffer.rewind();
                buffer.get(bytesOfReadData_Arrays, n, buffer.limit());
                n += buffer.limit();
            }
            // 拆包
            List<T> serialPacketList = new ArrayList<>();
            PacketAndPosition paps;
            // Stops at the first step that yields no packet. A packet that fails isValid is still
            // added to the list, and parsing resumes one byte after its header.
            do {// 把下一个起点 传过来，这样 可以减少 调用 analyze 的次数，问题是 如果下一个起点值 错了的, 那么就有可能错过 原本可以得到的 T
                paps = doAnalyzeReadData(bytesOfReadData_Arrays, position);

                if (paps != null) {
                    // A step that returns -1 (too little data) keeps the previous position, so no
                    // bytes are discarded.
                    if (paps.position > 0) {
                        position = paps.position; // 新的位置,
                    }
                    if (paps.serialPacket != null) {
                        serialPacketList.add(paps.serialPacket);
                    }
                }
            } while (paps != null && paps.serialPacket != null);// 一直循环下去
            readDataList.clear();
            // For example, 20 merged bytes with position 14 leave a 6-byte chunk queued for the
            // next read.
            if (position < bytesOfReadData) {// 剩余的 引用 拖挂
                int size = bytesOfReadData - position;
                final byte[] newArrays = new byte[size];
                System.arraycopy(bytesOfReadData_Arrays, position, newArrays, 0, size);
                final ByteBuffer newBuffer = ByteBuffer.wrap(newArrays);
                readDataList.add(newBuffer);
            }
            return serialPacketList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Results: position -1 means data too short or a bad start. With no header, everything but a
     * last header-length-minus-one bytes (a header cut by the read) is discarded. The header index
     * means the packet is incomplete, keep from there.
     * Header+1 means resync after an oversized or invalid packet.
     */
    private PacketAndPosition doAnalyzeReadData(byte[] data, final int startPosition) {
        final PacketAndPosition myPap = new PacketAndPosition();
        myPap.position = -1;
        myPap.serialPacket = null;

        if (data == null || data.length < getMinSizeOfValidPacket()) {
            return myPap;
        }
        if (startPosition < 0) {
            return myPap;
        }
        final int position = findHeaderPosition(data, startPosition);// 找到起始位置

        if (position < 0) {//  没有找到包头
            // Keeps the last header-length-minus-one bytes in case a header was cut: with a 2-byte
            // header and 10 bytes, parsing resumes at index 9.
            myPap.position = Math.max(startPosition, data.length - getHeader().array().length + 1);
            return myPap;
        }

        final int packetLengthOffset_position = position + positionOfPacketLengthOffsetFromHeader();
        if ((packetLengthOffset_position + numBytesOfPacketLength()) > data.length) {// 不完整包返回
            myPap.position = position; //从包头开始的地方重新开始累积
            return myPap;
        }
        int packetLength = 0;

        // A two-byte field 0x01 0x02 gives 0x0102 = 258 in this branch; the little-endian branch
        // reads it as 0x0201 = 513.
        if (getByteOrder() == ByteOrder.BIG_ENDIAN) { // 大端模式
            for (int i = 0; i < numBytesOfPacketLength(); i++) {
                packetLength |= ((data[packetLengthOffset_position + i] & 0xff) << ((numBytesOfPacketLength() - 1 - i) * 8));
            }
        } else { // 小端模式
            for (int i = 0; i < numBytesOfPacketLength(); i++) {
                packetLength |= ((data[packetLengthOffset_position + i] & 0xff) << (i * 8));
            }
        }
        packetLength += getExtraLength();
        // A length this large is taken to mean the header match was false, so the search retries
        // from the next byte.
        if (packetLength > getMaxLengthOfPacket()) {// 错包
            myPap.position = position + 1;
            return myPap;
        }
        if ((position + packetLength) > data.length) {// 说明还没发过来，还是不完整的 包，把当前位置 开始，置位置，写入缓存中
            myPap.position = position;
            return myPap;
        }
        // Copies exactly packetLength bytes, starting at the header, into the packet buffer; the
        // buffer's position is left at its end.
        final ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        buffer.put(data, position, buffer.capacity());

        myPap.serialPacket = createReceivedSerialPacket(buffer);

        if (myPap.serialPacket.isValid()) {
            myPap.position = position + buffer.capacity();
        } else {
            myPap.position = position + 1;  // 错包校验
        }
        return myPap;
    }

    /**
     * Returns the first index at or after startPosition where all header bytes match, or -1 when
     * the header is null or empty or no match fits.
     */
    private int findHeaderPosition(byte[] data, final int startPosition) {  // 一批数据里面，查找包头
        if (getHeader() == null) {
            return -1;
        }
        final byte[] headerArr = getHeader().array();
        if (headerArr.length == 0) {
            return -1;
        }
        int i = startPosition;
        if ((headerArr.length + startPosition) > data.length) {
            return -1;
        }
        for (; i <= data.length - headerArr.length; i++) {
            int j = 0;
            for (j = 0; j < headerArr.length; j++) {
                if (data[i + j] != headerArr[j]) {
                    break;
                }
            }
            if (j >= headerArr.length) {// header 包头匹配上了
                break;
            }
        }
        // With no match, the loop ends one past the last possible start, and this test turns that
        // into -1.
        return i <= (data.length - headerArr.length) ? i : -1;
    }
}
