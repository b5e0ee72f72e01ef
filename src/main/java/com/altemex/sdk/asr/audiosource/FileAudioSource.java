package com.altemex.sdk.asr.audiosource;

import android.text.TextUtils;

import com.altemex.sdk.utils.PcmUtils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * @brief FileAudioSource is to get data from file(16K).<br>
 */
public class FileAudioSource extends BaseAudioSource {
    private String filePath;
    private InputStream inputStream;
    private int channel;

    /**
     * @brief construct function
     * @param filePath The filePath
     * @param channel The channel count of the file data
     */
    public FileAudioSource(String filePath, int channel) {
        this.filePath = filePath;
        this.channel = channel;
    }

    /**
     * @brief open record
     * @return 0 for success, !0 for failure
     */
    @Override
    public int openAudioIn() {
        try {
            // An empty or null path, or a file that cannot be opened, gives -1.
            if (!TextUtils.isEmpty(filePath)) {
                closeAudioIn();
                inputStream = new FileInputStream(filePath);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief read the audio data
     * @param buffer The pcm buffer
     * @param size The buffer size want to read
     * @return The actual buffer size
     */
    @Override
    public int readData(byte[] buffer, int size) {
        try {
            // Sleeps for the play time of size bytes at 16 kHz with this channel count, so the
            // file is delivered at about recording speed.
            Thread.sleep(PcmUtils.pcmLenToTime(size, 16000, channel));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int result = inputStream.read(buffer, 0, size);
            // End of file is reported as -10, which keeps it apart from -1 for a read error.
            if (result == -1) {
                result = -10;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief close record
     */
    @Override
    public void closeAudioIn() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Nulled even if close() throws, so a later open starts from a new stream.
            inputStream = null;
        }
    }
}
