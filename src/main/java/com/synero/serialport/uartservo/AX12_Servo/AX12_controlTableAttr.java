/*
 * Describes the AX-12 servo's control table with one enum constant per register, each holding its
 * start address, a label, read and write flags, an initial value and its width in bytes. The two
 * static methods translate between these registers and the generic ServoControlAttr attributes.
 * toServoControlAttr gives a register's generic meaning, and toAX12ControlAttr picks a register
 * for a generic attribute, using the instruction to choose between the commanded and the measured
 * position. Registers without a generic counterpart map to unknown, and the translation does not
 * round-trip for every register.
 */
package com.synero.serialport.uartservo.AX12_Servo;

import com.synero.serialport.uartservo.ServoControlAttr;

public enum AX12_controlTableAttr {
    /**
     * Fallback returned when no register matches; its address (byte)-1 lies outside the table,
     * whose other addresses run from 0 to 53.
     */
    unknown((byte)-1,"unknown",false,false,(byte)0,(byte)0)                 //!< 未知
    ,mode_sequence_number((byte)0,"模型序号",true,false,(byte)(3*4),(byte)2)   //!< 只读
    ,firmware_version((byte)2,"固件版本",true,false,(byte)0,(byte)1)   //!< 只读
    ,servo_id((byte)3,"ID",true,true,(byte)1,(byte)1)
    ,baud_rate((byte)4,"波特率",true,true,(byte)1,(byte)1)
    ,feedback_delay((byte)5,"反馈延时",true,true,(byte)250,(byte)1)
    ,infinite_rotate((byte)6,"无限旋转",true,true,(byte)0,(byte)4)
    ,min_angle((byte)6,"最小角度",true,true,(byte)0,(byte)2)
    ,max_angle((byte)8,"最大角度",true,true,(byte)255,(byte)2)
    ,reverse1((byte)10,"保留",false,false,(byte)0,(byte)1)
    ,temperature_upper_limit((byte)11,"温度上限",true,true,(byte)(80+5),(byte)1)    //!< 摄氏度
    ,voltage_lower_limit((byte)12,"电压下限",true,true,(byte)60,(byte)1)
    ,voltage_upper_limit((byte)13,"电压上限",true,true,(byte)190,(byte)1)
    ,max_torque((byte)14,"最大扭矩",true,true,(byte)255,(byte)2)
    ,status_feedback((byte)16,"状态反馈程度",true,true,(byte)2,(byte)1)
    ,led_warning((byte)17,"LED报警",true,true,(byte)4,(byte)1)
    ,revert_torque_warning((byte)18,"撤消扭矩警报",true,true,(byte)4,(byte)1)
    ,reverse2((byte)19,"撤消扭矩警报",false,false,(byte)0,(byte)1)
    ,adjust_down((byte)20,"向下校正",true,false,(byte)0,(byte)2)
    ,adjust_up((byte)22,"向上校正",true,false,(byte)0,(byte)2)
    ,torque_active((byte)24,"激活扭矩",true,false,(byte)0,(byte)1)
    ,led((byte)25,"LED",true,false,(byte)0,(byte)1)
    ,clockwise_flexible_magin((byte)26,"顺时针柔性边距",true,true,(byte)0,(byte)1)
    ,anticlockwise_flexible_magin((byte)27,"逆时针柔性边距",true,true,(byte)0,(byte)1)
    ,clockwise_flexible_slope((byte)28,"顺时针柔性斜率",true,true,(byte)0,(byte)1)
    ,anticlockwise_flexible_slope((byte)29,"逆时针伺服斜率",true,true,(byte)0,(byte)1)
    ,set_position((byte)30,"目标位置(低)",true,true,(byte)0,(byte)2)
    ,moving_speed((byte)32,"运动速度(低)",true,true,(byte)0,(byte)2)
    ,torque_limit((byte)34,"扭矩限制(低)",true,true,(byte)0,(byte)2)
    ,current_position((byte)36,"当前位置(低)",true,false,(byte)0,(byte)2)
    ,current_speed((byte)38,"当前速度(低)",true,false,(byte)0,(byte)2)
    ,current_load((byte)40,"当前负载(低)",true,false,(byte)0,(byte)2)
    ,current_voltage((byte)42,"当前电压",true,false,(byte)0,(byte)1)
    ,current_temperature((byte)43,"当前温度",true,false,(byte)0,(byte)1)
    ,register_instruction((byte)44,"寄存器指令",true,true,(byte)0,(byte)1)
    ,reverse3((byte)45,"保留",false,false,(byte)0,(byte)1)
    ,in_moving((byte)46,"运动中",true,false,(byte)0,(byte)1)                          //!< 是否运动
    ,lock((byte)47,"锁定",true,true,(byte)0,(byte)1)
    ,strike((byte)48,"撞击(低)",true,true,(byte)(1<<5),(byte)2)                          //!< 用来判断舵机是否被阻塞
    ,zero_position((byte)50,"零点偏移",true,true,(byte)0,(byte)2)
    ,set_zero((byte)52,"设置0点",true,true,(byte)0,(byte)1)
    ,set_feedback_time((byte)53,"设置主动上报时间",true,true,(byte)0,(byte)1)
    ;


    /**
     * Start offset of the register in the control table; a register of byteCount bytes covers
     * address through address+byteCount-1, so set_position at 30 with 2 bytes spans 30 and 31.
     */
    private final byte address;
    private final String description;
    /**
     * Access flags; unknown and the reserved entries have both set to false, and measured values
     * such as current_position are read-only.
     */
    private final boolean read,write;
    /**
     * Stored as a signed byte, so the (byte)250 given for feedback_delay holds -6, and masking
     * with 0xFF recovers 250.
     */
    private final byte initValue;
    /**
     * Register width in bytes: 1 or 2 for most entries, and 4 for infinite_rotate.
     */
    private final byte byteCount;

    AX12_controlTableAttr(byte address, String description, boolean read, boolean write,byte initValue,byte byteCount) {
        this.address = address;
        this.description = description;
        this.read = read;
        this.write = write;
        this.initValue = initValue;
        this.byteCount = byteCount;
    }

    public byte getAddress(){
        return address;
    }

    public byte getByteCount(){
        return byteCount;
    }

    /**
     * Switches on the register and leaves unknown for any register not listed, such as servo_id,
     * baud_rate or the reserved entries. Several registers share one target, so mapping back with
     * toAX12ControlAttr does not always return the same register.
     */
    public static ServoControlAttr toServoControlAttr(AX12_controlTableAttr ax12ControlTableAttr){
        ServoControlAttr servoControlAttr = ServoControlAttr.unknown;
        switch (ax12ControlTableAttr){
            case firmware_version:
                servoControlAttr = ServoControlAttr.firmware_version;
                break;
            // The commanded speed and the measured speed both become angular_velocity, and the
            // reverse mapping always yields moving_speed.
            case moving_speed:
            case current_speed:
                servoControlAttr = ServoControlAttr.angular_velocity;
                break;
            case max_angle:
                servoControlAttr = ServoControlAttr.angle_area_max;
                break;
            case min_angle:
                servoControlAttr = ServoControlAttr.angle_area_min;
                break;
            case set_feedback_time:
                servoControlAttr = ServoControlAttr.set_feedback_time;
                break;
            // Target and present position both become position; toAX12ControlAttr separates them
            // again only through its instruction argument.
            case current_position:
            case set_position:
                servoControlAttr = ServoControlAttr.position;
                break;
            case torque_limit:
                servoControlAttr = ServoControlAttr.torque_limit;
                break;
            case torque_active:
                servoControlAttr = ServoControlAttr.torque_active;
                break;
            case current_temperature:
                servoControlAttr = ServoControlAttr.temperature;
                break;
            case current_load:
                servoControlAttr = ServoControlAttr.load;
                break;
            case in_moving:
                servoControlAttr = ServoControlAttr.move_status;
                break;
            case infinite_rotate:
                servoControlAttr = ServoControlAttr.infinite_rotate_mode;
                break;
            case zero_position:
                servoControlAttr = ServoControlAttr.zero_position;
                break;
            case set_zero:
                servoControlAttr = ServoControlAttr.set_zero;
                break;
            default:
                break;
        }
        return servoControlAttr;
    }

    /**
     * Only the position case reads instruction, so for every other attribute its value has no
     * effect; attributes with no listed register give unknown.
     */
    public static AX12_controlTableAttr toAX12ControlAttr(ServoControlAttr servoControlAttr, ServoControlAttr.Instruction instruction) {
        AX12_controlTableAttr attr = AX12_controlTableAttr.unknown;
        switch (servoControlAttr) {
            case firmware_version:
                attr = AX12_controlTableAttr.firmware_version;
                break;
            case angular_velocity:
                attr = moving_speed;
                break;
            case set_feedback_time:
                attr = set_feedback_time;
                break;
            case angle_area_max:
                attr = max_angle;
                break;
            case angle_area_min:
                attr = min_angle;
                break;
            case position:
                // Instruction set selects set_position at address 30, while get or none selects
                // current_position at address 36.
                attr = instruction== ServoControlAttr.Instruction.set?set_position:current_position;
                break;
            case temperature:
                attr = current_temperature;
                break;
            case load:
                attr = current_load;
                break;
            case torque_limit:
                attr = torque_limit;
                break;
            case torque_active:
                attr = torque_active;
                break;
            case move_status:
                attr = in_moving;
                break;
            case infinite_rotate_mode:
                attr = infinite_rotate;
                break;
            case zero_position:
                attr = zero_position;
                break;
            case set_zero:
                attr = set_zero;
                break;
            default:
                break;
        }
        return attr;
    }
}
