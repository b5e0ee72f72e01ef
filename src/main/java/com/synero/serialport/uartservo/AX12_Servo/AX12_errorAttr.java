/*
 * Lists the AX-12 error flags as single bits of a status byte, each constant holding its bit mask,
 * and maps a flag to the generic ServoErrorAttr, with only four flags getting a specific generic
 * error.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import com.synero.serialport.uartservo.ServoErrorAttr;

public enum AX12_errorAttr {
    /**
     * The flag values are powers of two, so one status byte can carry several at once; bit 7 cast
     * to byte is -128.
     */
    no_error((byte) 0)
    , error_flag_input_voltage((byte) 1)
    , error_flag_angle_limit((byte) (1 << 1))
    , error_flag_over_heat((byte) (1 << 2))
    , error_flag_over_range((byte) (1 << 3))
    , error_flag_check_sum((byte) (1 << 4))
    , error_flag_over_load((byte) (1 << 5))
    , error_flag_command_err((byte) (1 << 6))
    ,error_flag_unknown((byte)(1<<7))

    ;


    private byte errorFlag;

    AX12_errorAttr(byte errorFlag) {
        this.errorFlag = errorFlag;
    }

    public byte getErrorFlag() {
        return errorFlag;
    }

    /**
     * Maps one constant, not a combined status byte. no_error gives null, the four listed flags
     * get their own errors, and the check sum, over range, command and unknown flags give
     * error_unknown.
     */
    public static ServoErrorAttr toServoErrorAttr(AX12_errorAttr e){
        ServoErrorAttr servoErrorAttr = null;
        switch (e){
            case error_flag_over_load:
                servoErrorAttr = ServoErrorAttr.error_over_load;
                break;
            case error_flag_input_voltage:
                servoErrorAttr = ServoErrorAttr.error_input_voltage;
                break;
            case error_flag_angle_limit:
                servoErrorAttr = ServoErrorAttr.error_angle_area;
                break;
            case error_flag_over_heat:
                servoErrorAttr = ServoErrorAttr.error_over_heat;
                break;
            case no_error:
                break;
            default:
                servoErrorAttr = ServoErrorAttr.error_unknown;
                break;
        }
        return servoErrorAttr;
    }
}
