package com.altemex.sdk.service.utils.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.altemex.sdk.service.utils.ContextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The states the status bar shows that stop the robot's own reactions: a Bluetooth device
 * connected (kept from the system's ACL broadcasts; declared in the manifest) and a video call
 * in progress (the audio mode of a call).
 */
public class StatusBarReceiver extends BroadcastReceiver {
    /* 已连接的蓝牙设备地址 */
    private static final Set<String> connectedDevices = new HashSet<>();

    public static boolean isBtDeviceConnected() {
        return !connectedDevices.isEmpty();
    }

    public static boolean isInVideoCall() {
        AudioManager audioManager = (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device == null ? "" : device.getAddress();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            connectedDevices.add(address);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            connectedDevices.remove(address);
        }
    }
}
