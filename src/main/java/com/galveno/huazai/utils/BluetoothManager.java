/*
 * Wraps the Android Bluetooth service in one shared instance that handles classic device
 * discovery, bonding, an RFCOMM socket connection and a BLE GATT connect. A caller registers an
 * OnRegisterBltReceiver through registerBltReceiver. From then on a broadcast receiver passes
 * found, bond-state and ACL connect or disconnect events to it while the adapter is on, and
 * unregisterReceiver undoes this and stops discovery. createBond and autoConnect lead to connect,
 * which opens the socket on a background thread and keeps it in a field read by
 * getBluetoothSocket. The static helpers reach hidden BluetoothDevice and BluetoothAdapter methods
 * through reflection.
 */
package com.galveno.huazai.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙管理类
 */
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static BluetoothManager bluetoothManager = new BluetoothManager();
    private OnRegisterBltReceiver onRegisterBltReceiver;
    /**
     * Static and filled lazily by getBluetoothManager, so every caller shares the same system
     * service object.
     */
    private static android.bluetooth.BluetoothManager bltManager;
    /**
     * Written by the connect thread while holding this instance's monitor; getBluetoothSocket
     * reads it without taking that lock.
     */
    private BluetoothSocket bluetoothSocket;
    private BluetoothManager() {

    }

    public static BluetoothManager getInstance() {
        return bluetoothManager;
    }

    /**
     * 获取蓝牙适配器
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // The system returns a null adapter on hardware without Bluetooth; getBltList,
        // unregisterReceiver and checkBleDevice check for that, the other callers here do not.
        return getBluetoothManager().getAdapter();
    }

    /**
     * 获取蓝牙管理器
     */
    public android.bluetooth.BluetoothManager getBluetoothManager() {
        if (bltManager == null) {
            // The context comes from ContextUtils rather than from the caller, so this works
            // before any Activity or Context is passed in.
            bltManager = (android.bluetooth.BluetoothManager) ContextUtils.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        }
        return bltManager;
    }

    public BluetoothSocket getBluetoothSocket(){
        return bluetoothSocket;
    }

    private BroadcastReceiver searchDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state other than STATE_ON, including turning on or off, drops the event before
            // the listener sees it.
            if (getBluetoothAdapter().getState() != BluetoothAdapter.STATE_ON) {
                return;
            }
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Logs every extra key with its value, at error level, for every event that gets past
            // the state check.
            Object[] lstName = bundle.keySet().toArray();

            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
                Log.e(TAG, keyName + ">>>" + bundle.get(keyName));
            }
            // Each branch reads EXTRA_DEVICE and forwards it. The listener is set in
            // registerBltReceiver before the receiver is registered, so it is in place when the
            // first event arrives.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onRegisterBltReceiver.onBluetoothDevice(device);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Reads the bond state from the device when the event is delivered rather than
                // from the intent's own extras. BONDING goes to onBltIng, BONDED to onBltEnd and
                // NONE to onBltNone.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(TAG, "BOND_BONDING");
                        onRegisterBltReceiver.onBltIng(device);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG, "BOND_BONDED");
                        onRegisterBltReceiver.onBltEnd(device);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(TAG, "BOND_NONE");
                        onRegisterBltReceiver.onBltNone(device);
                        break;
                    default:
                        break;
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                //连接成功
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onRegisterBltReceiver.onBltConnect(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                //断开
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onRegisterBltReceiver.onBltDisConnect(device);
            }
        }
    };


    /**
     * 注册接收器
     */
    public void registerBltReceiver(Context context, OnRegisterBltReceiver onRegisterBltReceiver) {
        LogMgr.d(TAG, "registerBltReceiver");
        // Stored before registerReceiver so that an event delivered right away already has a
        // target; a second call replaces the listener and registers the same receiver object
        // again.
        this.onRegisterBltReceiver = onRegisterBltReceiver;
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(searchDevices, discoveryFilter);
    }

    /**
     * 取消注册
     */
    public void unregisterReceiver(Context context) {
        LogMgr.d(TAG, "unregisterReceiver");
        // The platform throws IllegalArgumentException when the receiver is not currently
        // registered, so this must be paired with an earlier registerBltReceiver.
        context.unregisterReceiver(searchDevices);
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter().cancelDiscovery();
        }
    }

    /**
     * 获取蓝牙的连接状态
     */
    public static boolean getBluetoothStatus(BluetoothDevice device) {
        Method isConnectedMethod = null;
        boolean isConnected = false;
        try {
            // Calls the adapter's hidden getConnectionState. Only when the adapter reports
            // STATE_CONNECTED does it ask the device's hidden isConnected. Any reflection failure
            // is printed and the result stays false.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(getInstance().getBluetoothAdapter(), (Object[]) null);

            if (state == BluetoothAdapter.STATE_CONNECTED) {

                isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                isConnectedMethod.setAccessible(true);
                isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * 与设备配对
     */
    public static boolean autoBond(Class btClass, BluetoothDevice bluetoothDevice, String pin) throws Exception {
        // Looks up a public setPin(byte[]) on the class the caller passes in and calls it on the
        // device. The PIN is turned into bytes with the platform default charset, and exceptions
        // reach the caller.
        Method autoBondMethod = btClass.getMethod("setPin", byte[].class);
        Boolean result = (Boolean) autoBondMethod.invoke(bluetoothDevice, new Object[]{pin.getBytes()});
        return result;
    }

    /**
     * 发起与设备的配对
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        // Calls the no-argument createBond found on btClass. Any reflection or invocation
        // exception is thrown on to the caller.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * 移除之前的蓝牙配对信息
     */
    public static boolean removeBond(BluetoothDevice device) {
        Method removeBondMethod = null;
        try {
            // The method is looked up on the device's runtime class, then invoked with no
            // arguments; its Boolean result is returned.
            removeBondMethod = device.getClass()
                    .getMethod("removeBond");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Boolean returnValue = null;
        try {
            returnValue = (Boolean) removeBondMethod.invoke(device);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 获取已经绑定过的蓝牙设备
     */
    public List<BluetoothDevice> getBltList() {
        // A new list on every call, empty when there is no adapter or nothing is bonded; the
        // element order is whatever the returned set yields.
        List<BluetoothDevice> data = new ArrayList<>();
        if (getBluetoothAdapter() == null) {
            return data;
        }
        Set<BluetoothDevice> set = getBluetoothAdapter().getBondedDevices();
        if (set.size() > 0) {
            data.addAll(set);
        }
        return data;
    }

    /**
     * Each call starts its own thread. The thread builds a socket on RFCOMM channel 1 through the
     * hidden createRfcommSocket(int), then blocks in connect(). The outcome is only logged and is
     * not reported to the OnRegisterBltReceiver.
     */
    private void connect(final BluetoothDevice btDev) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                java.lang.reflect.Method m;
                BluetoothSocket socket = null;//本次连接的socket
                try {
                    m = btDev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    socket = (BluetoothSocket) m.invoke(btDev, 1);
                    // The socket is stored before connect() finishes, so getBluetoothSocket() can
                    // return a socket that is not yet connected. It replaces the previous one,
                    // which is closed.
                    synchronized (BluetoothManager.this) {
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                        bluetoothSocket = socket;
                    }
                    if (socket != null) {
                        Log.d(TAG, "开始连接...");
                    }
                    // An active inquiry slows down a classic connection, so discovery is stopped
                    // before connect() blocks.
                    if (getBluetoothAdapter().isDiscovering()) {
                        getBluetoothAdapter().cancelDiscovery();
                    }
                    if (!socket.isConnected()) {
                        // A freshly created socket is not connected, so this runs on every
                        // attempt; it blocks until the link is up or throws IOException, which
                        // lands in the catch below.
                        socket.connect();
                    }
                    Log.d(TAG, "已经链接");
                } catch (Exception e) {
                    Log.e(TAG, "连接失败");
                    try {
                        // On failure this attempt's socket (if it was made) is closed, but the
                        // field may still refer to it.
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 蓝牙配对
     */
    public void createBond(BluetoothDevice device) {
        // BOND_NONE starts pairing, which happens only on API 19 and later. BOND_BONDED connects
        // straight away, and BOND_BONDING does nothing. The pairing result comes back later
        // through the receiver's bond-state branch, not to this method.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {//如果没有配对
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                device.createBond();
            }
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {//如果已经配对，发起连接
            connect(device);
        }
    }

    /**
     * 蓝牙连接
     */
    public void autoConnect(String macAddress) {
        if (getBluetoothAdapter().isDiscovering()) {//连接的时候停止搜索，提高连接速度
            getBluetoothAdapter().cancelDiscovery();
        }
        // getRemoteDevice throws IllegalArgumentException when the string is not a valid
        // colon-separated uppercase hex address.
        BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(macAddress);
        connect(device);
    }

    /**
     * 检查蓝牙设备
     */
    public void checkBleDevice(Context context) {
        if (getBluetoothAdapter() != null) {
            //如果没有开启蓝牙，请求用户授权开启蓝牙
            if (!getBluetoothAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The context may not be an Activity, and starting an activity from any other
                // context requires FLAG_ACTIVITY_NEW_TASK.
                enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBtIntent);
            }
        } else {
            Log.i(TAG, "该手机不支持蓝牙");
        }
    }

    /**
     * 开启搜索蓝牙设备
     */
    public void startSearchBltDevice(final Context context) {
        // The adapter calls run on a worker thread, and any discovery already in progress is
        // cancelled first. Found devices arrive only through the receiver's ACTION_FOUND branch,
        // so registerBltReceiver must have been called for them to reach a listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getBluetoothAdapter().isDiscovering()) {//如果正在搜索蓝牙设备则先停止搜索
                    stopSearchBltDevice();
                }
                Log.i(TAG, "本机蓝牙地址：" + getBluetoothAdapter().getAddress());
                getBluetoothAdapter().startDiscovery();
            }
        }).start();
    }

    /**
     * 停止搜索蓝牙
     */
    public boolean stopSearchBltDevice() {
        // Returns the adapter's own result, which is false when the cancel request could not be
        // made.
        return getBluetoothAdapter().cancelDiscovery();
    }

    /**
     * 连接Ble设备
     */
    public BluetoothGatt connectBleDevice(Context context, BluetoothDevice bluetoothDevice, BluetoothGattCallback callback) {
        // autoConnect is false, so the link is attempted once, right away. GATT events go to the
        // given callback, not to OnRegisterBltReceiver, and the caller owns the returned
        // BluetoothGatt.
        BluetoothGatt bluetoothGatt = bluetoothDevice.connectGatt(context, false, callback);
        return bluetoothGatt;
    }

    /**
     * Receives the events forwarded by the broadcast receiver: discovery results, bond-state
     * changes and ACL connects and disconnects.
     */
    public interface OnRegisterBltReceiver {
        void onBluetoothDevice(BluetoothDevice device);

        void onBltConnect(BluetoothDevice device);

        void onBltDisConnect(BluetoothDevice device);

        void onBltNone(BluetoothDevice device);

        void onBltIng(BluetoothDevice device);

        void onBltEnd(BluetoothDevice device);
    }
}
