package com.altemex.sdk.asr;

/**
 * State of AltemexAsrEngine. The ordinal crosses the voice-service interface (the app compares
 * codes with EngineState.WakeUp.ordinal() / Asr.ordinal()), so the order is fixed.
 */
public enum EngineState {
    NotInit, Idle, WakeUp, Asr
}
