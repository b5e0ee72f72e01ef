/*
 * Stand-in for the device's binder interface IHallStateChangedListener (a hall state listener),
 * hand-written in the AIDL shape with only the members the library calls. The library
 * subclasses Stub and hands the object to the service.
 */
package android.hardware.htfyun;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHallStateChangedListener extends IInterface {
    void onHallStateChanged(boolean state) throws RemoteException;

    abstract class Stub extends Binder implements IHallStateChangedListener {
        public static final String DESCRIPTOR = "android.hardware.htfyun.IHallStateChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
