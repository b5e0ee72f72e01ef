/*
 * Puts the device into a night mode with lower volume and brightness, and takes it out again,
 * according to a stored time window. checkNightState combines the "night_model" switch with
 * isNightDuring. It calls setNightModelOnOrClose only when the wanted state differs from
 * isNightModel, which is persisted as "is_night_model". Entering saves the current volume and
 * brightness under "device_volume" and "device_bright" before lowering them. Leaving reads them
 * back from those keys, so each leave relies on an earlier enter having saved them.
 */
package com.galveno.huazai.utils;

import com.galveno.huazai.bean.TimerTaskInfo;
import com.galveno.huazai.setting.BrightOperator;
import com.galveno.huazai.setting.VolumeOperator;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;

import java.util.Calendar;

public class NightTimeUtils {
    private static final String TAG = "NightTimeUtils";

    private int currentBright;
    private BrightOperator brightOperator;

    private boolean isNightModel;
    private boolean isNightModelOpen;

    private static NightTimeUtils instance = new NightTimeUtils();

    private NightTimeUtils(){
        brightOperator = BrightOperator.getInstance();
        // Restoring the flag means a restart during an active night mode does not enter it again,
        // which would save the already lowered values as the user's own.
        isNightModel = SharedPreferencesHelper.getInstance().getBooleanValue("is_night_model", false);
    }

    public static NightTimeUtils getInstance() {
        return instance;
    }

    public void checkNightState() {
        isNightModelOpen = SharedPreferencesHelper.getInstance().getBooleanValue("night_model", false);
        if (isNightModelOpen) {
            if (isNightDuring()) {
                if (!isNightModel) {//维护夜间模式开关状态
                    isNightModel = true;
                    LogMgr.d(TAG, "------开启夜间模式--------");
                    setNightModelOnOrClose(true);
                    SharedPreferencesHelper.getInstance().saveBooleanValue("is_night_model",isNightModel);
                } else {
                    LogMgr.d(TAG, "------已经处于开启夜间模式中--------");
                }
            } else {
                if (isNightModel) {
                    isNightModel = false;
                    setNightModelOnOrClose(false);
                    SharedPreferencesHelper.getInstance().saveBooleanValue("is_night_model",isNightModel);
                    LogMgr.d(TAG, "------关闭夜间模式--------");
                } else {
                    LogMgr.d(TAG, "------已经处于关闭夜间模式中--------");
                }
            }
        } else {
            // With the feature switched off, an active night mode is left at once, whatever the
            // time.
            if (isNightModel) {
                isNightModel = false;
                //保证是目前的亮度和音量
                setNightModelOnOrClose(false);
                SharedPreferencesHelper.getInstance().saveBooleanValue("is_night_model",isNightModel);
                LogMgr.d(TAG, "------关闭夜间模式--------");
            } else {
                LogMgr.d(TAG, "------已经处于关闭夜间模式中--------");
            }
        }
    }

    public void setNightModelOnOrClose(boolean isOpen) {
        if (isOpen){
            int currentVolume = VolumeOperator.getInstance().getCurrentVolume();
            SharedPreferencesHelper.getInstance().saveIntValue("device_volume", currentVolume);
            // Example: a max limit of 15 gives 5, so volume 9 drops to 5 while volume 3 stays at
            // 3.
            int nightVolume = VolumeOperator.getInstance().getMaxLimitVolume() / 3;
            if (currentVolume >= nightVolume) {
                VolumeOperator.getInstance().setVoiceVolume(nightVolume);
            }else if (currentVolume > VolumeOperator.getInstance().getMaxLimitVolume()){
                VolumeOperator.getInstance().setVoiceVolume(VolumeOperator.getInstance().getMaxLimitVolume());
            } else {
                VolumeOperator.getInstance().setVoiceVolume(currentVolume);
            }

            currentBright = brightOperator.getCurrentBright();
            SharedPreferencesHelper.getInstance().saveIntValue("device_bright", currentBright);
            // Integer halving, so brightness 101 becomes 50.
            brightOperator.setBright(currentBright / 2);
        }else {
            currentBright = SharedPreferencesHelper.getInstance().getIntValue("device_bright");
            int currentVolume = SharedPreferencesHelper.getInstance().getIntValue("device_volume",0);
            // A stored 0 falls back to doubling the current, halved brightness, so 50 returns to
            // 100 (an original 101 comes back as 100).
            if (currentBright == 0) {
                currentBright = brightOperator.getCurrentBright();
                brightOperator.setBright(currentBright*2);//设置成用户夜间模式开启前的亮度
            }else {
                brightOperator.setBright(currentBright);
            }
            // The restored volume is capped at the max limit; a missing "device_volume" restores
            // 0.
            if (currentVolume > VolumeOperator.getInstance().getMaxLimitVolume()) {
                VolumeOperator.getInstance().setVoiceVolume(VolumeOperator.getInstance().getMaxLimitVolume());
            }else {
                VolumeOperator.getInstance().setVoiceVolume(currentVolume);
            }
        }

    }

    /**
     * Returns whether the current local time lies inside the stored "HH:mm~HH:mm" window, both
     * ends inclusive, with "20:00~07:00" as the default. A value without "~" or ":", or with
     * non-numeric parts, throws. Times are compared as minutes since midnight.
     */
    public boolean isNightDuring() {
        String str = "20:00~07:00";
        str = SharedPreferencesHelper.getInstance().getStringValue("night_model_time",str);
        String[] strings = str.split("~");
        TimerTaskInfo taskInfo = new TimerTaskInfo();
        taskInfo.setStartTime(strings[0]);
        taskInfo.setEndTime(strings[1]);

        String s1 = taskInfo.getStartTime();
        String s2 = taskInfo.getEndTime();

        String[] st = s1.split(":");
        String[] et = s2.split(":");

        int startH = Integer.parseInt(st[0]);
        int startM = Integer.parseInt(st[1]);
        int endH = Integer.parseInt(et[0]);
        int endM = Integer.parseInt(et[1]);

        Calendar calendar = Calendar.getInstance();
        int currentH = calendar.get(Calendar.HOUR_OF_DAY);
        int currentM = calendar.get(Calendar.MINUTE);

        int currentHM = currentH * 60 + currentM;
        int startHM = startH * 60 + startM;
        int endHM = endH * 60 + endM;

        // Example for 20:00~07:00: start 1200, end 420+1440=1860. At 02:00, 120 becomes 1560,
        // which is inside, so true. At 12:00, 720 becomes 2160, which is outside, so false.
        if (startHM > endHM) {
            // 跨越午夜：结束时间与早于开始时间的当前时间都移到第二天
            endHM = endHM + 24 * 60;
            if (currentHM < startHM) {
                currentHM = currentHM + 24 * 60;
            }
            if (currentHM >= startHM && currentHM <= endHM) {
                return true;
            } else {
                return false;
            }
        }

        // Same-day window; equal start and end matches only that one minute.
        if (currentHM >= startHM && currentHM <= endHM) {
            return true;
        } else {
            return false;
        }
    }
}
