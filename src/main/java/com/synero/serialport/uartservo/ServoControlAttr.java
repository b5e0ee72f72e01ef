package com.synero.serialport.uartservo;

///控制相关属性
public enum ServoControlAttr {
    unknown,
    firmware_version,// 固件 版本
    position,// 位置
    angular_velocity,// 舵机的角速度
    angle_area_min,// 角度范围 最小值
    angle_area_max,// 角度范围 最大值
    infinite_rotate_mode,//该字段是 角度区域的最大最小值 都是 0的时候，进入无限循环的轮子模式
    torque_limit,  // 扭矩 限制
    torque_active,//  激活/不激活扭矩
    load,//负载、 从 舵机上只能 拿到简单的负载数字大小，暂时没办法用来计算 扭矩大小，也没办法换算成 物理意义上的力
    temperature,//温度
    move_status, // 舵机的移动状态
    zero_position,//零位置
    set_zero,// 舵机配置 选中标志位 为 零位置
    set_feedback_time; // 设置 定时反馈的时间，0 时关闭定时反馈功能

    /**
     * IServoControl sends get with value 0. set carries the caller's value.
     */
    public enum Instruction { // 指令
        none,
        get,
        set
    }
}
