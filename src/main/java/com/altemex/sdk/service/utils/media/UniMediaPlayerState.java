package com.altemex.sdk.service.utils.media;

/**
 * End states UniMediaPlayer reports to its listener.
 */
public enum UniMediaPlayerState {
    MPS_COMPLETE,
    MPS_ERROR
}
