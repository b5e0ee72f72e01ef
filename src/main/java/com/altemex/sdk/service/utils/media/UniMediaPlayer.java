package com.altemex.sdk.service.utils.media;

import android.media.MediaPlayer;

/**
 * Plays one audio address at a time with android.media.MediaPlayer. The end of each playback
 * (completion or error) is reported once to the listener given with it, under its tag; a
 * playback that is stopped or replaced reports nothing. Callbacks arrive on the looper of the
 * thread that called play.
 */
public class UniMediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static UniMediaPlayer instance = new UniMediaPlayer();

    private MediaPlayer mediaPlayer;
    private String tag;
    private IUniMediaPlayerStateListener listener;

    private UniMediaPlayer() {
    }

    public static UniMediaPlayer getInstance() {
        return instance;
    }

    /**
     * @param async true: prepareAsync and start when prepared (streams); false: prepare here
     */
    public synchronized void play(String url, String tag, int streamType, boolean async,
                                  IUniMediaPlayerStateListener listener) {
        stop();
        this.tag = tag;
        this.listener = listener;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(streamType);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            if (async) {
                player.prepareAsync();
            } else {
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish(mp, UniMediaPlayerState.MPS_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish(mp, UniMediaPlayerState.MPS_ERROR);
        return true;
    }

    private void finish(MediaPlayer mp, UniMediaPlayerState state) {
        IUniMediaPlayerStateListener finishedListener;
        String finishedTag;
        synchronized (this) {
            if (mp != mediaPlayer) {
                return;
            }
            stop();
            finishedListener = listener;
            finishedTag = tag;
        }
        if (finishedListener != null) {
            finishedListener.onPlayerState(state, finishedTag);
        }
    }
}
