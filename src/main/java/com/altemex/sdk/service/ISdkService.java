package com.altemex.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The voice service's interface (see SdkService). Written in the shape aidl generates; the
 * service runs in the app's process, so asInterface returns the local Stub.
 */
public interface ISdkService extends IInterface {

    abstract class Stub extends Binder implements ISdkService {
        private static final String DESCRIPTOR = "com.altemex.sdk.service.ISdkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISdkService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** key = AsrOption ordinal. */
    void setAsrOption(int key, String value) throws RemoteException;

    /** key = AsrOption ordinal. */
    void setAsrOption2(int key, boolean value) throws RemoteException;

    void enterAsr(boolean showEmotion) throws RemoteException;

    void cancelEngine() throws RemoteException;

    void enterWakeUp() throws RemoteException;

    void exitMultiRoundDialogue() throws RemoteException;

    void playTts(String text) throws RemoteException;

    void setLedState(int led, boolean on) throws RemoteException;

    void cancelTts() throws RemoteException;

    /** Recorders in use besides the service's own; <= 0 = the microphone is free. */
    int getAudioRecorderCount() throws RemoteException;

    void switchTts(int ttsModelId) throws RemoteException;

    /** Calls dealInterrupt on every registered callback except cb. */
    void interruptOthers(ISdkCallBack cb, String interrupt) throws RemoteException;

    void changeWakeUpStatus(boolean enable) throws RemoteException;

    /** Callbacks are asked in the order they were registered. */
    void registerCallBack(ISdkCallBack cb) throws RemoteException;
}
