/*
 * Callback carrying each reply's step and the servo's reported written-byte total.
 */
package com.synero.serialport.uartservo.AX12_ServoUpdate;

public interface OnUpdateServoListener {
    void onUpdateServoListener(AX12Update_instructionAttr instructionAttr, int wroteDataLength);
}
