/*
 * Drives a firmware update of servo id 1 over the serial port. The public send methods build a
 * handshake carrying the image size, an erase command, or a write of an address followed by data
 * bytes, and pass each through one shared IServoCommand. The first write registers this object
 * with SerialPortManager, and the returned token filters replies in onReadData. Replies are parsed
 * into packets by readDataAnalyze, and each packet's instruction and written length are passed to
 * every registered OnUpdateServoListener. release drops the listeners and the registration, and a
 * later write registers again.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

import com.synero.serialport.core.OnSerialPortDataListener;
import com.synero.serialport.core.SerialPortManager;
import com.synero.serialport.uartservo.IServoCommand;
import com.synero.serialport.uartservo.IServoReadDataAnalyze;
import com.synero.serialport.utils.SerialDebugLog;
import com.synero.serialport.utils.UsefulUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AX12Update_Control implements OnSerialPortDataListener {
    private final static boolean DEBUG = true;
    private final static byte AX12UPDATE_SERVO_ID = 1;
    /**
     * Lazily created single instance; getInstance checks for null again under the class lock
     * before building it.
     */
    private static AX12Update_Control instance = null;
    /**
     * Token returned by registerSerialPortDataListener; it is null until the first write and again
     * after release.
     */
    private UUID uuidToken = null;

    public static AX12Update_Control getInstance() {
        if (null == instance) {
            synchronized (AX12Update_Control.class) {
                if (null == instance) {
                    instance = new AX12Update_Control(new AX12Update_ServoCommand(),
                            new AX12Update_ServoReadDataAnalyze());
                }
            }
        }
        return instance;
    }

    protected IServoCommand servoCommand;
    protected IServoReadDataAnalyze readDataAnalyze;
    private List<OnUpdateServoListener> servoListenerList = new CopyOnWriteArrayList<>();

    private AX12Update_Control(IServoCommand servoCommand, IServoReadDataAnalyze readDataAnalyze) {
        this.servoCommand = servoCommand;
        this.readDataAnalyze = readDataAnalyze;
        // Every command built here addresses id 1, the same id that doActionByAnalyzeReadPacket
        // checks on replies.
        servoCommand.setId(new byte[]{AX12UPDATE_SERVO_ID});
        // Sets the spacing between UART writes to 2 ms on the shared SerialPortManager.INSTANCE.
        SerialPortManager.INSTANCE.setIntervalBetweenWriteUART_ms(2);
    }

    public void release() {
        servoListenerList.clear();
        if (uuidToken != null)
            SerialPortManager.INSTANCE.unregisterSerialPortDataListener(uuidToken);
        uuidToken = null;
    }

    public void sendCmdHandshakeWithBinTotalSize(int size) {
        // The size goes out as 4 little-endian bytes, so 0x00012345 becomes 45 23 01 00.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(size);
        servoControl(AX12Update_instructionAttr.handshake, buffer.array());
    }

    public void sendCmdEraser() {
        servoControl(AX12Update_instructionAttr.eraser, null);
    }


    public void sendBinData(int address, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(address);
        byte[] byteAddress = buffer.array();


        // The payload is the 4-byte little-endian address followed by the data. Address 0x1000
        // with 3 data bytes gives 00 10 00 00 and then the 3 bytes, 7 bytes in all. A null bytes
        // argument throws at bytes.length.
        buffer = ByteBuffer.allocate(bytes.length + byteAddress.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(byteAddress);
        buffer.put(bytes);

        servoControl(AX12Update_instructionAttr.write,buffer.array());
    }


    /**
     * servoCommand is one shared object, so instruction and parameters must both be set before
     * buildForCommand reads them; sendCmdEraser passes null parameters.
     */
    private void servoControl(AX12Update_instructionAttr attr, byte[] data) {
        servoCommand.setInstruction(attr.getUpdateInstruction());
        servoCommand.setParameters(data);

        writeServo(servoCommand.buildForCommand());
    }


    public void registerUpdateServoListener(OnUpdateServoListener servoListener) {
        // The contains check keeps a listener from being added twice, and the copy-on-write list
        // lets listeners register or unregister while onServoListenerAction iterates.
        if (!servoListenerList.contains(servoListener))
            servoListenerList.add(servoListener);
    }

    public void unregisterUpdateServoListener(OnUpdateServoListener servoListener) {
        servoListenerList.remove(servoListener);
    }

    private void onServoListenerAction(AX12Update_instructionAttr updateInstruction, int len) {
        if (servoListenerList.isEmpty()) return;
        for (OnUpdateServoListener servoListener : servoListenerList)
            servoListener.onUpdateServoListener(updateInstruction, len);
    }


    private void writeServo(byte[] writeBuffer) {
        // Registration happens lazily, so replies are received only after a command has been sent.
        if (null == uuidToken) {
            uuidToken = SerialPortManager.INSTANCE.registerSerialPortDataListener(this);
        }
        SerialPortManager.INSTANCE.writeSerialPort(uuidToken, writeBuffer);
    }


    @Override
    public void onWriteData(UUID token, ByteBuffer data) {
        // Logs the whole backing array of data, not only its remaining bytes.
        SerialDebugLog.e("onWriteData = " + UsefulUtil.toHexString(data.array()));
    }

    @Override
    public void onReadData(UUID token, byte[] data, int len) {
        // Drops data delivered for other tokens, and any call after release, because equals
        // against a null uuidToken is false.
        if (!token.equals(uuidToken)) return;
        if (len <= 0) return;
        // Rejects a len larger than the buffer before the data is logged and parsed.
        if (null == data || len > data.length) return;
        SerialDebugLog.e("readData = " + UsefulUtil.toHexString(data, len));
        List packetList = readDataAnalyze.analyzeReadData(data, len);
        if (packetList != null && !packetList.isEmpty()) {
            // The cast expects every element to be an AX12Update_ReceivedSerialPacket; any other
            // element type throws ClassCastException inside the loop.
            for (AX12Update_ReceivedSerialPacket packet : (List<AX12Update_ReceivedSerialPacket>) packetList) {
                SerialDebugLog.e("packet = " + packet);
                doActionByAnalyzeReadPacket(packet);
            }
        }
    }

    private void doActionByAnalyzeReadPacket(AX12Update_ReceivedSerialPacket packet) {
        // Only a valid packet carrying another id is dropped; a packet that fails isValid still
        // reaches the listeners, whatever its id.
        if (packet.isValid() && AX12UPDATE_SERVO_ID != packet.getId()) {
            return;
        }
        onServoListenerAction(packet.getInstructionAttr(),packet.getWroteDataLength());
    }

}
