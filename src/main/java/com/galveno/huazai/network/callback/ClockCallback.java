/*
 * Single-method listener that hands a ClockInResult back to its caller.
 */
package com.galveno.huazai.network.callback;

import com.galveno.huazai.bean.ClockInResult;

public interface ClockCallback {
    void onClockInfoGet(ClockInResult clockInResult);
}
