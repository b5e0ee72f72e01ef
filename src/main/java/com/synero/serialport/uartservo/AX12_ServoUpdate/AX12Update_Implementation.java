/*
 * Drives a firmware update of a servo over the serial link as a chain of timed, retried steps.
 * startUpdate splits the bin file into 128-byte blocks and power-cycles the servo. A handler then
 * repeats the handshake, and after it the erase command, every 50 ms until AX12Update_Control
 * reports the matching reply through onUpdateServoListener. Blocks are then written one at a time,
 * each tagged with the running byte total, and a write reply moves to the next block only when the
 * servo's reported total equals the bytes sent so far. isUpdating, set and cleared under lock,
 * keeps a second start from running while one is active. Every ending reached inside this class
 * goes through updateOver or updateErrorOccurred, which clear isUpdating, unregister from the
 * control and notify the listener.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

import android.os.Handler;
import android.os.Message;

import com.synero.serialport.core.SerialPortExtraControl;
import com.synero.serialport.utils.SerialDebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AX12Update_Implementation implements OnUpdateServoListener {
    /**
     * Counts consecutive write replies whose total did not match the bytes sent. It is reset by a
     * matching reply and at the first block, and reaching 10 fails the update.
     */
    private int countOfWroteDataLengthNotRised;
    private final int MAX_countOfWroteDataLengthNotRised;
    /**
     * Holds one heap ByteBuffer per file chunk, each with capacity equal to its byte count, so
     * summing capacities in order gives the byte offset of any block.
     */
    private final List<ByteBuffer> blockList;
    private final int BLOCK_MAX_SIZE;

    /**
     * Created lazily by getInstance, so every caller shares this one instance, its block list and
     * its handler.
     */
    private static AX12Update_Implementation instance = null;
    /**
     * Declared volatile so other threads see a finished or stopped run; it is written only while
     * holding lock.
     */
    private volatile boolean isUpdating;
    private final Object lock;
    private final AX12Update_Control updateControl;
    private File updateBinFile;
    private OnUpdateListener updateListener;
    private MyHandler handler;
    /**
     * Index of the block waiting for its write reply; resend messages carry their own index in
     * arg1 and don't read this field.
     */
    private int writeBlockIndex;

    private AX12Update_Implementation() {
        this.countOfWroteDataLengthNotRised = 0;
        this.MAX_countOfWroteDataLengthNotRised = 10;
        this.blockList = new ArrayList<>();
        this.BLOCK_MAX_SIZE = 128;
        this.isUpdating = false;
        this.lock = new Object();
        this.updateControl = AX12Update_Control.getInstance();
        // The no-argument Handler constructor binds to the Looper of the current thread, so every
        // delayed step runs on the thread that first called getInstance, and that thread needs a
        // Looper.
        this.handler = new MyHandler(this);
    }

    public static AX12Update_Implementation getInstance() {
        if (instance == null) {
            synchronized (AX12Update_Implementation.class) {
                if (instance == null) {
                    instance = new AX12Update_Implementation();
                }
            }
        }
        return instance;
    }

    public enum UpdateErrorAttr {
        update_ok,
        update_failed,
        update_file_error
    }

    public interface OnUpdateListener {
        void onUpdateError(UpdateErrorAttr updateErrorAttr);

        void onUpdateListener(float percent);
    }

    /**
     * A second call while a run is active only logs and returns, keeping the first file and
     * listener. The check and the set of isUpdating share one lock block, so two concurrent
     * callers can't both start. The listener is registered before any command is queued, so
     * replies can't arrive before it is registered.
     */
    public void startUpdate(File binFile, OnUpdateListener listener) {
        synchronized (this.lock) {
            if (this.isUpdating) {
                SerialDebugLog.e("We are updating, bin file is = " + this.updateBinFile);
                return;
            }
            this.isUpdating = true;
        }
        this.updateControl.registerUpdateServoListener(this);
        this.updateListener = listener;
        this.updateBinFile = binFile;
        SerialDebugLog.e("We are going to update, while it will stop until transfer all bin data");
        doStartUpdate();
    }

    /**
     * An empty file gives no blocks and is a file error. The servo is switched off, and 300 ms
     * later message 0 switches it back on and starts the handshake loop, so the
     * handshake follows a fresh power-up.
     */
    private void doStartUpdate() {
        if (!putBinIntoBlockList()) {
            SerialDebugLog.e("error when putBinIntoBlockList");
            updateErrorOccurred(UpdateErrorAttr.update_file_error);
            return;
        }
        SerialPortExtraControl.setServoPowerOn(false);
        this.handler.sendEmptyMessageDelayed(MyHandler.MSG_SERVO_POWER_UP, MyHandler.DELAY_SERVO_POWER_UP);
    }

    private void sendHandShake() {
        // A null or missing file would give -1 as the total size, but doStartUpdate has already
        // rejected such a file before any handshake is queued.
        this.updateControl.sendCmdHandshakeWithBinTotalSize(getBinFileLength());
    }

    public void sendEraser() {
        this.updateControl.sendCmdEraser();
    }

    /**
     * Clears isUpdating, drops every queued step and power-cycles the servo with a 100 ms blocking
     * pause on the calling thread. It neither unregisters from the control nor notifies the
     * listener; the failure paths in this class call updateErrorOccurred right after it.
     */
    public void forceStopUpdate() {
        synchronized (this.lock) {
            this.isUpdating = false;
        }
        this.handler.removeMessages(MyHandler.MSG_SEND_HANDSHAKE);
        this.handler.removeMessages(MyHandler.MSG_SEND_ERASER);
        this.handler.removeMessages(MyHandler.MSG_SEND_REWRITE);
        this.handler.removeMessages(MyHandler.MSG_SERVO_POWER_UP);
        SerialPortExtraControl.setServoPowerOn(false);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SerialPortExtraControl.setServoPowerOn(true);
    }

    private int getBinFileLength() {
        if (this.updateBinFile == null) {
            SerialDebugLog.e("updateBinFile is null");
            return -1;
        } else if (!this.updateBinFile.exists()) {
            SerialDebugLog.e("updateBinFile is not exist. please check, updateBinFile path = " + this.updateBinFile.getPath());
            return -1;
        } else {
            SerialDebugLog.e("updateBinFile.length() = " + this.updateBinFile.length());
            return (int) this.updateBinFile.length();
        }
    }

    private boolean putBinIntoBlockList() {
        if (this.updateBinFile == null) {
            SerialDebugLog.e("updateBinFile is null");
            return false;
        } else if (!this.updateBinFile.exists()) {
            SerialDebugLog.e("updateBinFile is not exist. please check");
            return false;
        } else {
            // Cleared first so a repeated update never keeps blocks from an earlier file.
            this.blockList.clear();
            InputStream in = null;
            try {
                try {
                    in = new FileInputStream(this.updateBinFile);
                    // The same read buffer is reused for every chunk, so each chunk is copied into
                    // its own ByteBuffer before the next read overwrites it.
                    byte[] bytes = new byte[this.BLOCK_MAX_SIZE];
                    while (true) {
                        int length = in.read(bytes);
                        if (length == -1) {
                            break;
                        }
                        ByteBuffer buffer = ByteBuffer.allocate(length);
                        // A read shorter than 128 bytes becomes a block of just that length. For
                        // example, a 300-byte file gives blocks of 128, 128 and 44 bytes; offsets
                        // stay right even for a short read mid-file, because they are summed from
                        // capacities.
                        if (length < this.BLOCK_MAX_SIZE) {
                            SerialDebugLog.e("length = " + length);
                            byte[] tmp = new byte[length];
                            System.arraycopy(bytes, 0, tmp, 0, length);
                            buffer.put(tmp);
                        } else {
                            buffer.put(bytes);
                        }
                        this.blockList.add(buffer);
                    }
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SerialDebugLog.e("blockList.size = " + this.blockList.size());
                    // An empty file reads -1 at once and leaves the list empty, which is reported
                    // as failure.
                    return !this.blockList.isEmpty();
                } catch (Exception e2) {
                    SerialDebugLog.e("Exception msg = " + e2.getMessage());
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                    return false;
                }
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Reached for a bad or empty file before any command is sent, and after forceStopUpdate on
     * every retry or mismatch failure.
     */
    private void updateErrorOccurred(UpdateErrorAttr updateErrorAttr) {
        synchronized (this.lock) {
            this.isUpdating = false;
        }
        this.updateControl.unregisterUpdateServoListener(this);
        if (this.updateListener != null) {
            this.updateListener.onUpdateError(updateErrorAttr);
        }
    }

    /**
     * Reports success through onUpdateError with update_ok, right after a final progress of 1.0,
     * which doSendBinDataWithIndex never reports itself.
     */
    private void updateOver() {
        synchronized (this.lock) {
            this.isUpdating = false;
        }
        this.updateControl.unregisterUpdateServoListener(this);
        if (this.updateListener != null) {
            this.updateListener.onUpdateListener(1.0f);
            this.updateListener.onUpdateError(UpdateErrorAttr.update_ok);
        }
    }

    private void updatePercent(float percent) {
        if (this.updateListener != null) {
            this.updateListener.onUpdateListener(percent);
        }
    }

    @Override
    public void onUpdateServoListener(AX12Update_instructionAttr instructionAttr, int wroteDataLength) {
        SerialDebugLog.e("instructionAttr = " + instructionAttr + ", wroteDataLength = " + wroteDataLength);
        if (instructionAttr == AX12Update_instructionAttr.none) {
            return;
        }
        switch (instructionAttr) {
            case handshake:
                this.handler.removeMessages(MyHandler.MSG_SEND_HANDSHAKE);
                this.handler.clearRetryTimes();
                this.handler.sendEmptyMessage(MyHandler.MSG_SEND_ERASER);
                return;
            case eraser:
                this.handler.removeMessages(MyHandler.MSG_SEND_ERASER);
                doSendFirstBin();
                return;
            case write:
                doSendNextBin(wroteDataLength);
                return;
            default:
                return;
        }
    }

    private void doSendFirstBin() {
        this.writeBlockIndex = 0;
        this.countOfWroteDataLengthNotRised = 0;
        doSendBinDataWithIndex(0);
    }

    // The servo reports the total length written so far; if it did not advance, the same block is sent again.
    private void doSendNextBin(int wroteDataLength) {
        // Example with blocks of 128, 128 and 44 bytes and block 0 sent: a reply of 128 moves the
        // index to 1, sentDataLen 128 matches, and block 1 goes out. A second reply of 128 after
        // block 1 gives index 2 and sentDataLen 256, so the index falls back to 1 and block 1 is
        // resent.
        this.writeBlockIndex++;
        int sentDataLen = 0;
        // The i < size bound lets the index reach size after the last block. For three blocks, a
        // reply of 300 gives index 3 and sentDataLen 300, and doSendBinDataWithIndex then ends the
        // update.
        for (int i = 0; i < this.writeBlockIndex && i < this.blockList.size(); i++) {
            sentDataLen += this.blockList.get(i).capacity();
        }
        if (wroteDataLength != sentDataLen) {
            this.countOfWroteDataLengthNotRised++;
            this.writeBlockIndex--;
            SerialDebugLog.e("safdf: sentDataLen = " + sentDataLen + ", wroteDataLength = " + wroteDataLength + ", writeBlockIndex = " + this.writeBlockIndex);
        } else {
            this.countOfWroteDataLengthNotRised = 0;
        }
        if (this.countOfWroteDataLengthNotRised >= this.MAX_countOfWroteDataLengthNotRised) {
            forceStopUpdate();
            updateErrorOccurred(UpdateErrorAttr.update_failed);
            return;
        }
        if (this.writeBlockIndex < 0) {
            this.writeBlockIndex = 0;
        }
        doSendBinDataWithIndex(this.writeBlockIndex);
    }

    private void doSendBinDataWithIndex(int index) {
        // Removing the pending resend first leaves at most one resend timer queued, for the block
        // sent last.
        this.handler.removeMessages(MyHandler.MSG_SEND_REWRITE);
        if (this.blockList.isEmpty()) {
            SerialDebugLog.e("What happened, blockList is empty");
            return;
        }
        // An index past the last block means every byte was confirmed, so the update ends with
        // success.
        if (index >= this.blockList.size()) {
            updateOver();
            return;
        }
        int sentDataLen = 0;
        for (int i = 0; i < index && i < this.blockList.size(); i++) {
            sentDataLen += this.blockList.get(i).capacity();
        }
        // array() returns the whole backing array, which is exactly the block because each buffer
        // was allocated to its chunk length.
        byte[] data = this.blockList.get(index).array();
        // Running total including this block, e.g. 300 for block 2 of 128, 128 and 44;
        // doSendNextBin compares the servo's reply against the same total.
        int writingDataLen = sentDataLen + data.length;
        this.updateControl.sendBinData(writingDataLen, data);
        SerialDebugLog.e("writeBlockIndex = " + index + ", writingDataLen = " + writingDataLen);
        // Progress counts blocks already sent: 0, 1/3 and 2/3 for three blocks.
        updatePercent((index * 1.0f) / this.blockList.size());
        // If no write reply arrives within 50 ms, the handler resends this same index.
        Message message = this.handler.obtainMessage(MyHandler.MSG_SEND_REWRITE, index, 0);
        this.handler.sendMessageDelayed(message, MyHandler.TIMEOUT_MSG_SEND);
    }

    /**
     * Runs the timed steps: power-up, the handshake and erase loops that requeue themselves every
     * 50 ms, and the per-block resend timeouts. retryTimes is shared by all three and is cleared
     * when a stage starts or a new block times out.
     */
    private static final class MyHandler extends Handler {
        public static final int DELAY_SERVO_POWER_UP = 300;
        public static final int MSG_SEND_ERASER = 2;
        public static final int MSG_SEND_HANDSHAKE = 1;
        public static final int MSG_SEND_REWRITE = 3;
        public static final int MSG_SERVO_POWER_UP = 0;
        private static final int RETRY_MAX_TIMES = 10;
        public static final int TIMEOUT_MSG_SEND = 50;
        private int retryTimes = 0;
        /**
         * Starts each run at -1 so the first resend of any block begins with a cleared retry count.
         */
        private int writeSameBlockIndex = -1;
        private final WeakReference<AX12Update_Implementation> reference;

        public MyHandler(AX12Update_Implementation impl) {
            this.reference = new WeakReference<>(impl);
        }

        private void clearRetryTimes() {
            this.retryTimes = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the instance was collected, the message is dropped.
            AX12Update_Implementation impl = this.reference.get();
            if (impl != null) {
                switch (msg.what) {
                    case MSG_SERVO_POWER_UP:
                        SerialPortExtraControl.setServoPowerOn(true);
                        sendEmptyMessage(MSG_SEND_HANDSHAKE);
                        clearRetryTimes();
                        this.writeSameBlockIndex = -1;
                        return;
                    case MSG_SEND_HANDSHAKE:
                        sendEmptyMessageDelayed(MSG_SEND_HANDSHAKE, TIMEOUT_MSG_SEND);
                        impl.sendHandShake();
                        // The check uses the count before incrementing. The handshake is therefore
                        // sent 12 times, about 600 ms, before the run fails. forceStopUpdate
                        // removes the message queued above.
                        if (this.retryTimes++ > RETRY_MAX_TIMES) {
                            impl.forceStopUpdate();
                            impl.updateErrorOccurred(UpdateErrorAttr.update_failed);
                            return;
                        }
                        return;
                    case MSG_SEND_ERASER:
                        // Same scheme as the handshake: the next erase is queued before this one
                        // is sent, and the retry count was cleared when the handshake reply
                        // arrived.
                        sendEmptyMessageDelayed(MSG_SEND_ERASER, TIMEOUT_MSG_SEND);
                        impl.sendEraser();
                        if (this.retryTimes++ > RETRY_MAX_TIMES) {
                            impl.forceStopUpdate();
                            impl.updateErrorOccurred(UpdateErrorAttr.update_failed);
                            return;
                        }
                        return;
                    case MSG_SEND_REWRITE:
                        int index = msg.arg1;
                        // The first timeout for a block only clears the count and resends; later
                        // timeouts for the same block count up, so a block is resent 12 times by
                        // timeout before the run fails. A reply that moves on to another block
                        // makes that block's next timeout clear the count again.
                        if (this.writeSameBlockIndex != index) {
                            clearRetryTimes();
                        } else {
                            if (this.retryTimes++ > RETRY_MAX_TIMES) {
                                impl.forceStopUpdate();
                                impl.updateErrorOccurred(UpdateErrorAttr.update_failed);
                                return;
                            }
                        }
                        this.writeSameBlockIndex = index;
                        impl.doSendBinDataWithIndex(index);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
