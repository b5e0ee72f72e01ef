/*
 * A decoded reply packet; isValid tells the parser whether to consume it whole or to resync one
 * byte later.
 */
package com.synero.serialport.uartservo;

public interface IServoReceivedSerialPacket {
    boolean isValid();
}
