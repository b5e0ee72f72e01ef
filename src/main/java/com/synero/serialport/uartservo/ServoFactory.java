/*
 * Creates the controller for the AX12 servo; each call returns a new instance.
 */
package com.synero.serialport.uartservo;

import com.synero.serialport.uartservo.AX12_Servo.AX12_ServoControl;

public class ServoFactory {

    public static IServoControl produceServoControlForAX12() {
        return new AX12_ServoControl();
    }

}
