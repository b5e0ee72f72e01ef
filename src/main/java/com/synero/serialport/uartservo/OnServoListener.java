package com.synero.serialport.uartservo;

import java.util.List;

/**
 * Called once per registered listener. The info argument is the same shared, mutable object on
 * every call.
 */
public interface OnServoListener {
    /**
     * 舵机返回获取的结果（或其他错误、配置的结果）
     *
     * @param errorAttrs             错误信息
     * @param controlAttr            舵机控制属性
     * @param receivedInstruction    舵机返回的 指令
     * @param servoInterestedInfo    舵机配置的最后一次 结果封装
     */
    void onServoListener(List<ServoErrorAttr> errorAttrs, ServoControlAttr controlAttr, ServoControlAttr.Instruction receivedInstruction, ServoInterestedInfo servoInterestedInfo);
}
