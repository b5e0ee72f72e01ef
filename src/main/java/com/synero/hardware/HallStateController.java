/*
 * Gives process-wide access to a hall-state service reached through the binder named
 * "hallStateService". isHallOn queries it directly, while state changes fan out to local
 * listeners, each paired in a concurrent map with the Handler that runs it. One binder callback is
 * registered with the service when the first listener arrives and unregistered once the map
 * empties.
 */
package com.synero.hardware;

import android.hardware.htfyun.IHallStateChangedListener;
import android.hardware.htfyun.IHallStateService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.synero.hardware.reflect.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HallStateController {
    private static final String TAG = "HallStateController";
    /**
     * Set lazily by getInstance; the constructor throws when no binder is found, so a failed
     * attempt leaves this null and the next call retries.
     */
    private static HallStateController sInstance;
    /**
     * Registering a listener that is already present replaces its handler, so each listener is
     * called once per change.
     */
    private final Map<OnHallStateChangedListener, Handler> mListenerMap;
    private IHallStateService mService;
    /**
     * The single callback object registered with the service; null means nothing is registered
     * remotely.
     */
    private HallStateChangedListener mHallStateChangedListener;

    private HallStateController() {
        mService = null;
        mListenerMap = new ConcurrentHashMap<>();
        IBinder b = Utils.getSystemServiceReflect("hallStateService");
        if(b == null){
            throw new UnsupportedOperationException("could not retrieve keyEvent service");
        }
        mService = IHallStateService.Stub.asInterface(b);
    }

    public static synchronized HallStateController getInstance() {
        if (sInstance == null) {
            sInstance = new HallStateController();
        }
        return sInstance;
    }

    public void registerHallStateChangedListener(OnHallStateChangedListener l) {
        registerHallStateChangedListener(l, null);
    }

    /**
     * Without a handler, callbacks go to the calling thread's looper, so a thread without one must
     * pass a handler. If the remote registration fails the field returns to null, letting a later
     * registration retry, while the listener stays in the map.
     */
    public void registerHallStateChangedListener(OnHallStateChangedListener l, Handler handler) {
        if (null == handler) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalArgumentException("No handler given, and current thread has no looper!");
            }
            handler = new Handler(looper);
        }
        Log.i(TAG, "registerHallStateChangedListener");
        mListenerMap.put(l, handler);
        if (mHallStateChangedListener == null) {
            mHallStateChangedListener = new HallStateChangedListener();
            try {
                mService.registerHallStateChangedListener(mHallStateChangedListener);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in registerHallStateChangedListener", e);
                mHallStateChangedListener = null;
            }
        }
    }

    public void unregisterHallStateChangedListener(OnHallStateChangedListener l) {
        Log.i(TAG, "unregisterHallStateChangedListener listener = " + l);
        mListenerMap.remove(l);
        Log.e(TAG, "mListenerMap count = " + mListenerMap.size());
        // The remote callback is dropped only when the last local listener leaves; finally clears
        // the field even on failure, so the next registration creates a fresh one.
        if (mListenerMap.isEmpty() && mHallStateChangedListener != null) {
            try {
                mService.unregisterHallStateChangedListener(mHallStateChangedListener);

            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in unregisterKeyEventListener", e);
            } finally {
                mHallStateChangedListener = null;
            }
        }
    }

    /**
     * A RemoteException is printed and reported as false, the same as a hall that is off.
     */
    public boolean isHallOn() {
        try {
            return mService.isHallOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from the binder callback; each listener gets the state through a post on its own
     * handler, so it runs on the thread it chose.
     */
    private void actionOnHallStateChanged(boolean state) {
        for (final Map.Entry<OnHallStateChangedListener, Handler> entry : mListenerMap.entrySet()) {
            Handler handler = entry.getValue();
            final OnHallStateChangedListener l = entry.getKey();
            if (handler != null && l != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onHallStateChangedListener(state);
                    }
                });
            }
        }
    }

    /**
     * The stub the service calls back on; every change it receives goes to
     * actionOnHallStateChanged.
     */
    private class HallStateChangedListener extends IHallStateChangedListener.Stub {
        HallStateChangedListener() {
        }

        public void onHallStateChanged(boolean state) throws RemoteException {
            actionOnHallStateChanged(state);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    public interface OnHallStateChangedListener {
        void onHallStateChangedListener(boolean state);
    }
}
