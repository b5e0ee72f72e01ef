/*
 * Singleton whose single method starts an activity and then dismisses the emotion display. Class
 * names containing AddressBookActivity are sent to a fixed chat component, unless such an activity
 * is already on top; other requests start the caller's intent unchanged.
 */
package com.galveno.huazai.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartAppUtils {
    private static final String TAG = "StartAppUtils";
    private static StartAppUtils startAppUtils = new StartAppUtils();
    /**
     * Folder on external storage built from the storage root, "altemex" and a trailing separator.
     */
    private static final String THIRD_PARTY_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "altemex" + File.separator;
    private static final String THIRD_PARTY_NAME = "THIRD_PARTY_DATA";
    /**
     * Fixed package names filled by the static block when the class loads.
     */
    private static final List<String> CAMERA_APPS = new ArrayList<>();

    static {
        CAMERA_APPS.add("com.altemex.kar.fruit.recognition");
        CAMERA_APPS.add("com.altemex.read");
        CAMERA_APPS.add("com.altemex.translate");
        CAMERA_APPS.add("com.altemex.idiomsolitaire");
        CAMERA_APPS.add("com.altemex.unisoundinitiation");
        CAMERA_APPS.add("com.altemex.oral");
        CAMERA_APPS.add("com.altemex.recoder");
        CAMERA_APPS.add("com.altemex.chat");
    }

    private StartAppUtils() {
    }

    public static StartAppUtils getInstance() {
        return startAppUtils;
    }

    /**
     * @param packageName package
     * @param className   class
     */
    public void startAppActivity(Context context, Intent intent, boolean action, boolean need,
                                 String packageName, String className, boolean fromChild) {
        LogMgr.d(TAG, "startAppActivity:" + action + ",needJump:" + need + ",packageName:" + packageName);
        // Matching is by substring and allows null; the caller's intent is not used on this
        // branch.
        if (className != null && className.contains("AddressBookActivity")) {
            ComponentName componentName = new ComponentName("com.altemex.chat",
                    "com.altemex.chat.ui.AddressBookActivity");
            Intent addressIntent = new Intent();
            addressIntent.setComponent(componentName);
            // Prevents stacking a second address book on top of one already in front.
            if (!SystemUtils.getTopActivity(ContextUtils.getContext()).contains("AddressBookActivity")) {
                context.startActivity(addressIntent);
            }
        } else {
            context.startActivity(intent);
        }
        // Runs on both branches, even when the address-book launch was skipped.
        ContextUtils.sendDismissEmotion();
    }
}
