/*
 * Wraps the service behind the binder named "NVRomDataService", which keeps integer and string
 * values under string keys, offering paged listing, counts, reads, writes and removal. Each remote
 * failure is logged and turned into a neutral result: "" for text, 0 for counts, false for writes
 * and removals, and the caller's default for getNVRomInt. The single instance is built on first
 * use, and construction throws UnsupportedOperationException when the binder is missing.
 */
package com.synero.hardware;

import android.hardware.htfyun.INVRomDataService;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.synero.hardware.reflect.Utils;

public class NVRomController {
    private static String TAG = "NVRomController";
    private static NVRomController sInstance;
    private INVRomDataService mService;

    private NVRomController() {
        mService = null;
        IBinder b = Utils.getSystemServiceReflect("NVRomDataService");
        if (b == null) {
            Log.e(TAG, "could not retrieve NVRomDataService service");
            throw new UnsupportedOperationException();
        }
        Log.e(TAG, "NvDataTool" + " binder = " + b);
        mService = INVRomDataService.Stub.asInterface(b);
    }

    /**
     * A failed construction leaves sInstance null, so each later call repeats the lookup.
     */
    public static synchronized NVRomController getInstance() {
        if (sInstance == null) {
            sInstance = new NVRomController();
        }
        return sInstance;
    }

    /**
     * Start index and count are passed through unchanged; the layout of the returned text comes
     * from the service.
     */
    public String getAllIntegerInfoFromNVRomData(int starindex, int count) {
        try {
            return mService.getAllIntegerInfo(starindex, count);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return "";
    }

    /**
     * 0 is returned on failure as well as for an empty store, so the two cannot be told apart.
     */
    public int getCountOfAllIntegerInfo() {
        try {
            return mService.getCountOfAllIntegerInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return 0;
    }

    public String getAllStringInfoFromNVRomData(int starindex, int count) {
        try {
            return mService.getAllStringInfo(starindex, count);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return "";
    }

    public int getCountOfAllStringInfo() {
        try {
            return mService.getCountOfAllStringInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return 0;
    }


    /**
     * false covers both a removal the service refuses and a call that fails.
     */
    public boolean removeIntegerFromNVRomData(String key) {
        try {
            return mService.removeIntegerNVRomData(key);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return false;
    }

    public boolean removeStringFromNVRomData(String key) {
        try {
            return mService.removeStringNVRomData(key);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return false;
    }

    /**
     * A null or empty key returns defValue without a remote call; defValue is also sent to the
     * service and is returned here if the call fails.
     */
    public int getNVRomInt(String keyId, int defValue) {
        if (TextUtils.isEmpty(keyId)) {
            return defValue;
        }
        try {
            int value =  mService.getNVRomInt(keyId, defValue);
            Log.d(TAG, "getNVRomInt:" + keyId + ",value:"+ value);
            return value;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return defValue;
    }

    public boolean setNVRomInt(String keyId, int value) {
        if (TextUtils.isEmpty(keyId)) {
            return false;
        }
        try {
            Log.d(TAG, "setNVRomInt:" + keyId + ",value:"+ value);
            return mService.setNVRomInt(keyId, value);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return false;
    }

    /**
     * A null or empty key is rejected before any call; the string itself is sent as given, null
     * included.
     */
    public boolean setNVRomString(String keyId, String string) {
        if (TextUtils.isEmpty(keyId)) {
            return false;
        }
        try {
            Log.d(TAG, "setNVRomString:" + keyId + ",value:" + string);
            return  mService.setNVRomString(keyId, string);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return false;
    }

    /**
     * An empty key and a failed call both give "", while any service result is passed on
     * unchanged.
     */
    public String getNVRomString(String keyId) {
        if (TextUtils.isEmpty(keyId)) {
            return "";
        }
        try {
            String str =  mService.getNVRomString(keyId);
            Log.d(TAG, "getNVRomString:" + keyId + ",value:" + str);
            return str;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in setNVRomData", e);
        }
        return "";
    }

}
