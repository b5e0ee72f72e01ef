/*
 * Exercises the Bluetooth mode overlay against Robolectric's shadow adapter and window manager.
 * connect() switches the adapter on and sends an ACL-connected broadcast carrying the test phone.
 * It then returns the newest window, which must show the phone's name. Each way of ending the mode
 * is checked by whether that view is still among the window manager's views. The first test also
 * makes addView fail through a proxied WindowManager. The second swaps the default
 * uncaught-exception handler to collect crashes from other threads during a failed autoConnect.
 */
package com.galveno.huazai.utils;

import static com.galveno.huazai.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galveno.huazai.R;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.voice.SdkServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone connecting to the robot over Bluetooth: the app's Bluetooth mode names it until it goes,
 * 断开连接 is pressed or the robot listens.
 */
@RunWith(HostRunner.class)
public class BluetoothManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The adapter is the one the app's BluetoothManager holds, so shadow changes made to it here
     * are what the app sees.
     */
    private final BluetoothAdapter adapter = BluetoothManager.getInstance().getBluetoothAdapter();
    /**
     * getRemoteDevice builds a device object for the address; its name is set in each test through
     * its shadow.
     */
    private final BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");

    /**
     * Returns the views the shadow window manager currently holds; overlays the app adds or
     * removes show up here, which is how presence of the mode view is checked.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Bluetooth on, the system's ACL broadcast of the phone, and the Bluetooth mode it shows. */
    private View connect() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
        // The last added window is taken as the mode view, so nothing else may add a window
        // between the broadcast and this line.
        View mode = windows().get(windows().size() - 1);
        assertEquals("小明的手机", ((TextView) mode.findViewById(R.id.tvDeviceName)).getText().toString());
        return mode;
    }

    private void broadcast(String action) {
        // The same phone rides along as EXTRA_DEVICE on every broadcast, and the looper is idled
        // so the receivers have run when this returns.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConnectedPhoneShowsTheBluetoothModeUntilItGoesOrIsDisconnected() throws Exception {
        shadowOf(phone).setName("小明的手机");
        // the system refuses the overlay until it may draw over other apps; then the next connection shows it
        boolean[] refused = {true};
        WindowManager system = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // A dynamic proxy forwards every WindowManager call to the real one, except addView while
        // the flag is set, which throws BadTokenException instead.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                (proxy, method, args) -> {
                    if (refused[0] && method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type 2003");
                    }
                    return method.invoke(system, args);
                });
        // The wrapper hands out the refusing proxy only for WINDOW_SERVICE; every other service
        // comes from the real application.
        Context noOverlay = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        };
        // showBluetoothMode is called directly with the wrapped context; assertThrows passes only
        // if the exception reaches the caller.
        assertThrows(WindowManager.BadTokenException.class, () -> BluetoothModeUtils.getInstance().showBluetoothMode(noOverlay, phone));
        // The mode is closed after the failed show and before the flag is cleared, so the next
        // connect() follows an explicit close.
        BluetoothModeUtils.getInstance().closeBluetoothMode();
        refused[0] = false;
        View mode = connect();
        // A disconnect broadcast for the same phone must remove the view the connection added.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertFalse(windows().contains(mode));
        mode = connect();
        mode.findViewById(R.id.tvDisconnectDevice).performClick();
        // One assertion covers both effects of the disconnect button: the view is gone and the
        // adapter is disabled.
        assertFalse(windows().contains(mode) || adapter.isEnabled());
        mode = connect();
        // Entering speech recognition is the third way out; the adapter turns off later, so await
        // precedes the window and mode-flag checks.
        SdkServiceUtils.enterAsr(true);
        await("Bluetooth off", () -> !adapter.isEnabled());
        assertFalse(windows().contains(mode) || BluetoothModeUtils.getInstance().isBluetoothMode());
    }

    @Test
    public void connectingWithBluetoothOffFailsWithoutACrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions left uncaught on any thread are collected here; the previous handler is
        // restored in finally even if the wait fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(adapter).setEnabled(false);
            BluetoothManager.getInstance().autoConnect(phone.getAddress());
            // Waits for a log entry under tag BluetoothManager whose message is 连接失败; the 300 ms
            // sleep then leaves time for any exception thrown after it.
            await("the failed connection", () -> ShadowLog.getLogsForTag("BluetoothManager").stream().anyMatch(l -> "连接失败".equals(l.msg)));
            Thread.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        // Comparing the list's text with "[]" puts any collected crashes into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
