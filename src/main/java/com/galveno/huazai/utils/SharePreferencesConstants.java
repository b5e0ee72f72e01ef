/*
 * String constants, mostly keys for SharedPreferencesHelper boolean and value lookups;
 * SensorManagerHelper reads DISTANCE_ON and writes NORMAL_GESTURE.
 */
package com.galveno.huazai.utils;

public final class SharePreferencesConstants {
    public static final String FACE_ON = "face_on";//开机检测活人
    public static final String LIGHT_ON = "light_on";//灯光开关
    public static final String PEEP_FROM = "peep_form";//允许偷窥他人
    public static final String VPR_ON = "vpr_on";//vpr开关
    public static final String DOA_ON = "doa_on";//doa开关
    public static final String NORMAL_GESTURE = "normal_gesture";//是否是正常手势
    /**
     * Unlike its neighbours this is a default value rather than a preference key.
     */
    public static final String DEFAULT_DEVICE_PASSWORD = "0000";//默认的设备连接口令
    public static final String DISTANCE_ON = "distance_on";//距离开关
    public static final String CURRENT_CHAT_FROMID = "currentChatFromId";//当前聊天界面对应的设备id
    public static final String WAKE_UP_ON = "wake_up_on";//声音唤醒
    public static final String SOUND_ON = "sound_on";//声音辨向
    public static final String LOVELY_MODE_ON = "lovely_mode_on";//可爱模式开关
    public static final String NIGHT_MODEL = "night_model";//夜间模式
    public static final String IS_NIGHT_MODEL = "is_night_model";//是否是夜间模式
    public static final String NIGHT_MODEL_TIME = "night_model_time";//夜间模式时间
    public static final String DEVICE_BRIGHT = "device_bright";//设备亮度值
    public static final String MENU_NAME_ON = "menu_name_on";//设备名称意愿
    public static final String DEVICE_VOLUME = "device_volume";//设备音量
    public static final String LIMIT_TYPE_TIME = "time_";//设备观看时间限制类型
    public static final String LIMIT_TYPE_PLAY = "play_";//设备观看次数限制

    /**
     * The private constructor and the final class mean the constants are used only through static
     * access.
     */
    private SharePreferencesConstants() {
    }
}
