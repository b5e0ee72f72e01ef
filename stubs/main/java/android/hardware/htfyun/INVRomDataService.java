/*
 * Stand-in for the device's binder interface INVRomDataService (the NV ROM key/value store),
 * hand-written in the AIDL shape with only the members the library calls. Stub.asInterface
 * returns the local object attached under DESCRIPTOR; no Parcel proxy (the vendor's
 * transaction codes are unknown).
 */
package android.hardware.htfyun;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INVRomDataService extends IInterface {
    String getAllIntegerInfo(int startIndex, int count) throws RemoteException;

    int getCountOfAllIntegerInfo() throws RemoteException;

    String getAllStringInfo(int startIndex, int count) throws RemoteException;

    int getCountOfAllStringInfo() throws RemoteException;

    boolean removeIntegerNVRomData(String key) throws RemoteException;

    boolean removeStringNVRomData(String key) throws RemoteException;

    int getNVRomInt(String key, int defValue) throws RemoteException;

    boolean setNVRomInt(String key, int value) throws RemoteException;

    boolean setNVRomString(String key, String value) throws RemoteException;

    String getNVRomString(String key) throws RemoteException;

    abstract class Stub extends Binder implements INVRomDataService {
        public static final String DESCRIPTOR = "android.hardware.htfyun.INVRomDataService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INVRomDataService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof INVRomDataService ? (INVRomDataService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
