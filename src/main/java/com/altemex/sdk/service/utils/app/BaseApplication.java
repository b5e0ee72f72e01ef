/*
 * Binds SdkService with the callbacks a subclass hands to bindSdkService and, once connected,
 * registers them in list order, which sets their priority. The service handle is published only
 * after registration, so getSdkService stays null until then and again after a disconnect.
 */
package com.altemex.sdk.service.utils.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.ISdkService;
import com.altemex.sdk.service.SdkService;
import com.altemex.sdk.service.utils.LogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base that binds the voice service and registers the app's callbacks with it.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    private final List<ISdkCallBack.Stub> sdkCallBacks = new ArrayList<>();
    private ISdkService sdkService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogMgr.d(TAG, "onServiceConnected:" + name);
            // The interface comment says asInterface returns the local Stub, so calls on it run
            // directly on the calling thread.
            ISdkService service = ISdkService.Stub.asInterface(binder);
            try {
                // 按给定顺序注册，顺序即处理优先级
                for (ISdkCallBack.Stub callBack : sdkCallBacks) {
                    service.registerCallBack(callBack);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Assigned after the loop, so a non-null handle means the registration loop has run.
            sdkService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays: the system connects again (and the callbacks are registered
            // again) when the service restarts.
            LogMgr.d(TAG, "onServiceDisconnected:" + name);
            sdkService = null;
        }
    };

    protected void bindSdkService(List<ISdkCallBack.Stub> callBacks) {
        // A second call replaces the list, but it only takes effect at the next connection,
        // because onServiceConnected reads it there.
        sdkCallBacks.clear();
        sdkCallBacks.addAll(callBacks);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, SdkService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Null until the service is connected.
     */
    public ISdkService getSdkService() {
        return sdkService;
    }
}
