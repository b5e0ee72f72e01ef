/*
 * Listener contract that receives one boolean whenever the hall state changes.
 */
package com.galveno.huazai.hall;

public interface HallStateChangeCallBack {
    void onHallStateChange(boolean isHall);
}
