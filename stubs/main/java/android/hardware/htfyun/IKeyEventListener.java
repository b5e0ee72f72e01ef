/*
 * Stand-in for the device's binder interface IKeyEventListener (a hardware key listener),
 * hand-written in the AIDL shape with only the members the library calls. The library
 * subclasses Stub and hands the object to the service.
 */
package android.hardware.htfyun;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IKeyEventListener extends IInterface {
    void onKeyEvent(KeyEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IKeyEventListener {
        public static final String DESCRIPTOR = "android.hardware.htfyun.IKeyEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
