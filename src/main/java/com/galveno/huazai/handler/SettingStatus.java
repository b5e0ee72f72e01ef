/*
 * Outcomes SettingHandler records per request and acts on in dealEvent.
 */
package com.galveno.huazai.handler;

public enum SettingStatus {
    None, UnSupport, Exit, GoToHome,PlayTts,PlayInterruptTts,SLEEP;
}
