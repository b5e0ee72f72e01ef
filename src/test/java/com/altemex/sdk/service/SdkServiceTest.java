/*
 * Drives the ISdkService that a BaseApplication subclass binds with callbacks A, B and C, and
 * checks through one shared log how TTS events, engine state changes, NLU results, wake-ups,
 * interrupts and LED requests reach those callbacks. Each Callback appends its name, the method
 * and the arguments to the static log, and answers acceptNlu and dealEvent from its accept and
 * event fields. setUp resets those fields and the log before each test. Tests steer the routing by
 * changing the answers and then poll the log with await or awaitCount, idling the main looper so
 * that posted callbacks run.
 */
package com.altemex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.service.utils.app.BaseApplication;
import com.galveno.huazai.host.HostRunner;
import com.synero.standin.SysfsStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The voice service as BaseApplication binds it (on the HostRunner's system), with three callbacks registered in order A, B, C:
 * how it hands engine events, results and wake-ups to them.
 */
@RunWith(HostRunner.class)
@Config(application = SdkServiceTest.App.class)
public class SdkServiceTest {
    /**
     * Callbacks may append from other threads while the test reads, so every access locks the list
     * itself.
     */
    static final List<String> log = new ArrayList<>();
    /**
     * Static so that App.onCreate, which runs before any test instance exists, registers the same
     * objects the tests change.
     */
    static final Callback A = new Callback("A");
    static final Callback B = new Callback("B");
    static final Callback C = new Callback("C");

    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            // The order A, B, C is the order that the expected dispatch and interrupt sequences
            // below assume.
            bindSdkService(Arrays.asList(A, B, C));
        }
    }

    private ISdkService service;

    @Before
    public void setUp() {
        // The callbacks outlive each test, so without this reset one test's accept or event
        // answers would carry into the next.
        for (Callback cb : new Callback[]{A, B, C}) {
            cb.accept = 1;
            cb.event = -1;
        }
        service = ((BaseApplication) RuntimeEnvironment.getApplication()).getSdkService();
        assertNotNull(service);
        synchronized (log) {
            log.clear();
        }
    }

    @Test
    public void ttsEventsGoToTheFirstCallbackThatTakesThem() throws Exception {
        // A answers -1 and is passed over, B answers 8 and takes each TTS event, so C, which
        // answers 0, is never called: the log holds A then B for 2202, and A then B again for
        // 2201.
        B.event = 8;
        C.event = 0;
        service.playTts("你好");
        // B's 2201 entry is the last one expected, so once it is in, the whole sequence can be
        // compared.
        await("B dealEvent 2201 ");
        assertEquals(Arrays.asList("A dealEvent 2202 ", "B dealEvent 2202 ", "A dealEvent 2201 ", "B dealEvent 2201 "),
                entries(" dealEvent "));
        // With these answers no Asr or WakeUp state change follows the speech.
        assertTrue(entries("engineStateChange " + EngineState.Asr.ordinal() + " ").isEmpty());
        assertTrue(entries("engineStateChange " + EngineState.WakeUp.ordinal() + " ").isEmpty());
    }

    @Test
    public void returnCodeOfTheAnswersEndDecidesWhatListensNext() throws Exception {
        // B answers 5 to the events of the first text, which must lead to listening (Asr);
        // answering 0 to the second text must lead to wake-up instead.
        B.event = 5;
        service.playTts("好的");
        await("C engineStateChange " + EngineState.Asr.ordinal() + " true");
        B.event = 0;
        service.playTts("再见");
        await("C engineStateChange " + EngineState.WakeUp.ordinal() + " true");
    }

    @Test
    public void utteranceGoesThroughRecognitionAndUnderstandingToTheCallbackThatAcceptsIt() throws Exception {
        // acceptNlu goes down the list until a callback answers 0: A still answers 1, B answers 0
        // and gets dealNlu, and C is never asked.
        B.accept = 0;
        C.accept = 0;
        C.event = 8;
        service.enterAsr(false);
        await("A engineStateChange " + EngineState.Asr.ordinal() + " false");
        MicrophoneStandIn.say("打开绘本伴读");
        String nlu = await("B dealNlu cn.gardario.appmgr APP_LAUNCH ");
        // The log entry puts name, method, engine and service before the semantic JSON, so parsing
        // starts at the first brace.
        JSONObject semantic = new JSONObject(nlu.substring(nlu.indexOf('{')));
        assertEquals("绘本伴读", semantic.getJSONObject("semantic").getJSONObject("intent").getString("name"));
        await("C dealEvent 3202 打开绘本伴读");
        // recognition ends on the server's end of speech; its closing packet (an error without
        // text) is no result
        awaitCount("A engineStateChange " + EngineState.Idle.ordinal() + " ", 2);
        // Exactly one 3202 entry for C shows that the recognition produced a single result.
        assertEquals(Arrays.asList("A acceptNlu", "B acceptNlu"), entries("acceptNlu"));
        assertEquals(Arrays.asList("C dealEvent 3202 打开绘本伴读"), entries("C dealEvent 3202"));
    }

    @Test
    public void mainWakeUpWordInterruptsEveryCallbackAndStartsListening() throws Exception {
        service.enterWakeUp();
        await("A engineStateChange " + EngineState.WakeUp.ordinal());
        MicrophoneStandIn.say("你好华仔");
        await("C engineStateChange " + EngineState.Asr.ordinal() + " true");
        // Each of the three callbacks receives the interrupt, in registration order.
        assertEquals(Arrays.asList("A dealInterrupt INTERRUPT_WAKE_UP 0", "B dealInterrupt INTERRUPT_WAKE_UP 0",
                "C dealInterrupt INTERRUPT_WAKE_UP 0"), entries("dealInterrupt"));
    }

    @Test
    public void interruptOthersSparesTheCaller() throws Exception {
        // With B as caller only A and C are interrupted; a null caller spares nobody, and the
        // empty service string passes through as is, which leaves two spaces before null in the
        // entries.
        service.interruptOthers(B, "INTERRUPT_UNLOCK_SCREEN");
        service.interruptOthers(null, "");
        assertEquals(Arrays.asList("A dealInterrupt INTERRUPT_UNLOCK_SCREEN null", "C dealInterrupt INTERRUPT_UNLOCK_SCREEN null",
                "A dealInterrupt  null", "B dealInterrupt  null", "C dealInterrupt  null"), entries("dealInterrupt"));
    }

    @Test
    public void ledStateGoesToTheLedBit() throws Exception {
        // On gives brightness ff and off gives 0, each time for the bit that was asked for.
        service.setLedState(4, true);
        assertEquals("leds_bit = 4 , brightness = ff", SysfsStandIn.read("/sys/class/synero-leds/control"));
        service.setLedState(4, false);
        assertEquals("leds_bit = 4 , brightness = 0", SysfsStandIn.read("/sys/class/synero-leds/control"));
    }

    /**
     * Copies matching entries in log order under the lock, so callers can go over the result while
     * callbacks keep appending.
     */
    private static List<String> entries(String part) {
        List<String> found = new ArrayList<>();
        synchronized (log) {
            for (String entry : log) {
                if (entry.contains(part)) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    /**
     * Polls every 20 ms for up to 15 s, idling the main looper each round; if fewer than count
     * entries match by then, the final assertion fails.
     */
    private static void awaitCount(String part, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (entries(part).size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(entries(part).size() >= count);
    }

    /**
     * Matches by prefix, so a start that ends at the engine state ordinal, as in the wake-up test,
     * accepts any result text after it; fails with the whole log, printed under the lock.
     */
    private static String await(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (log) {
                for (String entry : log) {
                    if (entry.startsWith(start)) {
                        return entry;
                    }
                }
            }
            Thread.sleep(20);
        }
        synchronized (log) {
            fail("no " + start + " in " + log);
        }
        return null;
    }

    /**
     * Logs every call; acceptNlu answers accept, dealEvent answers event.
     */
    static class Callback extends ISdkCallBack.Stub {
        /**
         * The accept and event answers are volatile because the test thread sets them while other
         * threads may read them.
         */
        final String name;
        volatile int accept = 1;
        volatile int event = -1;

        Callback(String name) {
            this.name = name;
        }

        /**
         * Parts are joined with single spaces and nulls print as "null", so an empty result leaves
         * a trailing space, as in "A dealEvent 2202 ".
         */
        private void log(Object... parts) {
            StringBuilder entry = new StringBuilder(name);
            for (Object part : parts) {
                entry.append(' ').append(part);
            }
            synchronized (log) {
                log.add(entry.toString());
            }
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
        }

        @Override
        public void broadState(int state) {
        }

        @Override
        public void engineStateChange(int engineType, String result) {
            log("engineStateChange", engineType, result);
        }

        @Override
        public int acceptNlu(String engine, String service, String semantic) {
            log("acceptNlu");
            return accept;
        }

        @Override
        public void dealNlu(String engine, String service, String semantic) {
            log("dealNlu", engine, service, semantic);
        }

        @Override
        public void dealCmdWakeUpResult(String result, float score) {
            log("dealCmdWakeUpResult", result);
        }

        @Override
        public boolean preDealCmdWakeUpResult(String result, float score) {
            return false;
        }

        @Override
        public boolean needInterruptWithCmdWakeUp() {
            return false;
        }

        @Override
        public int dealEvent(int event, String result) {
            log("dealEvent", event, result);
            return this.event;
        }

        @Override
        public boolean isAlive() {
            return false;
        }

        @Override
        public void doResume() {
        }

        @Override
        public void dealInterrupt(String engine, String service, String semantic) {
            log("dealInterrupt", service, semantic);
        }
    }
}
