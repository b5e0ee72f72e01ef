// Stand-in for the cloud recognition client (native library that streams audio to the
// recognition server). It connects nowhere: what was said comes from the setting
// stub.asr.utterance, and the audio passed to recognize() decides when. Each stretch of speech
// in it (found by the SDK's energy Vad) gives a partial packet with the first half of the
// utterance when the speech starts, and a "formal" packet with the whole utterance when it ends
// (after the engine parameter vad_time of silence) or at stop(). Packets are JSON
// {"asr_recongize": text}, read as status (option 60) then JSON (option 61).
package cn.gardario.asr;

import com.altemex.sdk.asr.vad.Vad;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class JniUscClient {
    private static final int SLICE = 320;
    private static final AtomicLong HANDLES = new AtomicLong();
    private final Map<Integer, String> options = new HashMap<Integer, String>();
    private final ArrayDeque<String[]> packets = new ArrayDeque<String[]>();
    private final Vad vad = new Vad(null);
    private String sessionId = "";

    {
        vad.setOption(1, 0);
        vad.setOption(2, Integer.MAX_VALUE);
    }
    private boolean speaking;

    public long createNative(String host, int port) {
        if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
            return 0;
        }
        return HANDLES.incrementAndGet();
    }

    public synchronized int destroyNative(long handle) {
        options.clear();
        packets.clear();
        return 0;
    }

    public synchronized int setOptionInt(long handle, int key, int value) {
        options.put(key, String.valueOf(value));
        return 0;
    }

    public synchronized int setOptionString(long handle, int key, String value) {
        options.put(key, value);
        return 0;
    }

    /**
     * 21: session id; 60: status of the next packet ("no" when none, "formal" or "partial");
     * 61: JSON of the next packet, which is then taken; other keys: the value set.
     */
    public synchronized String getOptionValue(long handle, int key) {
        if (key == 21) {
            return sessionId;
        } else if (key == 60) {
            return packets.isEmpty() ? "no" : packets.peek()[0];
        } else if (key == 61) {
            return packets.isEmpty() ? "" : packets.poll()[1];
        }
        return options.containsKey(key) ? options.get(key) : "";
    }

    public synchronized int start(long handle) {
        sessionId = handle + "-" + System.currentTimeMillis();
        packets.clear();
        speaking = false;
        vad.reset();
        vad.setOption(0, (int) (Float.parseFloat(engineParam("vad_time", "0.4")) * 1000));
        return 0;
    }

    /**
     * @return 5 when speech ended in this audio and the engine parameter serverVad is true, else 1
     */
    public synchronized int recognize(long handle, byte[] pcm, int len) {
        int code = 1;
        for (int offset = 0; offset < len; offset += SLICE) {
            int vadResult = vad.processData(pcm, offset, Math.min(SLICE, len - offset));
            if (vadResult < 0) {
                speaking = true;
                String said = utterance();
                addPacket("partial", said.substring(0, (said.length() + 1) / 2));
            } else if (vadResult > 0) {
                endSpeech();
                vad.reset();
                if (Boolean.parseBoolean(engineParam("serverVad", "false"))) {
                    code = 5;
                }
            }
        }
        return code;
    }

    public synchronized int stop(long handle) {
        endSpeech();
        return 0;
    }

    public synchronized int cancel(long handle) {
        packets.clear();
        speaking = false;
        return 0;
    }

    private void endSpeech() {
        if (speaking) {
            speaking = false;
            addPacket("formal", utterance());
        }
    }

    private void addPacket(String status, String text) {
        if (!utterance().isEmpty()) {
            packets.add(new String[]{status, NluStandIn.understand(status, new JSONObject(Map.of("asr_recongize", text)).toString(), options.get(201))});
        }
    }

    private static String utterance() {
        return System.getProperty("stub.asr.utterance", "");
    }

    /**
     * A value of the engine parameters "k=v;k=v" (option 34).
     */
    private String engineParam(String name, String defaultValue) {
        String params = options.containsKey(34) ? options.get(34) : "";
        for (String pair : params.split(";")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return defaultValue;
    }
}
