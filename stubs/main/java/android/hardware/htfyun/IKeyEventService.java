/*
 * Stand-in for the device's binder interface IKeyEventService (the hardware key service),
 * hand-written in the AIDL shape with only the members the library calls. Stub.asInterface
 * returns the local object attached under DESCRIPTOR; no Parcel proxy (the vendor's
 * transaction codes are unknown).
 */
package android.hardware.htfyun;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyEventService extends IInterface {
    void registerKeyEventListener(IKeyEventListener listener) throws RemoteException;

    void unregisterKeyEventListener(IKeyEventListener listener) throws RemoteException;

    boolean getKeyState(int keyCode) throws RemoteException;

    void startRecovery() throws RemoteException;

    void startRecoveryDialog() throws RemoteException;

    abstract class Stub extends Binder implements IKeyEventService {
        public static final String DESCRIPTOR = "android.hardware.htfyun.IKeyEventService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKeyEventService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKeyEventService ? (IKeyEventService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
