/*
 * Runs once at process start and wires up the shared services. It stores itself for getApplication
 * and gives ContextUtils the context. It hands the SDK callbacks of five handler singletons to
 * bindSdkService, then initializes LitePal, the hardware utilities and the network utilities. It
 * then registers a receiver for screen, shutdown, time-tick and a custom action, plus a Bluetooth
 * listener that switches Bluetooth mode, and finally wakes the screen.
 */
package com.galveno.huazai.app;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;

import com.galveno.huazai.handler.AppManagerHandler;
import com.galveno.huazai.handler.ChatHandler;
import com.galveno.huazai.handler.CustomerHandler;
import com.galveno.huazai.handler.SettingHandler;
import com.galveno.huazai.handler.WeatherHandler;
import com.galveno.huazai.receiver.ScreenReceiver;
import com.galveno.huazai.utils.BluetoothManager;
import com.galveno.huazai.utils.BluetoothModeUtils;
import com.galveno.huazai.utils.HardWareUtils;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.NetUtils;
import com.altemex.sdk.service.utils.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

public class HuaZaiApplication extends BaseApplication {
    private final String TAG = HuaZaiApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getApplication returns null until the application's onCreate has
     * run.
     */
    private static BaseApplication baseApplication;

    /**
     * 这个方法只在app启动时执行一次。
     */
    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
        ContextUtils.setContext(this);
        LogMgr.d(TAG,"bindSdkService");
        // One callback stub from each handler singleton, passed to bindSdkService together in a
        // single call.
        List<ISdkCallBack.Stub> sdkCallBacks = new ArrayList<>();
        sdkCallBacks.add(WeatherHandler.getInstance().getSdkCallBack());
        sdkCallBacks.add(CustomerHandler.getInstance().getSdkCallBack());
        sdkCallBacks.add(ChatHandler.getInstance().getSdkCallBack());
        sdkCallBacks.add(SettingHandler.getInstance().getSdkCallBack());
        sdkCallBacks.add(AppManagerHandler.getInstance().getSdkCallBack());
        bindSdkService(sdkCallBacks);

        // Database calls such as the DataSupport queries in LevelReward depend on this
        // initialization with the application context.
        LitePalApplication.initialize(this);

        HardWareUtils.init(); //硬件工具初始化
        NetUtils.init();

        //注册系统广播，监听锁屏与亮屏，每分钟检查夜间模式
        ScreenReceiver mScreenReceiver = new ScreenReceiver();
        // Screen on/off and time-tick broadcasts reach only receivers registered at runtime, not
        // ones declared in the manifest. Time tick arrives once a minute.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("altemex.action.POWER_OFF_DIALOG_SHOWN");
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on the application rather than an activity, so it is not bound to any
        // screen's lifecycle.
        registerReceiver(mScreenReceiver, filter);
        //蓝牙设备连接时进入蓝牙模式，断开时退出
        BluetoothManager.getInstance().registerBltReceiver(this, new BluetoothManager.OnRegisterBltReceiver() {
            @Override
            public void onBltConnect(BluetoothDevice device) {
                // Receives the application itself as context, together with the device that just
                // connected.
                BluetoothModeUtils.getInstance().showBluetoothMode(HuaZaiApplication.this, device);
            }

            @Override
            public void onBltDisConnect(BluetoothDevice device) {
                BluetoothModeUtils.getInstance().closeBluetoothMode();
            }

            //其余回调不处理
            @Override
            public void onBluetoothDevice(BluetoothDevice device) {
            }
            @Override
            public void onBltNone(BluetoothDevice device) {
            }
            @Override
            public void onBltIng(BluetoothDevice device) {
            }
            @Override
            public void onBltEnd(BluetoothDevice device) {
            }
        });
        //首次打开应用亮屏5分钟
        ScreenReceiver.wakeUpAndUnlock(this,300000);
    }

    /**
     * Returns the instance stored by onCreate, typed as the SDK's BaseApplication.
     */
    public static BaseApplication getApplication() {
        return baseApplication;
    }
}
