/*
 * Stand-in for the device's binder interface IHallStateService (the hall sensor service),
 * hand-written in the AIDL shape with only the members the library calls. Stub.asInterface
 * returns the local object attached under DESCRIPTOR; no Parcel proxy (the vendor's
 * transaction codes are unknown).
 */
package android.hardware.htfyun;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHallStateService extends IInterface {
    void registerHallStateChangedListener(IHallStateChangedListener listener) throws RemoteException;

    void unregisterHallStateChangedListener(IHallStateChangedListener listener) throws RemoteException;

    boolean isHallOn() throws RemoteException;

    abstract class Stub extends Binder implements IHallStateService {
        public static final String DESCRIPTOR = "android.hardware.htfyun.IHallStateService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHallStateService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHallStateService ? (IHallStateService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
