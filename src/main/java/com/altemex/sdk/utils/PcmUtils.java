/*
 * Static helpers that dump PCM into files under a folder on external storage, convert between
 * 16-bit PCM byte counts and milliseconds, and rate loudness as a percentage. Streams are opened
 * lazily in append mode by getOutputStream and kept in a map keyed by file name until closePcm
 * removes them, so markData and savePcm calls for one name write through the same stream. Each
 * writer does nothing when writeEnable is false.
 */
package com.altemex.sdk.utils;

import android.os.Environment;

import com.altemex.sdk.asr.param.AsrParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PcmUtils {
    public static final String PCM_PATH = Environment.getExternalStorageDirectory() + File.separator + "altemex" +
            File.separator;
    private static HashMap<String, OutputStream> outputStreamMap = new HashMap<String, OutputStream>();
    /**
     * 3200 zero bytes that markData writes as blocks of silence.
     */
    private static byte[] markData = new byte[1600 * 2];

    static {
        Arrays.fill(markData, (byte) 0);
    }

    private PcmUtils() {
    }

    public static void markData(String fileName, int loopCount, boolean writeEnable) {
        if (!writeEnable) {
            return;
        }
        try {
            // A loopCount of zero or less writes nothing, but the flush below still opens the
            // stream and creates the file.
            for (int i = 0; i < loopCount; i++) {
                getOutputStream(fileName).write(markData, 0, markData.length);
            }

            getOutputStream(fileName).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void savePcm(String fileName, byte[] bytes, int len, boolean writeEnable) {
        if (!writeEnable) {
            return;
        }
        try {
            getOutputStream(fileName).write(bytes, 0, len);
            getOutputStream(fileName).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closePcm(String fileName, boolean writeEnable) {
        if (!writeEnable) {
            return;
        }
        try {
            getOutputStream(fileName).flush();
            getOutputStream(fileName).close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when close throws, so the next write for this name opens a fresh stream.
            outputStreamMap.remove(fileName);
        }
    }

    public static int pcmLenToTime(long pcmLen, int sampleRate) {
        // Bytes per ms is sampleRate/1000*2 with integer division: 16000 Hz gives 32, so 32000
        // bytes is 1000 ms; 22050 gives 44. Rates below 1000 divide by zero.
        return (int) (pcmLen / (sampleRate / 1000 * 2));
    }

    public static int pcmLenToTime(long pcmLen, int sampleRate, int channelCount) {
        // 64000 bytes of stereo at 16000 Hz: 64000/32 = 2000, then /2 = 1000 ms.
        return (int) (pcmLen / (sampleRate / 1000 * 2) / channelCount);
    }

    public static int pcmTimeToLen(int ms, int sampleRate) {
        // 100 ms at 16000 Hz is 3200 bytes; at 16000 Hz the int product overflows for ms above
        // about 67108.
        return ms * sampleRate * 2 / 1000;
    }

    public static int calcVolume(byte[] data, int size) {
        // Odd sizes cannot hold whole 16-bit samples and rate as 0.
        if (size % 2 != 0) {
            return 0;
        }
        long sumOfSquares = 0;
        // 将 buffer 内容取出，进行平方和运算
        for (int i = 0; i < size; i += 2) {
            // Little-endian sample; the short cast restores its sign.
            int val = (short) ((data[i + 1] & 0xff) << 8 | (data[i] & 0xff));
            // At most 32768 squared, which still fits in an int.
            sumOfSquares += val * val;
        }
        // 平方和除以数据总长度，得到音量大小。
        double mean = sumOfSquares * 1.0f / (size / 2);

        // Silence gives mean 0 and log10 of -Infinity, which casts to Integer.MIN_VALUE and clamps
        // to 0; size 0 gives NaN, which casts to 0.
        double volume = 10 * Math.log10(mean);
        // scale to a percentage of the maximum volume
        int result = (int) ((float) volume * 100.0f / AsrParams.getMaxVolume());
        if (result < 0) {
            result = 0;
        }
        if (result > 100)
            result = 100;
        return result;
    }

    private static OutputStream getOutputStream(String fileName) throws Exception {
        OutputStream outputStream = outputStreamMap.get(fileName);
        if (outputStream == null) {
            File file = new File(PCM_PATH + fileName);
            file.getParentFile().mkdirs();
            // Appends, so a file that already exists keeps growing across runs.
            outputStream = new FileOutputStream(PCM_PATH + fileName, true);
            outputStreamMap.put(fileName, outputStream);
        }

        return outputStream;
    }
}
