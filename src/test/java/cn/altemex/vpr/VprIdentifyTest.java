/*
 * Registers two voiceprints into a directory under the app's files dir and reloads that list to
 * check both were kept. It then runs an offline wake-up over the speech file with voiceprint
 * identification on, and reads the name and score from the R3201 result. The registering engine
 * and the wake-up engine each load their own VprRegisterList over the same directory, so only what
 * was written there connects them.
 */
package cn.altemex.vpr;

import static com.altemex.sdk.asr.AsrTestSupport.pcm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.AsrTestSupport.Recorder;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A voiceprint registered into VprRegisterList is named in the wake-up result (3201) when
 * voiceprint identification is on, and survives a reload of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VprIdentifyTest {

    @Test
    public void registeredSpeakerIsNamedOnWakeUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The recognition reports this text for the speech in the file, so it matches the single
        // main wake-up word set below.
        System.setProperty("stub.asr.utterance", "你好华仔");
        // the speaker says the wake word (a 440 Hz voice); another speaker has a 300 Hz voice
        String speech = pcm(app.getFilesDir(), "speech.pcm", new int[]{300, 0}, new int[]{800, 8000}, new int[]{800, 0});
        // One second of 16-bit mono at 16 kHz: 16000 samples of two bytes each, 32000 bytes in
        // all.
        byte[] other = new byte[16000 * 2];
        for (int i = 0; i < other.length / 2; i++) {
            // A 300 Hz sine of amplitude 8000 sampled at 16 kHz; at i = 0 the value is 0, and it
            // peaks near 8000 every 53 or so samples.
            int v = (int) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
            // Low byte first, then the high byte from the shift by 8: little-endian 16-bit
            // samples.
            other[2 * i] = (byte) v;
            other[2 * i + 1] = (byte) (v >> 8);
        }
        String dir = new File(app.getFilesDir(), "vpr").getPath() + File.separator;
        VprRegisterList list = new VprRegisterList(dir);
        AltemexVprEngine vpr = new AltemexVprEngine(list);
        assertTrue(vpr.registerUser("妈妈", other));
        assertTrue(vpr.registerUser("爸爸", Files.readAllBytes(new File(speech).toPath())));
        // A name that is already registered is refused, even with different audio.
        assertFalse(vpr.registerUser("爸爸", other));
        // A fresh list over the same directory counts both names, so registration reaches disk and
        // the refused third call added nothing.
        assertEquals(2, new VprRegisterList(dir).getCount());

        Recorder recorder = new Recorder();
        AltemexAsrEngine engine = new AltemexAsrEngine(app, new FileAudioSource(speech, 1), false);
        engine.setListener(recorder);
        engine.setOption(AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.OFFLINE);
        engine.setOption(AsrOption.ASR_OPTION_UPLOAD_WAKE_WORD, false);
        engine.setOption(AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD, false);
        engine.setOption(AsrOption.ASR_OPTION_MAIN_WAKE_UP_WORDS, Collections.singletonList("你好华仔"));
        engine.setOption(AsrOption.ASR_OPTION_USE_VPR_IDENTIFY, true);
        // The wake-up engine identifies against yet another list loaded from the directory, not
        // the object registered into.
        engine.setAltemexVprEngine(new AltemexVprEngine(new VprRegisterList(dir)));
        try {
            assertTrue(engine.init());
            assertTrue(engine.startWakeUp());
            String hit = recorder.await("R3201");
            // Recorder entries are the event code, a colon, then the JSON result, so everything
            // after the first colon is parsed.
            JSONObject result = new JSONObject(hit.substring(hit.indexOf(':') + 1));
            assertEquals("你好华仔", result.getString("wakeUpResult"));
            assertEquals("爸爸", result.getString("vprName"));
            // The whole entry is the failure message, so a low score prints the full result.
            assertTrue(hit, result.getDouble("vprScore") >= 80);
        } finally {
            // Turned off again before release so identification is not left on after this test.
            engine.setOption(AsrOption.ASR_OPTION_USE_VPR_IDENTIFY, false);
            engine.release();
        }
    }
}
