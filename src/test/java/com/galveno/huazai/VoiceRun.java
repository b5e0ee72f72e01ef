package com.galveno.huazai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.service.MicrophoneStandIn;
import com.galveno.huazai.voice.SdkServiceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the voice-job tests drive the running app (HostRunner) and read what it did; they wait
 * with Screens.await.
 */
public final class VoiceRun {

    private VoiceRun() {
    }

    /**
     * The messages that tag logged, from those starting with prefix, without it.
     */
    public static List<String> logged(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /**
     * How many broadcasts of action the app has sent.
     */
    public static long sent(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).count();
    }

    /**
     * The texts the synthesis engine was given to speak, in order.
     */
    public static List<String> spoken() {
        return logged("AltemexTtsEngine", "playTts:");
    }

    /**
     * How often the app's chat handler was told of the engine state (the face follows it).
     */
    public static int entered(EngineState state) {
        return Collections.frequency(logged("ChatHandler", "engineStateChange:"), String.valueOf(state.ordinal()));
    }

    /**
     * The robot listens (as after its name) and the child says utterance; returns when the robot
     * is done with it and waits for its name again.
     */
    public static void ask(String utterance) throws InterruptedException {
        int asr = entered(EngineState.Asr);
        int wakeUp = entered(EngineState.WakeUp);
        SdkServiceUtils.enterAsr(true);
        Screens.await("listening", () -> entered(EngineState.Asr) > asr);
        MicrophoneStandIn.say(utterance);
        Screens.await("the end of " + utterance, () -> entered(EngineState.WakeUp) > wakeUp);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
