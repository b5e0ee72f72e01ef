/*
 * Stand-in for the vendor's native voiceprint engine. Its voiceprint of 16 kHz 16-bit PCM is a
 * plain measure of the audio: the long-term average magnitude spectrum (512 bins of 1024-sample
 * frames), scaled to unit length. A voice is identified as the register of VprRegisterList whose
 * voiceprint is the most alike (cosine, score 0..100) if that reaches THRESHOLD.
 */
package cn.altemex.vpr;

import java.util.List;

import cn.altemex.vpr.lib.VPRResult;

public class AltemexVprEngine {
    private static final int BINS = 512;
    private static final float THRESHOLD = 80;
    private VprRegisterList vprRegisterList;

    public AltemexVprEngine(VprRegisterList vprRegisterList) {
        this.vprRegisterList = vprRegisterList;
    }

    /** Registers the speaker of the PCM under the name; false if the name is taken or the audio empty. */
    public boolean registerUser(String name, byte[] pcm) {
        float[] print = voiceprint(pcm);
        return print != null && vprRegisterList.saveRegister(name, print);
    }

    public VPRResult identifyUser(byte[] pcm) {
        float[] print = voiceprint(pcm);
        float[] all = vprRegisterList.getAllData();
        int best = -1;
        float bestScore = 0;
        for (int r = 0; print != null && r < all.length / BINS; r++) {
            float dot = 0;
            for (int i = 0; i < BINS; i++) {
                dot += print[i] * all[r * BINS + i];
            }
            if (dot * 100 > bestScore) {
                bestScore = dot * 100;
                best = r;
            }
        }
        return bestScore >= THRESHOLD ? new VPRResult(best, bestScore) : new VPRResult(-1, bestScore);
    }

    public List<VprRegister> getVprRegisterList() {
        return vprRegisterList.getList();
    }

    private static float[] voiceprint(byte[] pcm) {
        int samples = pcm == null ? 0 : pcm.length / 2;
        if (samples == 0) {
            return null;
        }
        int n = BINS * 2;
        double[] sum = new double[BINS];
        double[] cos = new double[n];
        double[] sin = new double[n];
        for (int i = 0; i < n; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / n);
            sin[i] = Math.sin(2 * Math.PI * i / n);
        }
        double[] frame = new double[n];
        for (int start = 0; start < samples; start += n) {
            for (int i = 0; i < n; i++) {
                int s = start + i;
                frame[i] = s < samples ? (short) ((pcm[2 * s + 1] << 8) | (pcm[2 * s] & 0xff)) : 0;
            }
            for (int k = 0; k < BINS; k++) {
                double re = 0, im = 0;
                for (int i = 0; i < n; i++) {
                    int idx = (int) ((long) k * i % n);
                    re += frame[i] * cos[idx];
                    im -= frame[i] * sin[idx];
                }
                sum[k] += Math.sqrt(re * re + im * im);
            }
        }
        double norm = 0;
        for (double v : sum) {
            norm += v * v;
        }
        if (norm == 0) {
            return null;
        }
        float[] print = new float[BINS];
        for (int k = 0; k < BINS; k++) {
            print[k] = (float) (sum[k] / Math.sqrt(norm));
        }
        return print;
    }
}
