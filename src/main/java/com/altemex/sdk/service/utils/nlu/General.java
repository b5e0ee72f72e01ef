package com.altemex.sdk.service.utils.nlu;

import java.io.Serializable;

/**
 * The "general" part of an understanding result: the answer text, an audio address to play
 * instead of speaking, the mood of the answer and its style. Serializable because the chat
 * handler hands it to the BaiKe screen as an Intent extra.
 */
public class General implements Serializable {

    private String text;
    private String mood;
    private String audio;
    private String style;

    public String getText() {
        return text;
    }

    public String getMood() {
        return mood;
    }

    public String getAudio() {
        return audio;
    }

    public String getStyle() {
        return style;
    }
}
