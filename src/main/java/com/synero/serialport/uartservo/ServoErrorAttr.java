package com.synero.serialport.uartservo;

/**
 * Delivered as a list, so several errors can be reported at once.
 */
public enum ServoErrorAttr {
    error_input_voltage,//电压 错误
    error_over_heat,//温度 过高
    error_over_load,//力矩 过大，导致 无响应
    error_angle_area,// 角度 达到 限制范围 错误
    error_unknown;// 未知 错误
}
