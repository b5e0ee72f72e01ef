/*
 * Callbacks for received chunks and sent writes, each carrying the listener's registration token.
 */
package com.synero.serialport.core;

import java.nio.ByteBuffer;
import java.util.UUID;

public interface OnSerialPortDataListener {
    void onReadData(UUID uuidToken, byte[] readBuffer, int readLength);
    void onWriteData(UUID uuidToken, ByteBuffer writeBuffer);
}
