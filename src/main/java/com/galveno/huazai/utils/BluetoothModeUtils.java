/*
 * Shows a full-screen system overlay while a Bluetooth mode is active, and removes it again. One
 * shared instance holds the window manager, the overlay view and the mode flag. showBluetoothMode
 * inflates the layout once, showing the device name and a disconnect control. closeBluetoothMode
 * removes the overlay and clears the flag, and disconnectBluetooth, triggered by that control,
 * does the same and then switches off the whole Bluetooth adapter through BluetoothManager.
 */
package com.galveno.huazai.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galveno.huazai.R;

public class BluetoothModeUtils {
    private WindowManager windowManager;
    private View bluetoothModeView;
    /**
     * Shared instance returned by getInstance; all overlay state lives in its fields.
     */
    private static BluetoothModeUtils bluetoothModeUtils = new BluetoothModeUtils();
    private boolean isBluetoothMode = false;//蓝牙模式开启

    public static BluetoothModeUtils getInstance() {
        return bluetoothModeUtils;
    }

    /**
     * 检查蓝牙模式是否打开
     */
    public boolean isBluetoothMode() {
        return isBluetoothMode;
    }

    /**
     * 显示蓝牙模式
     */
    public void showBluetoothMode(Context context, BluetoothDevice device) {
        if (context == null) {
            return;
        }
        if (windowManager == null) {
            // Taken from the first non-null context and reused for every later add and remove.
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // While an overlay is shown, further calls do nothing, so a new device's name does not
        // replace the one already displayed.
        if (bluetoothModeView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_bluetooth_mode, null);

            TextView deviceName = view.findViewById(R.id.tvDeviceName);
            // With a null device the text view keeps whatever the layout defines.
            if (device != null) {
                deviceName.setText(device.getName());
            }

            TextView disconnect = view.findViewById(R.id.tvDisconnectDevice);
            disconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disconnectBluetooth();
                }
            });

            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ALERT needs the overlay permission. Without it addView throws,
            // isBluetoothMode stays false and no view is kept, so the next call tries again.
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            //不获取焦点，也不与输入法交互
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            //半透明格式
            wmParams.format = PixelFormat.TRANSLUCENT;
            //弹窗的宽度
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            //弹窗的高度
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.gravity = Gravity.CENTER;
            windowManager.addView(view, wmParams);
            // The view and the flag are kept only after addView has succeeded.
            bluetoothModeView = view;
            isBluetoothMode = true;
        }
    }

    /**
     * 关闭蓝牙模式
     */
    public void closeBluetoothMode() {
        // Cleared even when no overlay exists. removeViewImmediate takes the view down
        // synchronously, and the null reset lets the next showBluetoothMode build a new one.
        isBluetoothMode = false;
        if (windowManager != null && bluetoothModeView != null) {
            windowManager.removeViewImmediate(bluetoothModeView);
            bluetoothModeView = null;
        }
    }

    /**
     * 断开蓝牙
     */
    public void disconnectBluetooth(){
        closeBluetoothMode();
        // disable switches off the whole adapter, which drops every Bluetooth connection, not only
        // the one shown in the overlay.
        BluetoothManager.getInstance().getBluetoothAdapter().disable();
    }
}
