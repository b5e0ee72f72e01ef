package com.altemex.sdk.service.utils.hardware;

/**
 * Which half of its turning range the head is in: max from the middle up to the upper angle limit,
 * min below the middle.
 */
public enum HardWareState {
    max,
    min
}
