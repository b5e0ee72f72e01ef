package com.altemex.sdk.service.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.PowerManager;

import com.altemex.sdk.config.SdkConfig;

import java.util.List;

/**
 * Device identity and what is in front on the screen.
 */
public class SystemUtils {

    /**
     * The device id the speech SDK sends to its servers (udid).
     */
    public static String getDeviceId() {
        return SdkConfig.getDeviceUdid();
    }

    /**
     * Class name of the top activity of the front task, "" when there is none.
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * Package used last in the past minute (usage stats, API 21+), null when none is known.
     */
    public static String getTopPackageNameFor21(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
        UsageStats last = null;
        if (stats != null) {
            for (UsageStats s : stats) {
                if (last == null || s.getLastTimeUsed() > last.getLastTimeUsed()) {
                    last = s;
                }
            }
        }
        return last == null ? null : last.getPackageName();
    }

    /**
     * The device is in use while its screen is on.
     */
    public static boolean isIsDeviceUse() {
        PowerManager pm = (PowerManager) ContextUtils.getContext().getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }
}
