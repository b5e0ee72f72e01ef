/*
 * Delivers key events reported by the service behind the binder named "keyEventService" to local
 * KeyEvent.Callback objects, each on its own Handler. Callbacks sit in an ArrayMap guarded by
 * mLock, and one binder listener is registered with the service when the first callback is added
 * and removed once the map is empty. Key-state queries and recovery requests pass straight to the
 * service, and RK_KEY pairs labels with key codes so callers can query by constant.
 */
package com.synero.hardware;

import android.hardware.htfyun.IKeyEventListener;
import android.hardware.htfyun.IKeyEventService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.synero.hardware.reflect.Utils;

/**
 * Class that lets you access keyEvent services.
 * <p/>
 */
public class KeyEventController {
    private static final String TAG = "KeyEventManager";
    private static KeyEventController sInstance;
    /**
     * Maps each callback to the Handler its events are posted on; adding a callback again replaces
     * its handler.
     */
    private final ArrayMap<KeyEvent.Callback, Handler> mCallbackMap;
    private final Object mLock;
    private IKeyEventService mService;
    private KeyEventListener mKeyEventListener;
    /**
     * One DispatcherState shared by every dispatch, so key tracking such as long presses carries
     * across all callbacks.
     */
    private KeyEvent.DispatcherState mKeyDispatchState;

    private KeyEventController() {
        mService = null;
        mCallbackMap = new ArrayMap<>();
        mLock = new Object();
        mKeyDispatchState = new KeyEvent.DispatcherState();
        IBinder b = Utils.getSystemServiceReflect("keyEventService");
        if(b == null){
            throw new UnsupportedOperationException("could not retrieve keyEvent service");
        }
        mService = IKeyEventService.Stub.asInterface(b);
    }

    public static synchronized KeyEventController getInstance() {
        if (sInstance == null) {
            sInstance = new KeyEventController();
        }
        return sInstance;
    }

    /**
     * A null handler falls back to the calling thread's looper, and a thread without one must pass
     * a handler. When remote registration fails the field is reset to null so a later call
     * retries, but the callback stays in the map.
     */
    public void registerKeyEventListener(KeyEvent.Callback callback, Handler handler) {
        if (null == handler) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalArgumentException("No handler given, and current thread has no looper!");
            }
            handler = new Handler(looper);
        }
        synchronized (mLock) {
            Log.i(TAG, "addTouchEventListener");
            mCallbackMap.put(callback, handler);
        }
        if (mKeyEventListener == null) {
            mKeyEventListener = new KeyEventListener();
            try {
                mService.registerKeyEventListener(mKeyEventListener);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in registerKeyEventListener", e);
                mKeyEventListener = null;
            }
        }
    }

    public void unregisterKeyEventListener(KeyEvent.Callback l) {
        synchronized (mLock) {
            Log.i(TAG, "unregisterKeyEventListener");
            mCallbackMap.remove(l);
        }
        // The remote listener is removed only after the last callback is gone; the field is
        // cleared even if that call fails, so the next registration creates a new one.
        if (mCallbackMap.isEmpty() && mKeyEventListener != null) {
            try {
                mService.unregisterKeyEventListener(mKeyEventListener);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in unregisterKeyEventListener", e);
            }
            mKeyEventListener = null;
        }
    }

    /**
     * A RemoteException reads as false, so a false state and an unreachable service look the same
     * to the caller.
     */
    public boolean getKeyState(int keyCode) {
        try {
            return mService.getKeyState(keyCode);
        } catch (RemoteException remoteException) {
            return false;
        }
    }

    /**
     * Failures of this request and of startRecoveryDialog are dropped without a log.
     */
    public void startRecovery() {
        try {
            mService.startRecovery();
        } catch (RemoteException e) {
        }
    }

    public void startRecoveryDialog() {
        try {
            mService.startRecoveryDialog();
        } catch (RemoteException e) {
        }
    }

    /**
     * For example getKeyState(RK_KEY.left) queries key code 132.
     */
    public boolean getKeyState(RK_KEY rk_key) {
        return getKeyState(rk_key.getKeyCode());
    }

    /**
     * Linear search over the constants: 136 gives recovery, and a code with no constant, such as
     * 0, gives null.
     */
    public RK_KEY getRKKeyByKeyCode(int keyCode) {
        RK_KEY[] RK_KEY_ARRAY = RK_KEY.values();
        for (RK_KEY key : RK_KEY_ARRAY) {
            if (key.getKeyCode() == keyCode) {
                return key;
            }
        }
        return null;
    }

    private class KeyEventListener extends IKeyEventListener.Stub {
        KeyEventListener() {
        }

        /**
         * Runs on a binder thread; each callback gets its own Runnable on its handler, where
         * event.dispatch calls the matching callback method using the shared dispatcher state,
         * with the callback also passed as the tracking target.
         */
        public void onKeyEvent(KeyEvent event) {
            int count = mCallbackMap.size();
            for (int i = 0; i < count; i++) {
                Handler handler = mCallbackMap.valueAt(i);
                final KeyEvent.Callback callback = mCallbackMap.keyAt(i);
                handler.post(new Runnable() {
                    public void run() {
                        event.dispatch(callback, mKeyDispatchState, callback);
                    }
                });
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }

    public enum RK_KEY {
        top("top", 131),
        left("left", 132),
        right("right", 133),
        recovery("recovery", 136),
        power("power", 26);

        private final int key_code;
        private final String key_label;

        RK_KEY(String label, int code) {
            key_label = label;
            key_code = code;
        }

        public int getKeyCode() {
            return key_code;
        }

        public String getKeyLabel() {
            return key_label;
        }
    }

}
