package com.altemex.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that the app registers with the voice service (one per handler, in priority order).
 * Written in the shape aidl generates; the service runs in the app's process, so the binder is
 * always local and asInterface returns the Stub itself.
 */
public interface ISdkCallBack extends IInterface {

    abstract class Stub extends Binder implements ISdkCallBack {
        private static final String DESCRIPTOR = "com.altemex.sdk.service.ISdkCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISdkCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISdkCallBack) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException;

    void broadState(int state) throws RemoteException;

    /** engineType = EngineState ordinal, result = "true"/"false": show the listening face. */
    void engineStateChange(int engineType, String result) throws RemoteException;

    /** 0 = this callback takes the NLU result, 1 = pass it to the next one. */
    int acceptNlu(String engine, String service, String semantic) throws RemoteException;

    void dealNlu(String engine, String service, String semantic) throws RemoteException;

    void dealCmdWakeUpResult(String result, float score) throws RemoteException;

    /** true = this callback claims the command word. */
    boolean preDealCmdWakeUpResult(String result, float score) throws RemoteException;

    /** true = interrupt the other callbacks before dealCmdWakeUpResult. */
    boolean needInterruptWithCmdWakeUp() throws RemoteException;

    /** -1 = not mine; 0/1 = done; 5 = listen again; 8 = consumed. */
    int dealEvent(int event, String result) throws RemoteException;

    boolean isAlive() throws RemoteException;

    void doResume() throws RemoteException;

    void dealInterrupt(String engine, String service, String semantic) throws RemoteException;
}
