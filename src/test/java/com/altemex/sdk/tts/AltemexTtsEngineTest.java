/*
 * Runs AltemexTtsEngine in MIX init mode with a loopback TR address, and records its events and
 * errors under a lock. One test plays a text offline and then online on an AndroidAudioTrack,
 * checks the event order, and checks through a ShadowAudioTrack listener that the bytes played
 * equal the engine's saved PCM dump. The other uses PacedTrack, which writes at real-output pace,
 * to check that cancel closes the output and stops all writes, that switchTtsModel refuses a
 * missing file and accepts an existing one, and that an output that will not open yields only
 * error -30000.
 */
package com.altemex.sdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.altemex.sdk.tts.impl.AndroidAudioTrack;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.impl.ITtsEventListener;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;
import com.altemex.sdk.tts.param.AltemexTtsPlayMode;
import com.altemex.sdk.utils.PcmUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Synthesis and playback through AltemexTtsEngine with the MIX init: events in order, every PCM
 * byte of the engine reaching the audio output, cancel and the speaker model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AltemexTtsEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private final AtomicLong played = new AtomicLong();
    /**
     * Counts bytes written to every shadowed AudioTrack; the first test resets it for each mode.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> played.addAndGet(data.length);
    private AltemexTtsEngine engine;

    private final ITtsEventListener listener = new ITtsEventListener() {
        @Override
        public void onEvent(int event) {
            synchronized (events) {
                events.add("E" + event);
            }
        }

        @Override
        public void onError(int error) {
            synchronized (events) {
                events.add("X" + error);
            }
        }
    };

    @Before
    public void setUp() {
        // Options are set through static TtsOptionDo before start creates the engine; tearDown
        // turns saving back off for later tests.
        TtsOptionDo.setOption(TtsOption.TTS_INIT_MODE, AltemexTtsInitMode.MIX);
        TtsOptionDo.setOption(TtsOption.TTS_OPTION_TR_ADDRESS, "127.0.0.1:80");
        // The listener registry is static, so it is removed in tearDown to stop counts from
        // reaching other tests.
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        TtsOptionDo.setOption(TtsOption.TTS_OPTION_SAVE_TTS, false);
        if (engine != null) {
            // Releasing stops the engine's work so that it cannot write into the next test.
            engine.release();
        }
    }

    private void start(IAudioTrack track) {
        engine = new AltemexTtsEngine(app, track, true);
        engine.setListener(listener);
        // playTts is only called after init has succeeded.
        assertTrue(engine.init());
    }

    private List<String> events() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    /** Waits, delivering the main-looper callbacks, until the event or error has come. */
    private void await(String entry) throws InterruptedException {
        // Polls every 10 ms for up to 10 s and fails with the events logged so far.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events().contains(entry)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + entry + " in " + events());
    }

    @Test
    public void playsOfflineAndOnlineOnTheAudioTrack() throws Exception {
        start(new AndroidAudioTrack());
        // Saving makes the engine dump its PCM under PcmUtils.PCM_PATH; below, the dump is found
        // by the text in its file name.
        engine.setTtsOption(TtsOption.TTS_OPTION_SAVE_TTS, true);
        for (AltemexTtsPlayMode mode : new AltemexTtsPlayMode[]{AltemexTtsPlayMode.OFFLINE, AltemexTtsPlayMode.ONLINE}) {
            synchronized (events) {
                events.clear();
            }
            played.set(0);
            engine.setTtsOption(TtsOption.TTS_PLAY_MODE, mode);
            // Putting the mode in the text gives each mode its own dump file name.
            String text = "你好，我是华仔" + mode;
            engine.playTts(text);
            await("E2201");
            // the next text may only start once this one has closed its audio output
            engine.cancelTts();
            // The cancel after a finished text adds no event, so the log holds only 2202 and then
            // 2201.
            assertEquals(mode + " " + events(), "[E2202, E2201]", events().toString());
            // every byte synthesised (the engine's dump) went to the AudioTrack, the last short chunk too
            File dump = null;
            for (File file : new File(PcmUtils.PCM_PATH).listFiles()) {
                if (file.getName().contains(text)) {
                    dump = file;
                }
            }
            // 22050 × 2 = 44100 bytes is one second of 22050 Hz 16-bit mono, so more than a second
            // must have played; a total that is not a multiple of 12000 shows that a final shorter
            // chunk was written too.
            assertTrue(mode + " played " + played, played.get() > 22050 * 2 && played.get() % 12000 != 0);
            assertEquals(mode.toString(), dump.length(), played.get());
        }
    }

    /** An output that takes the PCM at the pace of a real one (22050 Hz, 16 bit). */
    private static class PacedTrack implements IAudioTrack {
        /**
         * Bytes accepted while the output was open.
         */
        final AtomicLong written = new AtomicLong();
        /**
         * -1 until the first open, 1 while open, 0 after a close or a failed open; the tests
         * assert 0 after cancel.
         */
        volatile int open = -1;
        /**
         * A test sets this to -1 so that the next open fails.
         */
        volatile int openResult = 0;

        @Override
        public int openAudioOut() {
            open = openResult == 0 ? 1 : 0;
            return openResult;
        }

        @Override
        public int writeData(byte[] data, int size) {
            // Once closed, writes are refused with -1 and not counted, so a write after cancel
            // cannot change the count.
            if (open != 1) {
                return -1;
            }
            written.addAndGet(size);
            try {
                // 44100 bytes per second is 22050 Hz 16-bit mono, so for example 4410 bytes sleep
                // 100 ms.
                Thread.sleep(size * 1000L / 44100);
            } catch (InterruptedException e) {
                return -1;
            }
            return size;
        }

        @Override
        public void closeAudioOut() {
            open = 0;
        }
    }

    @Test
    public void cancelStopsPlaybackAndSwitchModelAnswers() throws Exception {
        PacedTrack track = new PacedTrack();
        start(track);
        engine.setTtsOption(TtsOption.TTS_PLAY_MODE, AltemexTtsPlayMode.OFFLINE);
        engine.playTts("今天天气很好，我们一起去公园玩吧，好不好呀");
        await("E2202");
        // Waits for the first write so that the cancel lands in the middle of playback.
        while (track.written.get() == 0) {
            Thread.sleep(10);
        }
        engine.cancelTts();
        long written = track.written.get();
        assertEquals(0, track.open);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Unchanged after 300 ms and an idle looper, so nothing was written once the output had
        // closed.
        assertEquals(written, track.written.get());
        // A cancelled text does not report 2201.
        assertFalse(events().toString(), events().contains("E2201"));

        // a cancel right after playTts, before synthesis has begun, closes the output as well
        for (AltemexTtsPlayMode mode : new AltemexTtsPlayMode[]{AltemexTtsPlayMode.ONLINE, AltemexTtsPlayMode.OFFLINE}) {
            engine.setTtsOption(TtsOption.TTS_PLAY_MODE, mode);
            engine.playTts("好");
            engine.cancelTts();
            // The output is closed at once in both modes.
            assertEquals(mode.toString(), 0, track.open);
        }

        // a missing model is refused, a model file is taken
        assertEquals(-1, engine.switchTtsModel(new File(app.getFilesDir(), "none.dat").getPath()));
        File model = new File(app.getFilesDir(), "speaker.dat");
        try (FileOutputStream out = new FileOutputStream(model)) {
            out.write(new byte[100]);
        }
        // Any existing file is accepted here; the following play must still reach 2201 with the
        // new model.
        assertEquals(0, engine.switchTtsModel(model.getPath()));
        engine.playTts("好");
        await("E2201");

        // an audio output that cannot open: -30000 and nothing plays
        synchronized (events) {
            events.clear();
        }
        // The open now returns -1 and leaves open at 0, so any write would also be refused.
        track.openResult = -1;
        engine.playTts("好");
        await("X-30000");
        // Gives any late event time to arrive, so the check below sees everything this play
        // produced.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[X-30000]", events().toString());
    }
}
