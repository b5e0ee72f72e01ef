/*
 * Stand-in for the vendor's native online synthesis client (JNI library on the robot that
 * streams audio from the speech cloud). It synthesises locally with ToneVoice from the
 * text and the engine parameters (option 104: spd, vol, vcn, smt, emt, sampleRate) and hands the
 * 16-bit mono PCM out in 100 ms packets: status 1 while more follows, 2 with the last one.
 */
package cn.gardario.tts;

public class JniClient {
    private long handle;
    private String params = "";
    private byte[] pcm;
    private int pos;
    private int packet;

    public long nativeCreateExt(String appKey, String host, String port) {
        if (host == null || host.isEmpty() || !port.matches("\\d+")) {
            return 0;
        }
        handle = 0x6f6e0001L;
        return handle;
    }

    public int nativeSetOption(long h, int key, String value) {
        if (h != handle || h == 0) {
            return -1;
        }
        if (key == 104) {
            params = value;
        }
        return 0;
    }

    public int nativeStart(long h, String format, String encode) {
        pcm = null;
        pos = 0;
        return h != 0 && h == handle ? 0 : -1;
    }

    public int nativeTextPut(long h, String text) {
        if (h == 0 || h != handle || text == null || text.isEmpty()) {
            return -1;
        }
        int rate = param("sampleRate", 16000);
        packet = rate / 10 * 2;
        pcm = ToneVoice.speak(text, rate, param("spd", 50), param("vol", 50), param("smt", 0),
                param("emt", 0), 150 + Math.abs(param("vcn", "").hashCode()) % 150);
        return 0;
    }

    public byte[] nativeGetResult(long h, int[] audioLen, int[] synthStatus, int[] errorCode) {
        if (h == 0 || h != handle || pcm == null) {
            errorCode[0] = -1;
            return null;
        }
        int n = Math.min(packet, pcm.length - pos);
        byte[] out = new byte[n];
        System.arraycopy(pcm, pos, out, 0, n);
        pos += n;
        audioLen[0] = n;
        synthStatus[0] = pos >= pcm.length ? 2 : 1;
        errorCode[0] = 0;
        return out;
    }

    public int nativeStop(long h) {
        pcm = null;
        return 0;
    }

    public int nativeRelease(long h) {
        handle = 0;
        return 0;
    }

    private String param(String key, String def) {
        for (String kv : params.split(";")) {
            if (kv.startsWith(key + "=")) {
                return kv.substring(key.length() + 1);
            }
        }
        return def;
    }

    private int param(String key, int def) {
        return Integer.parseInt(param(key, String.valueOf(def)));
    }
}
