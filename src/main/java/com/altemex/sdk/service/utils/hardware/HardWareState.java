package com.altemex.sdk.service.utils.hardware;

/**
 * Where the head stands in its turning range: max at the upper angle limit (it can turn no
 * further right), min at the lower one (no further left), normal between them.
 */
public enum HardWareState {
    max,
    min,
    normal
}
