package com.synero.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.htfyun.INVRomDataService;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.synero.hardware.reflect.Utils;
import com.synero.standin.DeviceServicesStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Hall sensor, keys and NV ROM through the device's services, found by name through ServiceManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServicesTest {
    @Before
    public void setUp() {
        DeviceServicesStandIn.register();
    }

    @Test
    public void aHallChangeReachesTheRegisteredListener() throws Exception {
        List<Boolean> heard = new ArrayList<>();
        // heard::add fits the listener's single method; each delivered change appends its state.
        HallStateController.OnHallStateChangedListener listener = heard::add;
        HallStateController.getInstance().registerHallStateChangedListener(listener);

        DeviceServicesStandIn.HALL.change(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering between the two changes is what the checks rely on: only true may be
        // recorded, while the controller's own state still follows the later false.
        HallStateController.getInstance().unregisterHallStateChangedListener(listener);
        DeviceServicesStandIn.HALL.change(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), heard);
        assertFalse(HallStateController.getInstance().isHallOn());
    }

    @Test
    public void aKeyEventReachesTheRegisteredCallback() throws Exception {
        List<Integer> down = new ArrayList<>();
        KeyEvent.Callback callback = new KeyEvent.Callback() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returns the result of add, which is true, to report the key as handled.
                return down.add(keyCode);
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
                return false;
            }
        };
        KeyEventController keys = KeyEventController.getInstance();
        // Callbacks are posted to a Handler on the main looper, which is why the looper is idled
        // after the key press.
        keys.registerKeyEventListener(callback, new Handler(Looper.getMainLooper()));

        DeviceServicesStandIn.KEYS.press(new KeyEvent(KeyEvent.ACTION_DOWN, 131));
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering comes after the idle, so the queued callback has already run.
        keys.unregisterKeyEventListener(callback);

        assertEquals(List.of(131), down);
        // The key code is mapped to its RK_KEY to read its stored state, which the press leaves
        // true; power, not pressed, stays false.
        assertTrue(keys.getKeyState(keys.getRKKeyByKeyCode(131)));
        assertFalse(keys.getKeyState(KeyEventController.RK_KEY.power));
    }

    @Test
    public void nvRomValuesAreStoredAndReadBack() {
        NVRomController nvRom = NVRomController.getInstance();
        assertTrue(nvRom.setNVRomInt("volume", 7));
        assertTrue(nvRom.setNVRomString("serial", "HZ-0001"));

        assertEquals(7, nvRom.getNVRomInt("volume", 0));
        // A key never stored yields the default passed in, here -1.
        assertEquals(-1, nvRom.getNVRomInt("brightness", -1));
        assertEquals("HZ-0001", nvRom.getNVRomString("serial"));
        // Asked for from index 0 with the current integer count, the dump lists each entry as
        // name=value on its own line.
        assertEquals("volume=7\n", nvRom.getAllIntegerInfoFromNVRomData(0, nvRom.getCountOfAllIntegerInfo()));
        assertTrue(nvRom.removeStringFromNVRomData("serial"));
        // After the only string is removed, the string count is back to zero.
        assertEquals(0, nvRom.getCountOfAllStringInfo());
    }

    @Test
    public void systemServicesAreLookedUpByName() {
        assertSame(DeviceServicesStandIn.NV_ROM,
                Utils.getSystemServiceReflect("NVRomDataService").queryLocalInterface(INVRomDataService.Stub.DESCRIPTOR));
        // A name with no registered service yields null rather than an exception.
        assertNull(Utils.getSystemServiceReflect("noSuchService"));
    }
}
