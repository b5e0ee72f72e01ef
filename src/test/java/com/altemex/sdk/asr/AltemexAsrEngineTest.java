/*
 * Drives AltemexAsrEngine through wake-up, online and offline recognition, one-shot recognition,
 * stop, cancel and release. The audio comes from PCM files written by pcm, and a Recorder is the
 * listener. Options are kept in AsrOptionDo, which setUp resets before each test, and a system
 * property sets the utterance the recognition returns. Recorder logs each callback as a code, with
 * results as the code, a colon and JSON; the tests wait on codes and compare their positions in
 * the log.
 */
package com.altemex.sdk.asr;

import static com.altemex.sdk.asr.AsrOption.*;
import static com.altemex.sdk.asr.AsrTestSupport.pcm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.gardario.asrfix.JniAsrFix;

import com.altemex.nlu.NluUtils;
import com.altemex.sdk.asr.AsrTestSupport.Recorder;
import com.altemex.sdk.asr.audiosource.AecAudioSource;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.audiosource.JniAudioSource;
import com.altemex.sdk.asr.offline.AltemexOfflineEngine;
import com.altemex.sdk.asr.offline.OfflineAsrThread;
import com.altemex.sdk.asr.offline.WakeUpCheckServer;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;
import com.altemex.sdk.utils.PcmUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The recognition jobs of AltemexAsrEngine, fed from PCM files in real time: 300 ms of silence,
 * 800 ms of speech (a tone), 800 ms of silence, unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AltemexAsrEngineTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    /**
     * Assigned by each test and released in tearDown, also after a failed assertion.
     */
    private AltemexAsrEngine engine;

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any engine is made.
        WakeUpCheckServer.start();
    }

    @Before
    public void setUp() {
        // Set through AsrOptionDo rather than an engine, because tests change these values and
        // they would otherwise carry over into the next test.
        AsrOptionDo.setOption(ASR_OPTION_INIT_MODE, AltemexAsrInitMode.MIX);
        AsrOptionDo.setOption(ASR_OPTION_ASR_MODE, AltemexAsrMode.ONLINE);
        AsrOptionDo.setOption(ASR_OPTION_UPLOAD_WAKE_WORD, false);
        AsrOptionDo.setOption(ASR_OPTION_ONLINE_CHECK_WAKE_WORD, false);
        AsrOptionDo.setOption(ASR_OPTION_MAIN_WAKE_UP_WORDS, new ArrayList<String>());
        AsrOptionDo.setOption(ASR_OPTION_SAVE_RECORD, false);
        // Default utterance, the wake word; tests that need another text set it before starting.
        System.setProperty("stub.asr.utterance", "你好华仔");
    }

    @After
    public void tearDown() {
        if (engine != null) {
            engine.release();
        }
    }

    private String speech() throws Exception {
        // Each segment is a duration in ms followed by one amplitude per channel, with 0 for
        // silence.
        return pcm(app.getFilesDir(), "speech.pcm", new int[]{300, 0}, new int[]{800, 8000}, new int[]{800, 0});
    }

    private void start(IAudioSource source) {
        engine = new AltemexAsrEngine(app, source, false);
        engine.setListener(recorder);
        // Every test relies on init succeeding, which holds even when the source cannot open yet.
        assertTrue(engine.init());
    }

    private static JSONObject json(String entry) throws Exception {
        // Drops the code and the first colon from an entry such as R3201:{...}.
        return new JSONObject(entry.substring(entry.indexOf(':') + 1));
    }

    @Test
    public void optionsAreReadBackAsSet() {
        // No audio source is needed to set and read options.
        engine = new AltemexAsrEngine(app, null, false);
        engine.setOption(ASR_OPTION_TR_ADDRESS, "127.0.0.1:8123");
        engine.setOption(ASR_OPTION_WAKE_UP_SCORE, 75f);
        engine.setOption(ASR_OPTION_VAD_IGNORE_TIME, 300);
        engine.setOption(ASR_OPTION_ASR_MODE, AltemexAsrMode.MIX);
        engine.setOption(ASR_OPTION_VAD_BACK_TIME, 0.4f);
        engine.setOption(ASR_OPTION_VAD_BACK_TIME, 0.5);
        assertEquals("127.0.0.1:8123", engine.getOption(ASR_OPTION_TR_ADDRESS));
        assertEquals(75f, engine.getOption(ASR_OPTION_WAKE_UP_SCORE));
        assertEquals(300, engine.getOption(ASR_OPTION_VAD_IGNORE_TIME));
        assertEquals(AltemexAsrMode.MIX, engine.getOption(ASR_OPTION_ASR_MODE));
        // a Double is refused and the value stays
        assertEquals(0.4f, engine.getOption(ASR_OPTION_VAD_BACK_TIME));
        // no record thread, no angle
        assertNull(engine.getOption(ASR_OPTION_DOA_RESULT));
    }

    @Test
    public void initSucceedsInEachModeAndWakeUpNeedsTheOfflineEngine() throws Exception {
        // Each init mode in turn: wake-up starts in every mode except ONLINE, which has no offline
        // engine.
        for (AltemexAsrInitMode mode : AltemexAsrInitMode.values()) {
            AsrOptionDo.setOption(ASR_OPTION_INIT_MODE, mode);
            start(new FileAudioSource(speech(), 1));
            assertEquals(mode != AltemexAsrInitMode.ONLINE, engine.startWakeUp());
            engine.release();
        }
        // The grammar.dat in the files dir has the same size as the asset of that name.
        assertEquals(Files.readAllBytes(new File(app.getFilesDir(), "grammar.dat").toPath()).length,
                app.getAssets().open("grammar.dat").available());
        recorder.await("E3208");
    }

    @Test
    public void wakeUpStartsOnceTheSourceOpensAfterAFailedOpen() throws Exception {
        File file = new File(app.getFilesDir(), "speech.pcm");
        // With the file gone, opening the source fails, so the first startWakeUp returns false.
        file.delete();
        start(new FileAudioSource(file.getPath(), 1));
        assertFalse(engine.startWakeUp());
        // Writes the file again, so the second start can open it.
        speech();
        assertTrue(engine.startWakeUp());
        recorder.await("R3201", "你好华仔");
    }

    @Test
    public void offlineEngineInitFailsOnAnEngineErrorAndCompilesTheWordsAgainAfterRelease() throws Exception {
        AltemexOfflineEngine offline = new AltemexOfflineEngine(app);
        HashSet<String> words = new HashSet<String>(Collections.singleton("小华小华"));
        assertTrue(offline.init());
        assertTrue(offline.setWakeUpWord(words));
        offline.release();
        // After release, init and setWakeUpWord work again on the same object, and the grammar
        // file then holds the word as UTF-8 text.
        assertTrue(offline.init());
        assertTrue(offline.setWakeUpWord(words));
        File grammar = new File(app.getFilesDir(), "grammar.dat");
        assertTrue(new String(Files.readAllBytes(grammar.toPath()), "UTF-8").contains("小华小华"));
        offline.release();
        // the engine's own initialize fails (e.g. a model it cannot load)
        Field jni = AltemexOfflineEngine.class.getDeclaredField("jniAsrFix");
        jni.setAccessible(true);
        jni.set(offline, new JniAsrFix() {
            @Override
            public int UalOFAInitialize(String modelDir, String grammarPath) {
                return -1;
            }
        });
        // The -1 from the native initialize makes init return false.
        assertFalse(offline.init());
    }

    @Test
    public void wakeUpWordIsHeardInTheFile() throws Exception {
        start(new FileAudioSource(speech(), 1));
        assertTrue(engine.startWakeUp());
        String hit = recorder.await("R3201");
        recorder.await("E3214");
        assertEquals("你好华仔", json(hit).getString("wakeUpResult"));
        // The utterance is exactly the word, so the score is the full 100.
        assertEquals(100, json(hit).getDouble("score"), 0);
        List<String> log = recorder.log();
        // indexOf gives positions in the log: the result must fall between E3206 and E3214.
        assertTrue(log.indexOf("E3206") < log.indexOf(hit) && log.indexOf(hit) < log.indexOf("E3214"));
        // the word's 800 ms are cut out of the audio
        assertEquals(800 * 32, ((byte[]) engine.getOption(ASR_OPTION_WAKE_UP_BUFFER)).length, 10 * 32);
    }

    @Test
    public void wakeUpWordWhoseSyllablesDipIsHeardOnce() throws Exception {
        // 1500 ms: four syllables, each falling to 10 % (-20 dB) and rising again
        int[][] segments = new int[152][];
        segments[0] = new int[]{300, 0};
        // 150 segments of 10 ms make the 1500 ms word. The cosine's period of 37.5 segments (375
        // ms) fits four times. At i = 0 the amplitude is 4000, and near i = 19 it falls to about
        // 4000 × 0.10 = 400.
        for (int i = 0; i < 150; i++) {
            segments[i + 1] = new int[]{10, (int) (4000 * (0.55 + 0.45 * Math.cos(2 * Math.PI * i / 37.5)))};
        }
        // Index 151 closes the word with 800 ms of silence.
        segments[151] = new int[]{800, 0};
        start(new FileAudioSource(pcm(app.getFilesDir(), "syllables.pcm", segments), 1));
        assertTrue(engine.startWakeUp());
        recorder.await("E3214");
        // A single R3201: the dips between syllables do not split the word into several hits.
        assertEquals(1, recorder.log().stream().filter(entry -> entry.startsWith("R3201")).count());
        // At 32 bytes per ms (16 kHz, 16-bit), 1500 ms is 48000 bytes, allowed off by 960 bytes,
        // that is 30 ms.
        assertEquals(1500 * 32, ((byte[]) engine.getOption(ASR_OPTION_WAKE_UP_BUFFER)).length, 30 * 32);
    }

    @Test
    public void newWakeUpWordsAreCompiledIn() throws Exception {
        System.setProperty("stub.asr.utterance", "小华小华");
        start(new FileAudioSource(speech(), 1));
        HashSet<String> words = new HashSet<String>(Arrays.asList("小华小华", "你好华仔"));
        assertTrue(engine.setWakeUpWord(words, new HashSet<String>(Collections.singleton("小华小华"))));
        // getWakeUpWord returns the first set, both words.
        assertEquals(words, engine.getWakeUpWord());
        assertTrue(engine.startWakeUp());
        // The added word is heard, so the new set was compiled in before wake-up started.
        assertEquals("小华小华", json(recorder.await("R3201")).getString("wakeUpResult"));
    }

    @Test
    public void offlineCommandFromJsgfVocabAndGrammar() throws Exception {
        System.setProperty("stub.asr.utterance", "请关灯");
        // Set before start, since setUp chose online recognition.
        AsrOptionDo.setOption(ASR_OPTION_ASR_MODE, AltemexAsrMode.OFFLINE);
        start(new FileAudioSource(speech(), 1));
        File jsgf = new File(app.getFilesDir(), "cmd.jsgf");
        try (FileWriter out = new FileWriter(jsgf)) {
            out.write("#JSGF V1.0 utf-8 cn;\ngrammar cmd;\npublic <cmd> = ( 开灯 | 关灯 );\n");
        }
        // A path that does not exist is refused.
        assertFalse(engine.loadJsgf(jsgf.getPath() + ".missing"));
        assertTrue(engine.loadJsgf(jsgf.getPath()));
        Map<String, List<String>> vocab = Collections.singletonMap("contact", Arrays.asList("张三", "李四"));
        assertTrue(engine.insertVocab("contact", vocab));
        assertTrue(engine.loadGrammer(new File(app.getFilesDir(), "grammar.dat").getPath()));
        assertTrue(engine.startAsr(false));
        recorder.await("E3207");
        // The offline result is text, not JSON, with the recognized words between <s> and </s>.
        assertTrue(recorder.await("R3213").startsWith("R3213:<s>关灯</s>"));
    }

    @Test
    public void oneShotRecognitionTakesTheCachedAudioOnlyOnce() throws Exception {
        // 310 ms before the word, so the audio cached from the word on is no whole number of reads
        String path = pcm(app.getFilesDir(), "oneshot.pcm", new int[]{310, 0}, new int[]{800, 8000}, new int[]{800, 0});
        AsrOptionDo.setOption(ASR_OPTION_ASR_MODE, AltemexAsrMode.OFFLINE);
        start(new FileAudioSource(path, 1));
        // Records are saved only while this is on; the saved file is the one ending in -.pcm
        // below.
        engine.setOption(ASR_OPTION_SAVE_RECORD, true);
        assertTrue(engine.startWakeUp());
        recorder.await("R3201");
        // true makes recognition start from the audio cached since the wake-up word.
        assertTrue(engine.startAsr(true));
        recorder.await("E3214");
        // Recognition is cancelled and saving turned off before the saved file is measured.
        engine.cancel();
        engine.setOption(ASR_OPTION_SAVE_RECORD, false);
        // the cache is read through once, then whole reads of the live audio follow
        int cached = OfflineAsrThread.getDynamicByteStack().getSize();
        File[] saved = new File(PcmUtils.PCM_PATH).listFiles((dir, name) -> name.endsWith("-.pcm"));
        // 1600 bytes is one read, 50 ms at 32 bytes per ms. With a remainder r other than 0, a
        // file holding the cache once keeps r, while holding it twice gives 2r mod 1600, which
        // differs from r.
        assertTrue(cached % 1600 != 0);
        assertEquals(cached % 1600, saved[0].length() % 1600);
    }

    @Test
    public void onlineRecognitionGivesTheUtterance() throws Exception {
        System.setProperty("stub.asr.utterance", "今天天气怎么样");
        start(new FileAudioSource(speech(), 1));
        assertTrue(engine.startAsr(false));
        // The partial result comes first and holds the utterance's opening four characters.
        String partial = recorder.await("R3202", "partial");
        String formal = recorder.await("R3202", "formal");
        assertEquals("今天天气", json(partial).getString("asr_recongize"));
        assertEquals("今天天气怎么样", json(formal).getString("asr_recongize"));
        List<String> log = recorder.log();
        // E3203 and E3207 both come before the first partial result, and E3205 before the formal
        // one.
        assertTrue(log.indexOf("E3203") < log.indexOf("E3207") && log.indexOf("E3207") < log.indexOf(partial));
        assertTrue(log.indexOf("E3205") < log.indexOf(formal));
    }

    @Test
    public void echoCancelledSourceWakesUpThenRecognizes() throws Exception {
        // mic (channel 0) hears the loudspeaker (channel 1) at 0.6 in the first 500 ms, then speech twice
        String path = pcm(app.getFilesDir(), "aec.pcm", new int[]{500, 4800, 8000}, new int[]{300, 0, 0},
                new int[]{800, 8000, 0}, new int[]{800, 0, 0}, new int[]{800, 8000, 0}, new int[]{800, 0, 0});
        // AecAudioSource reads the two-channel file, with channel 0 as mic and channel 1 as
        // loudspeaker.
        start(new AecAudioSource(new FileAudioSource(path, 2)));
        assertTrue(engine.startWakeUp());
        // The buffer checked below should be 800 ms, 25600 bytes within 320; keeping the 500 ms of
        // echo would add 16000 bytes.
        recorder.await("R3201", "你好华仔");
        // only the 800 ms of speech: the echo is gone
        assertEquals(800 * 32, ((byte[]) engine.getOption(ASR_OPTION_WAKE_UP_BUFFER)).length, 10 * 32);
        System.setProperty("stub.asr.utterance", "今天天气怎么样");
        // The second 800 ms of speech is what this recognition hears.
        assertTrue(engine.startAsr(false));
        recorder.await("R3202", "今天天气怎么样", "formal");
    }

    @Test
    public void stopCancelAndRelease() throws Exception {
        System.setProperty("stub.asr.utterance", "今天天气怎么样");
        // 3000 ms of tone with no silence after it, so the utterance has not ended when stopAsr is
        // called.
        String path = pcm(app.getFilesDir(), "long.pcm", new int[]{300, 0}, new int[]{3000, 8000});
        start(new FileAudioSource(path, 1));
        assertTrue(engine.startAsr(false));
        recorder.await("R3202", "partial");
        // Cleared so the log holds only what stopAsr causes.
        recorder.clear();
        // stopAsr(true) still delivers a final result marked last, ahead of E3204 and E3208.
        assertTrue(engine.stopAsr(true));
        recorder.await("E3208");
        List<String> log = recorder.log();
        assertEquals(Arrays.asList("E3204", "E3208"), log.subList(1, log.size()));
        assertEquals("今天天气怎么样", json(log.get(0)).getString("asr_recongize"));
        assertTrue(json(log.get(0)).getBoolean("last"));

        recorder.clear();
        assertTrue(engine.startAsr(false));
        recorder.await("R3202", "partial");
        recorder.clear();
        // Cancel delivers no result: the log is only E3204 then E3208.
        engine.cancel();
        recorder.await("E3208");
        assertEquals(Arrays.asList("E3204", "E3208"), recorder.log());

        engine.release();
        // After release, neither wake-up nor recognition can start.
        assertFalse(engine.startWakeUp());
        assertFalse(engine.startAsr(false));
    }

    @Test
    public void exitMultiRoundDialogueReachesTheUnderstandingOnce() {
        engine = new AltemexAsrEngine(app, null, false);
        engine.exitMultiRoundDialogue();
        // One exit request is left, taken by the first call, so the second finds none.
        assertTrue(NluUtils.takeExitRequest());
        assertFalse(NluUtils.takeExitRequest());
    }

    @Test
    public void directionOfTheWakeUpWordFromTheMicArray() throws Exception {
        // mics facing 0, 90, 180, 270 degrees; the one facing 90 is the loudest
        String path = pcm(app.getFilesDir(), "4mic.pcm", new int[]{300, 0, 0, 0, 0},
                new int[]{800, 4000, 8000, 4000, 1000}, new int[]{800, 0, 0, 0, 0});
        // JniAudioSource reads the four-channel file and gives the wake-up word's direction.
        start(new JniAudioSource(new FileAudioSource(path, 4)));
        assertTrue(engine.startWakeUp());
        recorder.await("R3201");
        // Channel 1, facing 90 degrees, carries 8000: twice its neighbours at 4000 and eight times
        // the mic facing 270, so the angle is 90.
        assertEquals(90, engine.getOption(ASR_OPTION_DOA_RESULT));
    }

    @Test
    public void mainWordBelowLocalScoreIsAcceptedByTheOnlineCheck() throws Exception {
        // the word is 4 of the 6 characters said: local score 66.7, under 80
        System.setProperty("stub.asr.utterance", "小华同学你好");
        // 600 ms of silence before the word.
        String path = pcm(app.getFilesDir(), "check.pcm", new int[]{600, 0}, new int[]{800, 8000}, new int[]{800, 0});
        start(new FileAudioSource(path, 1));
        HashSet<String> words = new HashSet<String>(Collections.singleton("小华同学"));
        assertTrue(engine.setWakeUpWord(words, words));
        // Turns on the online check of the wake word.
        engine.setOption(ASR_OPTION_ONLINE_CHECK_WAKE_WORD, true);
        assertTrue(engine.startWakeUp());
        JSONObject hit = json(recorder.await("R3201"));
        // 66.7 is under 80, yet R3201 still arrives: the online check's netScore of 100 lets the
        // word through.
        assertEquals(66.7, hit.getDouble("score"), 0);
        assertEquals(100, hit.getDouble("netScore"), 0);
    }
}
