package com.altemex.sdk.asr.audiosource;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.altemex.sdk.utils.SdkLogMgr;

/**
 * @brief AndroidRecordAudioSource is default audio source, use Android to record.<br>
 */
public class AndroidRecordAudioSource extends BaseAudioSource {
    /**
     * Recording is fixed at 16 kHz, 16-bit PCM. Only the channel configuration comes from the
     * caller.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private volatile boolean audioOpened = false;
    private int channel;
    private int bufferSizeInBytes;
    private AudioRecord audioRecord;

    /**
     * @brief construct function
     * @param channel Recorder channel
     */
    public AndroidRecordAudioSource(int channel) {
        this.channel = channel;
    }

    /**
     * @brief open record
     * @return 0 for success, !0 for failure
     */
    @Override
    public int openAudioIn() {
        SdkLogMgr.d("AltemexRecord", "openAudioIn:" + audioOpened);
        // A second open while recording returns success without touching the recorder.
        if (audioOpened) {
            return 0;
        }
        int result = -1;
        try {
            if (audioRecord == null) {
                // Uses the platform minimum buffer. An error value from getMinBufferSize makes the
                // AudioRecord constructor throw, which ends up as -1.
                bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, ENCODING);
                SdkLogMgr.d("AltemexRecord", "bufferSizeInBytes:" + bufferSizeInBytes);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, channel, ENCODING, bufferSizeInBytes);
            }
            // Recording starts and audioOpened is set only for an initialised recorder. Otherwise
            // -1 is returned.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                audioOpened = true;
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @brief read the audio data
     * @param buffer The pcm buffer
     * @param size The buffer size want to read
     * @return The actual buffer size
     */
    @Override
    public int readData(byte[] buffer, int size) {
        // Returns the AudioRecord.read result unchanged, including its negative error codes.
        return audioRecord.read(buffer, 0, size);
    }

    /**
     * @brief close record
     */
    @Override
    public void closeAudioIn() {
        SdkLogMgr.d("AltemexRecord", "closeAudioIn");
        if (audioRecord != null) {
            // stop() is only valid on an initialised recorder, but release() always runs.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
            // Reset so the next openAudioIn builds a new AudioRecord.
            audioOpened = false;
        }
    }
}
