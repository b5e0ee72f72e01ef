package com.altemex.sdk.service.utils.music;

/**
 * Music playback state the voice handlers consult. Nothing in this program starts music, so it
 * is never playing; the handlers still pause it by hand before sleep and ask it to stay paused
 * after a spoken answer.
 */
public class MusicExoPlayer {

    private static MusicExoPlayer instance = new MusicExoPlayer();

    private boolean playing;
    // 语音回答之后音乐保持暂停
    private boolean musicPause;

    private MusicExoPlayer() {
    }

    public static MusicExoPlayer getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return playing && !musicPause;
    }

    public void handPause() {
        playing = false;
    }

    public void setMusicPause(boolean musicPause) {
        this.musicPause = musicPause;
    }
}
