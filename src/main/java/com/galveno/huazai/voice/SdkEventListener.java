/*
 * Callback contract with two methods: integer event codes and ASR result strings.
 */
package com.galveno.huazai.voice;

public interface SdkEventListener {

    void onEvent(int event);

    void onAsrResult(String json);
}
