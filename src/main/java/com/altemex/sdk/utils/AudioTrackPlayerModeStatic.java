/*
 * Plays raw 16-bit PCM from app assets through a static-mode AudioTrack, keeping each asset's
 * bytes in memory by name so later plays skip the read. playAssetFile loads or reuses the bytes,
 * then playBytes releases any earlier track through stop, builds a track sized to exactly that
 * data, writes it all, and starts it through resume. Start and pause events are posted to the main
 * looper and passed to the optional listener along with the current file name.
 */
package com.altemex.sdk.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.altemex.sdk.asr.impl.IAudioTrackPlayStatus;

import java.io.InputStream;
import java.util.HashMap;

public class AudioTrackPlayerModeStatic {
    private static final String TAG = "AudioTrackPlayer";
    /**
     * Static mode needs the whole clip written before play, so each track's buffer size is the
     * clip's byte length.
     */
    private static final int MODE = AudioTrack.MODE_STATIC;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private IAudioTrackPlayStatus iAudioTrackPlayStatus;
    private AudioTrack audioTrack;
    private int sampleRate;
    private int channelOut;
    private String fileName;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Entries are never removed here, so every distinct asset played stays in memory for the life
     * of this object.
     */
    private HashMap<String, byte[]> pcmDataMap = new HashMap<String, byte[]>();

    public AudioTrackPlayerModeStatic(int sampleRate) {
        this.sampleRate = sampleRate;
        this.channelOut = AudioFormat.CHANNEL_OUT_MONO;
    }

    public AudioTrackPlayerModeStatic(int sampleRate, int channelOut) {
        this.sampleRate = sampleRate;
        this.channelOut = channelOut;
    }

    public void setiAudioTrackPlayStatus(IAudioTrackPlayStatus iAudioTrackPlayStatus) {
        this.iAudioTrackPlayStatus = iAudioTrackPlayStatus;
    }

    public void playAssetFile(Context context, String fileName) {
        try {
            // Set before loading, so callbacks name this file even while it loads; it is also kept
            // when the load throws.
            this.fileName = fileName;
            if (pcmDataMap.get(fileName) == null) {
                InputStream in = context.getAssets().open(fileName);                // 文件解析为输入流
                byte[] data = new byte[in.available()];
                in.read(data);
                in.close();
                pcmDataMap.put(fileName, data);
            }
            playBytes(pcmDataMap.get(fileName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playBytes(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            // Releases the previous native track and cancels its queued callbacks before a new one
            // is created.
            stop();
            audioTrack = new AudioTrack(STREAM_TYPE, sampleRate, channelOut, ENCODING, bytes.length, MODE);
            audioTrack.write(bytes, 0, bytes.length);
            resume();
        }
    }

    public void pause() {
        if (audioTrack != null) {
            audioTrack.pause();
            onPlayPause();
        }
    }

    public void resume() {
        if (audioTrack != null) {
            Log.d(TAG, "play start");
            audioTrack.play();
            onPlayStart();
        }
    }

    public void stop() {
        // Drops start and pause notifications that were posted but not yet run, so a stopped clip
        // reports nothing more.
        handler.removeCallbacksAndMessages(null);
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void onPlayStart() {
        Log.d(TAG, "onPlayStart:" + fileName);
        // fileName is read when the runnable runs, not when it is posted, so a quick switch to
        // another file reports the newer name.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (iAudioTrackPlayStatus != null) {
                    iAudioTrackPlayStatus.playStart(fileName);
                }
            }
        });
    }

    private void onPlayPause() {
        Log.d(TAG, "onPlayPause:" + fileName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (iAudioTrackPlayStatus != null) {
                    iAudioTrackPlayStatus.playPause(fileName);
                }
            }
        });
    }
}
