/*
 * Reads and writes the global "adb_enabled" setting, storing 1 for enabled and 0 for disabled.
 * Both methods return false for a null context or when the settings call throws.
 */
package com.synero.hardware;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public final class AssistUtils {
    private static final String TAG = "AssistUtils";
    private static final String ADB_ENABLED ="adb_enabled" ;

    public static boolean setADBEnabled(Context context, boolean enable) {
        if (context == null) {
            return false;
        }

        final ContentResolver resolver = context.getContentResolver();
        boolean rc = false;
        // Any exception from the write is printed and rc stays false, so false covers both a
        // refused write and a failed one.
        try {
            rc = Settings.Global.putInt(resolver, ADB_ENABLED, enable ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    public static boolean isADBEnabled(Context context) {
        if (context == null) {
            return false;
        }
        final ContentResolver resolver = context.getContentResolver();
        boolean rc = false;
        try {
            // A setting that was never stored reads as the default 0 and so counts as disabled;
            // any nonzero value counts as enabled.
            int ret = Settings.Global.getInt(resolver, ADB_ENABLED,0);
            Log.e(TAG,"isADBEnabled value = " + ret);
            return  ret!= 0;
        } catch (Exception e) {
        }
        return rc;
    }
}
