/*
 * Reacts to system broadcasts. On shutdown it reports the uptime through NetService and then
 * disconnects MQTT. Screen on and off start and stop the sensor helper, and a screen-off shows the
 * idle popup, or wakes the screen if the popup is already up. Minute ticks re-check night state,
 * and the power-off dialog interrupts other speech. The static powOffScreen flag links
 * powerOffScreen to onReceive, so the screen-off it causes is skipped once.
 */
package com.galveno.huazai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.RecordCallback;
import com.galveno.huazai.utils.NightTimeUtils;
import com.galveno.huazai.utils.SensorManagerHelper;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.sdk.service.utils.mqtt.MqttHelp;

import java.lang.reflect.Method;

/**
 * Handles shutdown, screen on/off, power-off-dialog and minute-tick broadcasts.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenReceiver";
    /**
     * Set before the reflective sleep call, and cleared by the next SCREEN_OFF or by a failed
     * call. It is static so that the static powerOffScreen can reach it.
     */
    private static boolean powOffScreen;
    NetService netService=new NetService();
    long alltime;
    long studingtime;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogMgr.d(TAG, "action:" + action + ",powOffScreen:" + powOffScreen);
       if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
           alltime=SystemClock.elapsedRealtime();

           // uptimeMillis counts milliseconds since boot without deep sleep, so time spent asleep
           // is left out of the reported length.
           studingtime=SystemClock.uptimeMillis();
           String s=formatDuring(studingtime);
           // The record request is sent before MQTT is disconnected below. The callback only logs
           // whether errCode was 0.
           netService.saveRecordInfo(new RecordCallback() {
               @Override
               public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                   if(rewardRecordResult.getErrCode()==0) {
                       Log.d( "学习时长加分" ,"加分成功");
                   }
                   else
                       Log.d("学习时长加分","加分失败");
               } },100,"所有应用","本次学习时长："+s
                );
        }
        if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
            MqttHelp.getInstance().disconnect();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            SensorManagerHelper.getInstance().start();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            SensorManagerHelper.getInstance().stop();
            if (powOffScreen) {//灭屏是由powerOffScreen触发的，忽略
                powOffScreen = false;
                return;
            }
            // With no popup showing, the screen-off starts the idle animation. Otherwise the
            // screen is woken again with an Integer.MAX_VALUE timeout.
            if (!WindowAnimationUtils.isShow()) {
                WindowAnimationUtils.showPopupWindow("normal/normal_%d.png", true, true, false);
                WindowAnimationUtils.setIsAnimationIdle(true);
            } else {
                wakeUpAndUnlock(ContextUtils.getContext(), Integer.MAX_VALUE);
            }
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            NightTimeUtils.getInstance().checkNightState();
        } else if ("altemex.action.POWER_OFF_DIALOG_SHOWN".equals(action)) {
            try {
                SdkServiceUtils.interruptOthers(null,"POWER_OFF_DIALOG");
                ContextUtils.sendDismissEmotion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes ms as the system screen-off timeout, then acquires a bright wake lock that also turns
     * the screen on. Only an ms of exactly 300000 keeps the lock until its timeout. Any other
     * value, including Integer.MAX_VALUE, releases it at once, and the timeout setting then
     * governs the screen.
     */
    public static void wakeUpAndUnlock(Context context,int ms){
        LogMgr.d(TAG, "wakeUpAndUnlock");
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int mask = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager.WakeLock wl = pm.newWakeLock(mask, "bright");
        wl.acquire(ms);
        if(ms != 5*60*1000){
            wl.release();
        }
    }

    /**
     * 立即息屏
     */
    public static void powerOffScreen() {
        LogMgr.d(TAG, "powerOffScreen");
        // When lovely_mode_on is true, the method returns without touching the flag or the screen.
        if (SharedPreferencesHelper.getInstance().getBooleanValue("lovely_mode_on", false)) return;
        try {
            // Setting the flag first lets the resulting SCREEN_OFF be recognised. Resetting it in
            // the catch keeps a failed call from swallowing the next real screen-off.
            powOffScreen = true;
            PowerManager pm = (PowerManager) ContextUtils.getContext().getSystemService(Context.POWER_SERVICE);
            Method goToSleep = pm.getClass().getDeclaredMethod("goToSleep", long.class);
            goToSleep.setAccessible(true);
            goToSleep.invoke(pm, SystemClock.uptimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            powOffScreen = false;
        }
    }
    /**
     * Splits ms into days, hours, minutes, seconds and milliseconds and leaves out zero parts. For
     * example, 3723004 gives "1Hours 2Minutes 3Seconds 4ms", and 0 gives "".
     */
    public static String formatDuring(long mss) {
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        long msm = mss % 1000;
        return (days > 0 ? days + "Days " : "")+(hours > 0 ? hours + "Hours " : "")+(minutes > 0 ? minutes + "Minutes " : "")+ (seconds> 0 ? seconds+ "Seconds " : "")+(msm> 0 ? msm+ "ms" : "");
    }

}
