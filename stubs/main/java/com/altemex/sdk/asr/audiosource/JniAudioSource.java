// Stand-in for the 4-mic array board (native library and hardware). It reads interleaved
// 4-channel 16 kHz 16-bit PCM from another source (mics facing 0, 90, 180 and 270 degrees) and
// hands on mic 0. The direction of arrival is worked out from the energy each mic received over
// the span set by set4MicUtteranceTimeLen (length) and set4MicDelayTime (how long ago it ended).
// Made without a source, it records the board itself: an AudioRecord of 4 channels (index mask).
package com.altemex.sdk.asr.audiosource;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.Arrays;

public class JniAudioSource extends BaseAudioSource {
    private static final int MICS = 4;
    private static final int HISTORY_MS = 10000;
    private final IAudioSource board;
    /**
     * Energy of each mic per 10 ms, for the last HISTORY_MS.
     */
    private final double[][] energy = new double[HISTORY_MS / 10][MICS];
    private long slices = 0;
    private int sliceSamples = 0;
    private byte[] frames = new byte[0];
    private int utteranceTimeLen = 0;
    private int delayTime = 0;
    private int doa = -1;

    public JniAudioSource(IAudioSource board) {
        this.board = board;
    }

    public JniAudioSource() {
        this(new BaseAudioSource() {
            private AudioRecord record;

            @Override
            public int openAudioIn() {
                if (record == null) {
                    record = new AudioRecord.Builder().setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(16000).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelIndexMask(0xF).build()).build();
                    record.startRecording();
                }
                return 0;
            }

            @Override
            public int readData(byte[] buffer, int size) {
                return record.read(buffer, 0, size);
            }

            @Override
            public void closeAudioIn() {
                if (record != null) {
                    record.stop();
                    record.release();
                    record = null;
                }
            }
        });
    }

    @Override
    public int openAudioIn() {
        return board.openAudioIn();
    }

    @Override
    public synchronized int readData(byte[] buffer, int size) {
        if (frames.length != size * MICS) {
            frames = new byte[size * MICS];
        }
        int read = board.readData(frames, frames.length);
        if (read <= 0) {
            return read;
        }
        int count = read / (2 * MICS);
        for (int i = 0; i < count; i++) {
            double[] slice = energy[(int) (slices % energy.length)];
            for (int mic = 0; mic < MICS; mic++) {
                int at = (i * MICS + mic) * 2;
                int sample = (short) ((frames[at + 1] << 8) | (frames[at] & 0xff));
                slice[mic] += (double) sample * sample;
            }
            buffer[2 * i] = frames[i * MICS * 2];
            buffer[2 * i + 1] = frames[i * MICS * 2 + 1];
            if (++sliceSamples == 160) {
                sliceSamples = 0;
                slices++;
                Arrays.fill(energy[(int) (slices % energy.length)], 0);
            }
        }
        return count * 2;
    }

    @Override
    public void closeAudioIn() {
        board.closeAudioIn();
    }

    @Override
    public String get4MicBoardVersion() {
        return "4mic-standin-1.0";
    }

    @Override
    public int set4MicDelayTime(int nDelayTime) {
        delayTime = nDelayTime;
        return 0;
    }

    @Override
    public int set4MicUtteranceTimeLen(int setsize) {
        utteranceTimeLen = setsize;
        return 0;
    }

    @Override
    public boolean isNeedDoa() {
        return true;
    }

    /**
     * The angle of the energy-weighted sum of the mic directions.
     */
    @Override
    public synchronized void calc4MicDoaResult() {
        double[] sum = new double[MICS];
        long end = slices - delayTime / 10;
        long start = Math.max(end - Math.max(utteranceTimeLen / 10, 1), Math.max(0, slices - energy.length + 1));
        for (long s = start; s < end; s++) {
            for (int mic = 0; mic < MICS; mic++) {
                sum[mic] += energy[(int) (s % energy.length)][mic];
            }
        }
        double angle = Math.toDegrees(Math.atan2(sum[1] - sum[3], sum[0] - sum[2]));
        doa = (int) Math.round((angle + 360) % 360);
    }

    @Override
    public int get4MicDoaResult() {
        return doa;
    }
}
