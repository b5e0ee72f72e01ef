package com.altemex.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    private AssetsUtils() {
    }

    /**
     * Copies an asset to destPath. An existing file is kept unless overwrite is set.
     *
     * @return true when destPath holds the asset afterwards
     */
    public static boolean copyAssetsFile(Context context, String assetName, String destPath, boolean overwrite) {
        File dest = new File(destPath);
        if (dest.exists() && !overwrite) {
            return true;
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            SdkLogMgr.e("copyAssetsFile " + assetName + " fail:" + e);
            return false;
        }
    }
}
