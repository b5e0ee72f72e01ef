/*
 * Stand-in for the vendor's native offline synthesis engine (JNI library on the robot). It turns
 * the text into 16-bit mono PCM at 22050 Hz with ToneVoice: the length follows the text
 * and the speed option, the amplitude the volume option, the pitch the speaker model; the
 * samples are handed out in pieces until the text is spoken, then 0.
 */
package cn.gardario.tts.offline.lib;

import android.content.Context;

import java.io.File;

import cn.gardario.tts.ToneVoice;

public class YzsTts {
    private static final int SAMPLE_RATE = 22050;
    private long baseHandle;
    private long ttsHandle;
    private float speed = 50;
    private float volume = 50;
    private int frontSil;
    private int backSil;
    private int pitch = 220;
    private byte[] pcm = new byte[0];
    private int pos;

    public long createbase(Context context, String frontModel, String backModel, String a, String b) {
        if (context == null) {
            return 0;
        }
        if (backModel != null) {
            pitch = pitchOf(backModel);
        }
        baseHandle = 0x7a7a0001L;
        return baseHandle;
    }

    public String getCheckInfo(String info) {
        return "YzsTts stand-in, " + SAMPLE_RATE + " Hz, pitch " + pitch;
    }

    public long create(long base) {
        if (base == 0 || base != baseHandle) {
            return 0;
        }
        ttsHandle = base + 1;
        return ttsHandle;
    }

    public int changeSpeaker(long handle, String backModel) {
        if (handle == 0 || handle != ttsHandle || backModel == null || !new File(backModel).isFile()) {
            return -1;
        }
        pitch = pitchOf(backModel);
        return 0;
    }

    public int setOption(long handle, int key, String value) {
        if (handle == 0 || handle != ttsHandle) {
            return -1;
        }
        switch (key) {
            case 1:
                speed = Float.parseFloat(value);
                break;
            case 3:
                volume = Float.parseFloat(value);
                break;
            case 6:
                frontSil = Integer.parseInt(value);
                break;
            case 7:
                backSil = Integer.parseInt(value);
                break;
            default:
                break;
        }
        return 0;
    }

    public int setText(long handle, String text) {
        if (handle == 0 || handle != ttsHandle || text == null) {
            return -1;
        }
        pcm = ToneVoice.speak(text, SAMPLE_RATE, speed, volume, frontSil, backSil, pitch);
        pos = 0;
        return 0;
    }

    public int receiveSamples(long handle, byte[] buf) {
        if (handle == 0 || handle != ttsHandle) {
            return -1;
        }
        int n = Math.min(buf.length, pcm.length - pos);
        System.arraycopy(pcm, pos, buf, 0, n);
        pos += n;
        return n;
    }

    public int cancel(long handle) {
        pcm = new byte[0];
        pos = 0;
        return 0;
    }

    public int release(long handle) {
        ttsHandle = 0;
        return 0;
    }

    public int releasebase(long handle) {
        baseHandle = 0;
        return 0;
    }

    /** A speaker model gives its voice a pitch of 120..320 Hz, taken from the model's size. */
    private static int pitchOf(String model) {
        return 120 + (int) (new File(model).length() % 201);
    }
}
