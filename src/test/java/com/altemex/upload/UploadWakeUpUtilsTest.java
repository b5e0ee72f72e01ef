/*
 * Starts the SpeechCloudServer stub and runs AltemexAsrEngine in OFFLINE mode on a generated PCM
 * file, with the online wake-word check off and wake-word upload on. It then waits for a 3201
 * result holding the wake word. The stub's upload queue must then hold one entry made of the word,
 * the length of the engine's long wake-up buffer and ok.
 */
package com.altemex.upload;

import static com.altemex.sdk.asr.AsrTestSupport.pcm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.AsrTestSupport.Recorder;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.stub.SpeechCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * A wake-up hit uploads its audio, signed with the app secret, to the upload server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadWakeUpUtilsTest {

    @Test
    public void wakeUpAudioReachesTheServerSigned() throws Exception {
        SpeechCloudServer.start();
        // The server and its queue are static, so earlier uploads are dropped before this run.
        SpeechCloudServer.UPLOADS.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The wake word set here is the same one awaited in the result and expected in the upload
        // entry.
        System.setProperty("stub.asr.utterance", "你好华仔");
        // Same layout as the capture-thread test: 300 ms of silence, 800 ms of tone and 800 ms of
        // silence, 60800 bytes in all.
        String speech = pcm(app.getFilesDir(), "speech.pcm", new int[]{300, 0}, new int[]{800, 8000}, new int[]{800, 0});
        Recorder recorder = new Recorder();
        AltemexAsrEngine engine = new AltemexAsrEngine(app, SpeechCloudServer.APP_KEY, SpeechCloudServer.APP_SECRET,
                new FileAudioSource(speech, 1), false);
        engine.setListener(recorder);
        engine.setOption(AsrOption.ASR_OPTION_DEVICE_UDID, "robot-0001");
        engine.setOption(AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.OFFLINE);
        engine.setOption(AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD, false);
        engine.setOption(AsrOption.ASR_OPTION_UPLOAD_WAKE_WORD, true);
        try {
            assertTrue(engine.init());
            assertTrue(engine.startWakeUp());
            recorder.await("R3201", "你好华仔");
            // Waits up to 10 s for the upload after the result; if none comes, poll returns null
            // and the comparison below fails.
            String upload = SpeechCloudServer.UPLOADS.poll(10, TimeUnit.SECONDS);
            byte[] audio = (byte[]) engine.getOption(AsrOption.ASR_OPTION_WAKE_UP_BUFFER_LONG);
            assertEquals("你好华仔," + audio.length + ",ok", upload);
        } finally {
            // Released in finally so that the engine stops even when an assertion fails.
            engine.release();
        }
    }
}
