/*
 * Stand-ins for the robot's system services "hallStateService", "keyEventService" and
 * "NVRomDataService" (vendor binder services), registered with Robolectric's ShadowServiceManager
 * so that com.synero.hardware.reflect.Utils.getSystemServiceReflect finds them. Their answers come
 * from their own state: the hall sensor, the keys held down, two key/value maps.
 */
package com.synero.standin;

import android.hardware.htfyun.IHallStateChangedListener;
import android.hardware.htfyun.IHallStateService;
import android.hardware.htfyun.IKeyEventListener;
import android.hardware.htfyun.IKeyEventService;
import android.hardware.htfyun.INVRomDataService;
import android.os.RemoteException;
import android.view.KeyEvent;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The three services are single static instances, so the hall state, the keys held, the stored
 * values and the recovery count set in one test carry into later tests in the same class loader;
 * register only re-adds them and resets none of that state. change and press call the listeners
 * directly on the caller's thread.
 */
public final class DeviceServicesStandIn {
    // One of each per class loader: the controllers keep the first service they get.
    public static final Hall HALL = new Hall();
    public static final Keys KEYS = new Keys();
    public static final NVRom NV_ROM = new NVRom();

    private DeviceServicesStandIn() {
    }

    /** (Re)registers the three services; Robolectric clears registrations after each test. */
    public static void register() {
        ShadowServiceManager.addBinderService("hallStateService", IHallStateService.class, HALL);
        ShadowServiceManager.addBinderService("keyEventService", IKeyEventService.class, KEYS);
        ShadowServiceManager.addBinderService("NVRomDataService", INVRomDataService.class, NV_ROM);
    }

    public static final class Hall extends IHallStateService.Stub {
        private final List<IHallStateChangedListener> listeners = new CopyOnWriteArrayList<>();
        private volatile boolean on;

        /** The sensor changes: every registered listener hears it. */
        public void change(boolean state) throws RemoteException {
            on = state;
            for (IHallStateChangedListener l : listeners) {
                l.onHallStateChanged(state);
            }
        }

        @Override
        public void registerHallStateChangedListener(IHallStateChangedListener l) {
            listeners.add(l);
        }

        @Override
        public void unregisterHallStateChangedListener(IHallStateChangedListener l) {
            listeners.remove(l);
        }

        @Override
        public boolean isHallOn() {
            return on;
        }
    }

    public static final class Keys extends IKeyEventService.Stub {
        private final List<IKeyEventListener> listeners = new CopyOnWriteArrayList<>();
        private final Set<Integer> down = ConcurrentHashMap.newKeySet();
        public volatile int recoveryRequests;

        /** A key goes down or up: the key state follows and every registered listener hears it. */
        public void press(KeyEvent event) throws RemoteException {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                down.add(event.getKeyCode());
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                down.remove(event.getKeyCode());
            }
            for (IKeyEventListener l : listeners) {
                l.onKeyEvent(event);
            }
        }

        @Override
        public void registerKeyEventListener(IKeyEventListener l) {
            listeners.add(l);
        }

        @Override
        public void unregisterKeyEventListener(IKeyEventListener l) {
            listeners.remove(l);
        }

        @Override
        public boolean getKeyState(int keyCode) {
            return down.contains(keyCode);
        }

        @Override
        public void startRecovery() {
            recoveryRequests++;
        }

        @Override
        public void startRecoveryDialog() {
            recoveryRequests++;
        }
    }

    public static final class NVRom extends INVRomDataService.Stub {
        private final Map<String, Integer> ints = new TreeMap<>();
        private final Map<String, String> strings = new TreeMap<>();

        // "key=value" lines of the entries startIndex..startIndex+count-1 in key order
        private synchronized String list(Map<String, ?> map, int startIndex, int count) {
            StringBuilder b = new StringBuilder();
            List<String> keys = new ArrayList<>(map.keySet());
            // The range is clipped at both ends: with 3 keys, startIndex 2 and count 5 give only
            // the third entry, and a negative startIndex starts from the first entry.
            for (int i = Math.max(0, startIndex); i < Math.min(keys.size(), startIndex + count); i++) {
                b.append(keys.get(i)).append('=').append(map.get(keys.get(i))).append('\n');
            }
            return b.toString();
        }

        @Override
        public String getAllIntegerInfo(int startIndex, int count) {
            return list(ints, startIndex, count);
        }

        @Override
        public synchronized int getCountOfAllIntegerInfo() {
            return ints.size();
        }

        @Override
        public String getAllStringInfo(int startIndex, int count) {
            return list(strings, startIndex, count);
        }

        @Override
        public synchronized int getCountOfAllStringInfo() {
            return strings.size();
        }

        @Override
        public synchronized boolean removeIntegerNVRomData(String key) {
            return ints.remove(key) != null;
        }

        @Override
        public synchronized boolean removeStringNVRomData(String key) {
            return strings.remove(key) != null;
        }

        @Override
        public synchronized int getNVRomInt(String key, int defValue) {
            return ints.getOrDefault(key, defValue);
        }

        @Override
        public synchronized boolean setNVRomInt(String key, int value) {
            ints.put(key, value);
            return true;
        }

        @Override
        public synchronized boolean setNVRomString(String key, String value) {
            strings.put(key, value);
            return true;
        }

        @Override
        public synchronized String getNVRomString(String key) {
            return strings.getOrDefault(key, "");
        }
    }
}
