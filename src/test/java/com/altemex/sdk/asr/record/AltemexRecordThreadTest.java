/*
 * Feeds a generated PCM file through AltemexRecordThread with local VAD and volume callbacks on,
 * and checks the Recorder log. A tone between two silences must give 3209 before 3210, a volume of
 * 0 and a non-zero volume, and the whole file in each of two registered buffers. A file of silence
 * only must log 3211. The run counts as finished once 3214 arrives. The VAD and volume switches
 * live in static AsrParams, so the test sets them back off at its end.
 */
package com.altemex.sdk.asr.record;

import static com.altemex.sdk.asr.AsrTestSupport.pcm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.altemex.sdk.asr.AsrTestSupport.Recorder;
import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.vad.Vad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * The capture thread on its own: fan-out to every registered buffer, local VAD and volume in
 * recognition mode, end of file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AltemexRecordThreadTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void capturesFansOutAndDetectsSpeech() throws Exception {
        Recorder recorder = new Recorder();
        AsrHandler.setResultListener(recorder);
        AsrParams.setVadEnable(true);
        AsrParams.setVadIgnoreTime(0);
        AsrParams.setCallBackVolume(true);
        // A 0.5 s front time is longer than the 300 ms of leading silence, and a 0.4 s back time
        // is shorter than the 800 ms of trailing silence.
        AsrParams.setVadFrontTime(0.5f);
        AsrParams.setVadBackTime(0.4f);
        // One channel at 32 bytes per ms: 300 + 800 + 800 = 1900 ms is 60800 bytes, which fits
        // whole in each 100000-byte buffer, so both sizes must equal the file length.
        String path = pcm(app.getFilesDir(), "speech.pcm", new int[]{300, 0}, new int[]{800, 8000}, new int[]{800, 0});
        DynamicByteBuffer first = new DynamicByteBuffer(100000, false);
        DynamicByteBuffer second = new DynamicByteBuffer(100000, false);
        AltemexRecordThread thread = new AltemexRecordThread(new FileAudioSource(path, 1), new Vad(app));
        thread.addRecordBuffer(first);
        thread.addRecordBuffer(second);
        thread.set4MicWakeUpStatus(false);
        assertTrue(thread.startRecord());
        // The log is read only after 3214, so the ordering and volume checks see the whole run.
        recorder.await("E3214");
        List<String> log = recorder.log();
        assertTrue(log.indexOf("E3209") >= 0 && log.indexOf("E3209") < log.indexOf("E3210"));
        // Volume results must hold a 0, which the silent parts give, and at least one non-zero
        // value, which the tone gives.
        assertTrue(log.contains("R3212:0") && log.stream().anyMatch(e -> e.startsWith("R3212:") && !e.equals("R3212:0")));
        assertEquals(new File(path).length(), first.getSize());
        assertEquals(new File(path).length(), second.getSize());

        // silence only: the front timeout ends the listening
        recorder.clear();
        // 1000 ms of silence with no tone at all.
        path = pcm(app.getFilesDir(), "silence.pcm", new int[]{1000, 0});
        thread = new AltemexRecordThread(new FileAudioSource(path, 1), new Vad(app));
        thread.addRecordBuffer(first);
        thread.set4MicWakeUpStatus(false);
        assertTrue(thread.startRecord());
        recorder.await("E3214");
        assertTrue(recorder.log().contains("E3211"));
        // AsrParams are static, so these switches would otherwise stay on for later tests in the
        // same process.
        AsrParams.setVadEnable(false);
        AsrParams.setCallBackVolume(false);
    }
}
