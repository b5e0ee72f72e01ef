/*
 * Drives the chat flow through the running app. The SdkServiceUtils calls switch the engine state,
 * MicrophoneStandIn feeds utterances, and Screens.await polls the engine-state counts that
 * VoiceRun reads from the ChatHandler log. Each new entry into Asr after an answer marks the next
 * dialogue turn, and the window's expression shows which face is up.
 */
package com.galveno.huazai.handler;

import static com.galveno.huazai.Screens.await;
import static com.galveno.huazai.VoiceRun.entered;
import static com.galveno.huazai.VoiceRun.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.service.MicrophoneStandIn;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.stub.SpeechCloudServer;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.synero.serialport.ServoSingleton;
import com.synero.serialport.uartservo.IServoControl;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The chat jobs as the running app does them: the answer, the next dialogue turn, the faces of
 * the engine states, the wake-up reaction.
 */
@RunWith(HostRunner.class)
public class ChatHandlerTest {
    /**
     * The window reports this template itself as its expression while listening, with %d
     * unformatted, so it is compared as it stands.
     */
    private static final String LISTEN = "listen/listen_blink_%d.png";

    @Test
    public void questionIsAnsweredAsHuazaiAndTheDialogueGoesOnUntilNobodySpeaks() throws Exception {
        SdkServiceUtils.enterAsr(true);
        MicrophoneStandIn.say("你是聪聪机器人吗");
        // The first Asr entry is the one enterAsr caused, so a count of 2 means the answer is done
        // and the robot listens again.
        await("the next turn", () -> entered(EngineState.Asr) == 2);
        await("the listening face", () -> LISTEN.equals(WindowAnimationUtils.getExpression()));
        MicrophoneStandIn.say("你好");
        await("the turn after", () -> entered(EngineState.Asr) == 3);
        // The question is spoken back with the robot's own name in place of the one asked about,
        // and the second utterance comes back unchanged.
        assertEquals(Arrays.asList("你是华仔机器人吗", "你好"), spoken());
        // nobody speaks: the robot waits for its name, with the standby face
        await("wake-up", () -> entered(EngineState.WakeUp) == 1);
        // A null expression is the standby face, while the window itself stays shown.
        await("the standby face", () -> WindowAnimationUtils.getExpression() == null);
        assertTrue(WindowAnimationUtils.isShow());
    }

    @Test
    public void audioAnswersAndTranslationsPlayAndTheDialogueGoesOn() throws Exception {
        SdkServiceUtils.enterAsr(true);
        MicrophoneStandIn.say("唱一首小星星");
        // Both answers are audio, so the dialogue moves on without any text reaching the synthesis
        // engine.
        await("the turn after the song", () -> entered(EngineState.Asr) == 2);
        MicrophoneStandIn.say("苹果用英语怎么说");
        await("the turn after the translation", () -> entered(EngineState.Asr) == 3);
        // both played to their end; nothing was spoken (a failure says tts_chat_error)
        assertEquals(Collections.emptyList(), spoken());
    }

    @Test
    public void nameTurnsTheHeadToTheSpeakerAndShowsTheListeningFace() throws Exception {
        SharedPreferencesHelper.getInstance().saveBooleanValue("normal_gesture", true);
        IServoControl head = ServoSingleton.INSTANCE.getServoControl();
        int front = head.getCurrentPosition();
        SdkServiceUtils.enterWakeUp();
        await("wake-up", () -> entered(EngineState.WakeUp) == 1);
        // Cleared only after wake-up is entered, so the upload polled below comes from the name
        // said next.
        SpeechCloudServer.UPLOADS.clear();
        MicrophoneStandIn.say("你好华仔", 90);
        await("listening", () -> entered(EngineState.Asr) == 1);
        await("the head turned", () -> {
            head.getPosition();
            return head.getCurrentPosition() != front;
        });
        // The name is said with 90, and the head ends exactly 90 below the position it had at the
        // start.
        assertEquals(front - 90, head.getCurrentPosition());
        await("the listening face", () -> LISTEN.equals(WindowAnimationUtils.getExpression()));
        // the wake-up word goes to the speech cloud under the robot's account
        assertTrue(SpeechCloudServer.UPLOADS.poll(10, TimeUnit.SECONDS).matches("你好华仔,\\d+,ok"));
    }
}
