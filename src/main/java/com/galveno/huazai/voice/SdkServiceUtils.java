/*
 * Static wrappers that forward each call to the ISdkService held by the application object. The
 * service is fetched anew on every call, not cached, so each call reaches whatever service the
 * application currently holds. Every wrapper logs its arguments, only logs an error and returns
 * when no service is present, and swallows any exception from the forwarded call after printing
 * its trace. Callers therefore get no failure signal from the void methods. The single
 * value-returning method, getAudioRecorderCount, substitutes 1 when the service is missing or
 * throws.
 */
package com.galveno.huazai.voice;

import android.util.Log;

import com.galveno.huazai.app.HuaZaiApplication;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.ISdkService;

public class SdkServiceUtils {
    private static final String TAG = "SdkServiceUtils";

    /**
     * Passes the key and string value through unchanged; with no service the option is not set and
     * the caller is not told.
     */
    public static void setAsrOption(int key, String value) {
        Log.d(TAG, "setAsrOption: key=" + key + ", value=" + value);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.setAsrOption(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of setAsrOption taking a boxed Boolean, which is logged and forwarded as given.
     */
    public static void setAsrOption2(int key, Boolean value) {
        Log.d(TAG, "setAsrOption2: key=" + key + ", value=" + value);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.setAsrOption2(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showEmotion is passed straight to the service.
     */
    public static void enterAsr(final boolean showEmotion) {
        // Logged before the service lookup, so the log shows the request even when the service is
        // absent and nothing else happens.
        Log.d(TAG, "enterAsr: showEmotion=" + showEmotion);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.enterAsr(showEmotion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call repeats the same lookup, so a request made before the service is available is
     * dropped, not queued.
     */
    public static void cancelEngine() {
        Log.d(TAG, "cancelEngine");
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.cancelEngine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A thrown exception only prints a trace; the caller continues as if the call had succeeded.
     */
    public static void enterWakeUp() {
        Log.d(TAG, "enterWakeUp");
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.enterWakeUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitMultiRoundDialogue() {
        Log.d(TAG, "exitMultiRoundDialogue");
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.exitMultiRoundDialogue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The full text is written to the debug log before it is forwarded.
     */
    public static void playTts(final String tts) {
        Log.d(TAG, "playTts: tts=" + tts);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.playTts(tts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the integer led and the on flag go to the service unchanged.
     */
    public static void setLedState(int led, boolean on) {
        Log.d(TAG, "setLedState: state" + led + ", on=" + on);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.setLedState(led, on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelTts() {
        Log.d(TAG, "cancelTts");
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.cancelTts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the service is missing, when the call throws, or when the service itself
     * reports 1, and a caller cannot tell these cases apart.
     */
    public static int getAudioRecorderCount() {
        Log.d(TAG, "getAudioRecorderCount");
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return 1;
            }
            return service.getAudioRecorderCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, since both other paths return earlier.
        return 1;
    }

    /**
     * The model id is forwarded as is, with no range check here.
     */
    public static void switchTts(final int ttsModelId) {
        Log.d(TAG, "switchTts: ttsModelId=" + ttsModelId);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.switchTts(ttsModelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback object and the interrupt string go to the service together; the callback
     * appears in the log through its toString.
     */
    public static void interruptOthers(ISdkCallBack cb, String interrupt) {
        Log.d(TAG, "interruptOthers: cb=" + cb + ", interrupt" + interrupt);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.interruptOthers(cb, interrupt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the enable flag; with no service, no call is made and the caller is not told.
     */
    public static void changeWakeUpStatus(final boolean enable) {
        Log.d(TAG, "changeWakeUpStatus: status=" + enable);
        try {
            ISdkService service = HuaZaiApplication.getApplication().getSdkService();
            if (service == null) {
                Log.e(TAG, "ISdkService is null");
                return;
            }
            service.changeWakeUpStatus(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
