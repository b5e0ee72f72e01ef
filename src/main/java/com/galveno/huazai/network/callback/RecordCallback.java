/*
 * Single-method listener that hands back a RewardRecordResult.
 */
package com.galveno.huazai.network.callback;

import com.galveno.huazai.bean.RewardRecordResult;

public interface RecordCallback {
    void onRecordCallback(RewardRecordResult rewardRecordResult);
}
