/*
 * Shares one serial port among registered listeners. The first registration opens the port,
 * switches servo power on and starts two pool threads. The writer takes queued payloads in order,
 * writes each one, tells the sender's listener and then pauses, while the reader passes every
 * chunk it reads to every listener. Removing the last listener stops both threads, drops queued
 * writes, closes the port and powers the servos off. Callers never write directly; they only
 * enqueue.
 */
package com.synero.serialport.core;

import android.serialport.SerialPort;

import com.synero.serialport.utils.SerialDebugLog;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public enum SerialPortManager {
    INSTANCE;

    private static final boolean DEBUG = false;

    /**
     * A concurrent map, so the reader thread can iterate while listeners are added or removed.
     */
    private Map<UUID, OnSerialPortDataListener> serialPortDataListenerMap = new ConcurrentHashMap<>();
    /**
     * Unbounded, so enqueuing never blocks the caller.
     */
    private BlockingQueue<SerialPortPayload> writePayloadQueue = new LinkedBlockingQueue<>();

    private boolean writeEnabled = false;
    private boolean readEnabled = false;
    private volatile boolean isRunning = false;
    private ExecutorService executorService;

    /**
     * Pause in milliseconds after each write, so consecutive writes are at least this far apart.
     */
    private final int DEFAULT_INTERVAL_BETWEEN_WRITE_UART_ms = 30;
    private int intervalBetweenWriteUART_ms = DEFAULT_INTERVAL_BETWEEN_WRITE_UART_ms;

    /**
     * A listener already present, judged by equals, gets its existing token back and nothing
     * restarts. Otherwise a random token is stored and startListener runs, which does nothing if
     * the threads are already running.
     */
    public UUID registerSerialPortDataListener(OnSerialPortDataListener onSerialPortDataListener) {
        Set<Map.Entry<UUID, OnSerialPortDataListener>> entrySet = serialPortDataListenerMap.entrySet();
        for(Map.Entry<UUID, OnSerialPortDataListener> entry : entrySet) {
            if(entry.getValue().equals(onSerialPortDataListener))
                return entry.getKey();
        }
        UUID uuid = UUID.randomUUID();
        serialPortDataListenerMap.put(uuid, onSerialPortDataListener);
        startListener();
        return uuid;
    }

    /**
     * An unknown token is ignored, and stopping happens only once no listener is left.
     */
    public void unregisterSerialPortDataListener(UUID uuidToken) {
        serialPortDataListenerMap.remove(uuidToken);

        if(serialPortDataListenerMap.isEmpty())
            stopListener();
    }

    public boolean isRegisteredSerialPortDataListener(UUID uuidToken) {
        OnSerialPortDataListener onSerialPortDataListener = serialPortDataListenerMap.get(uuidToken);
        if(onSerialPortDataListener != null) {
            return true;
        }
        return false;
    }

    /**
     * ByteBuffer.wrap does not copy, so changes made to the array before the writer thread sends
     * it appear in the output.
     */
    public void writeSerialPort(UUID uuidToken, byte[] parameters) {
        writeSerialPort(uuidToken, ByteBuffer.wrap(parameters));
    }

    public void writeSerialPort(UUID uuidToken, byte[] parameters, int length) {
        writeSerialPort(uuidToken, ByteBuffer.wrap(parameters, 0, length));
    }

    /**
     * Only enqueues; the bytes are written later on the writer thread.
     */
    public void writeSerialPort(UUID uuidToken, ByteBuffer parameters) {
        SerialPortPayload serialPortPayload = new SerialPortPayload(uuidToken, parameters);
        addWritePayload(serialPortPayload);
    }

    private void onSerialPortWriteAction(UUID uuidToken, ByteBuffer writeBuffer) {
        OnSerialPortDataListener dataListener = serialPortDataListenerMap.get(uuidToken);
        if(dataListener != null)
            dataListener.onWriteData(uuidToken, writeBuffer);
    }

    /**
     * Every listener gets the same chunk, including a readLength of -1 when no port is open or the
     * read fails. readBuffer is reused for the next read, so listeners must copy any data they
     * keep.
     */
    private void onSerialPortReadAction(byte[] readBuffer, int readLength) {
        Set<Map.Entry<UUID, OnSerialPortDataListener>> entrySet = serialPortDataListenerMap.entrySet();
        for (Map.Entry<UUID, OnSerialPortDataListener> entry : entrySet ) {
            OnSerialPortDataListener dataListener = entry.getValue();
            UUID uuidToken = entry.getKey();

            if(dataListener != null)
                dataListener.onReadData(uuidToken, readBuffer, readLength);
        }

    }

    public int getIntervalBetweenWriteUART_ms() {
        return intervalBetweenWriteUART_ms;
    }

    /**
     * The writer reads this before each pause, so a change applies from the next write.
     */
    public void setIntervalBetweenWriteUART_ms(int intervalBetweenWriteUART_ms) {
        this.intervalBetweenWriteUART_ms = intervalBetweenWriteUART_ms;
    }

    /**
     * A leftover executor is shut down first and its queued writes are dropped. The two-thread
     * pool holds exactly the writer and the reader. If opening the port fails, writes are skipped
     * and reads return -1.
     */
    private void startListener(){
        if(isRunning)
            return;
        isRunning = true;

        if(executorService != null) {
            executorService.shutdownNow();
            writePayloadQueue.clear();
            executorService = null;
        }

        executorService = Executors.newFixedThreadPool(2);
        if(mSerialPort == null) {
            openSerialPort();
        }
        executorService.execute(writeRunnable);
        executorService.execute(readRunnable);
    }

    /**
     * The flags go false before shutdownNow, so the writer, once interrupted out of take or sleep,
     * leaves its loop instead of waiting again.
     */
    private void stopListener(){
        if(!isRunning)
            return;
        isRunning = false;
        writeEnabled =false;
        readEnabled = false;

        if(executorService != null) {
            executorService.shutdownNow();
            writePayloadQueue.clear();
            executorService = null;
        }
        if(mSerialPort != null)
            closeSerialPort();
    }

    private void addWritePayload(SerialPortPayload serialPortPayload) {
        writePayloadQueue.add(serialPortPayload);
    }

    private Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {

            writeEnabled = true;
            SerialPortPayload serialPortPayload;
            while (writeEnabled) {
                try {
                    serialPortPayload = writePayloadQueue.take();
                    if (serialPortPayload != null) {
                        writeSerialPort(serialPortPayload.byteBuffer);
                        onSerialPortWriteAction(serialPortPayload.uuidToken, serialPortPayload.byteBuffer);
                    }
                    Thread.sleep(getIntervalBetweenWriteUART_ms());
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            readEnabled = true;
            byte[] readBuffer = new byte[64];
            int readSize;
            while (readEnabled) {
                // readEnabled is checked only after each read returns.
                readSize = readSerialPort(readBuffer);
                onSerialPortReadAction(readBuffer, readSize);
            }
        }
    };

    private final class SerialPortPayload {
        private final UUID uuidToken;
        private final ByteBuffer byteBuffer;

        private SerialPortPayload(UUID uuidToken, ByteBuffer byteBuffer) {
            this.uuidToken = uuidToken;
            this.byteBuffer = byteBuffer;
        }
    }

    private final int BAUDRATE = 115200;
    private final String DEVICE_PATH = "/dev/ttyS2";
    private SerialPort mSerialPort = null;

    /**
     * Synchronized with open and close so that a write cannot run while the port is being opened
     * or closed. The buffer's position is not moved, so onWriteData sees the same bytes that were
     * sent.
     */
    private synchronized void writeSerialPort(ByteBuffer parameter) {
        if (mSerialPort != null && mSerialPort.getOutputStream() != null && parameter != null) {
            try {
                // only the buffer's remaining bytes, so a length given to wrap() is honoured
                mSerialPort.getOutputStream().write(parameter.array(),
                        parameter.arrayOffset() + parameter.position(), parameter.remaining());
                mSerialPort.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Power is switched on only after the port opens; if the constructor throws, mSerialPort stays
     * null.
     */
    private synchronized void openSerialPort() {
        try {
            mSerialPort = new SerialPort(DEVICE_PATH, BAUDRATE);
            SerialPortExtraControl.setServoPowerOn(true);
            SerialDebugLog.e("====================openSerialPort====================");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception at any close step skips the rest, leaving mSerialPort set and the power on.
     */
    private synchronized void closeSerialPort() {
        try {
            mSerialPort.getOutputStream().close();
            mSerialPort.getInputStream().close();
            mSerialPort.closeSerialPort();
            mSerialPort = null;
            SerialPortExtraControl.setServoPowerOn(false);

            SerialDebugLog.e("====================closeSerialPort====================");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no port is open or the read throws; otherwise returns the read's own byte
     * count.
     */
    private int readSerialPort(byte[] parameter) {
        int read_len = -1;
        if(mSerialPort != null && mSerialPort.getInputStream() != null){
            try {
                read_len = mSerialPort.getInputStream().read(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return read_len;
    }
}
