package com.altemex.sdk.service.utils.media;

public interface IUniMediaPlayerStateListener {

    /**
     * tag is the one given to UniMediaPlayer.play for this playback.
     */
    void onPlayerState(UniMediaPlayerState state, String tag);
}
