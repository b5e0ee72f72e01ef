package com.galveno.huazai.utils;

import static com.galveno.huazai.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.voice.SdkServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bluetooth devices coming and going, and the Bluetooth mode that listening ends.
 */
@RunWith(HostRunner.class)
public class BluetoothManagerTest {

    @Test
    public void connectionsAreReportedAndListeningEndsTheBluetoothMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothManager.getInstance().getBluetoothAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        List<String> seen = new ArrayList<>();
        BluetoothManager.getInstance().registerBltReceiver(app, new BluetoothManager.OnRegisterBltReceiver() {
            public void onBluetoothDevice(BluetoothDevice device) {
            }

            public void onBltConnect(BluetoothDevice device) {
                seen.add("connect " + device.getAddress());
            }

            public void onBltDisConnect(BluetoothDevice device) {
                seen.add("disconnect " + device.getAddress());
            }

            public void onBltNone(BluetoothDevice device) {
            }

            public void onBltIng(BluetoothDevice device) {
            }

            public void onBltEnd(BluetoothDevice device) {
            }
        });
        BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:55");
        for (String action : new String[]{BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED}) {
            app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        }
        await("both reports", () -> seen.size() == 2);
        assertEquals(Arrays.asList("connect 00:11:22:33:44:55", "disconnect 00:11:22:33:44:55"), seen);
        BluetoothModeUtils.getInstance().showBluetoothMode(app, speaker);
        assertTrue(BluetoothModeUtils.getInstance().isBluetoothMode());
        SdkServiceUtils.enterAsr(true);
        await("Bluetooth off", () -> !adapter.isEnabled());
        assertFalse(BluetoothModeUtils.getInstance().isBluetoothMode());
    }
}
