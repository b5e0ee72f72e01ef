// Stand-in for the echo canceller (native library). The input interleaves 16-bit samples of the
// microphone and of the reference (what the loudspeaker plays); the output is the microphone
// minus the part of it that follows the reference, with one gain per block (least squares).
package com.altemex.jni;

public class AEC {
    private static final AEC INSTANCE = new AEC();

    private AEC() {
    }

    public static AEC getInstance() {
        return INSTANCE;
    }

    public int setOptionInt(int key, int value) {
        return 0;
    }

    public int reset(int a, int b) {
        return 0;
    }

    /**
     * @param unused the SDK passes null
     */
    public byte[] process(byte[] input, Object unused) {
        int frames = input.length / 4;
        double micRef = 0;
        double refRef = 0;
        for (int i = 0; i < frames; i++) {
            int mic = sample(input, 4 * i);
            int echo = sample(input, 4 * i + 2);
            micRef += (double) mic * echo;
            refRef += (double) echo * echo;
        }
        double gain = refRef > 0 ? Math.max(0, Math.min(1, micRef / refRef)) : 0;
        byte[] out = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            long value = Math.round(sample(input, 4 * i) - gain * sample(input, 4 * i + 2));
            value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
            out[2 * i] = (byte) value;
            out[2 * i + 1] = (byte) (value >> 8);
        }
        return out;
    }

    /**
     * Nothing is held back between blocks.
     */
    public byte[] getlast() {
        return new byte[0];
    }

    private static int sample(byte[] data, int offset) {
        return (short) ((data[offset + 1] << 8) | (data[offset] & 0xff));
    }
}
