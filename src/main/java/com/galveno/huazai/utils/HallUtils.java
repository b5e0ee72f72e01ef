/*
 * Tracks a hall-sensor state and passes it on. As the listener that HallStateController calls, it
 * stores the latest state in inHall and forwards it to each registered HallStateChangeCallBack.
 * isInHall reports true when either the stored state or a fresh query of the controller is on.
 */
package com.galveno.huazai.utils;

import com.galveno.huazai.hall.HallStateChangeCallBack;
import com.synero.hardware.HallStateController;
import com.altemex.sdk.service.utils.LogMgr;

import java.util.ArrayList;

public class HallUtils implements HallStateController.OnHallStateChangedListener{
    public static final String TAG = "HallUtils";

    private ArrayList<HallStateChangeCallBack> hallStateChangeCallBacks = new ArrayList<>();

    private boolean inHall = false;

    private static HallUtils instance = new HallUtils();

    private HallUtils() {

    }

    public boolean isInHall() {

        boolean isHallOn = HallStateController.getInstance().isHallOn();

        LogMgr.d(TAG, "inHall:" + inHall + ",isHallOn:" + isHallOn);
        // True if either source is on: inHall false with isHallOn true gives true, and only both
        // false gives false.
        return inHall || isHallOn;
    }

    public static HallUtils getInstance() {
        return instance;
    }

    public void addHallStateCallBack(HallStateChangeCallBack callBack) {
        // Duplicates are detected with equals, so one callback is notified at most once per
        // change.
        if (!hallStateChangeCallBacks.contains(callBack)) {
            hallStateChangeCallBacks.add(callBack);
        }
    }

    public void removeHallStateCallBack(HallStateChangeCallBack callBack) {
        if (hallStateChangeCallBacks.contains(callBack)) {
            hallStateChangeCallBacks.remove(callBack);
        }
    }

    @Override
    public void onHallStateChangedListener(boolean state) {
        LogMgr.d(TAG, "hall-----" + state);
        inHall = state;
        // Dispatch walks a shallow copy, so a callback can add or remove itself during
        // onHallStateChange without a ConcurrentModificationException.
        ArrayList<HallStateChangeCallBack> clone = (ArrayList<HallStateChangeCallBack>) hallStateChangeCallBacks.clone();
        if (clone != null && clone.size() > 0) {
            for (HallStateChangeCallBack hallStateChangeCallBack : clone) {
                hallStateChangeCallBack.onHallStateChange(state);
            }
        }
    }
}
