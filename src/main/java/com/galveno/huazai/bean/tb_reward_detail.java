/*
 * LitePal model, as it extends DataSupport, for one reward ledger entry: which user, how many
 * reward units, the source, whether they were gained or spent, and when. It holds values only. The
 * meaning of the source and action strings comes from whatever code writes them.
 */
package com.galveno.huazai.bean;

import org.litepal.crud.DataSupport;

public class tb_reward_detail extends DataSupport {

    int id;  // 花仔币记录ID
    String open_id; // 用户ID
    int reward; // 花仔币
    String Appfrom; // 来源
    String action; // 获取或消耗
    String acquire_time; // 获取花仔币的时间

    /**
     * The id accessors are spelled getid and setid in lowercase, unlike the other getters, so
     * calling code must use these exact names.
     */
    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getAppfrom() {
        return Appfrom;
    }

    public void setAppfrom(String appfrom) {
        Appfrom = appfrom;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAcquire_time() {
        return acquire_time;
    }

    public void setAcquire_time(String acquire_time) {
        this.acquire_time = acquire_time;
    }

    public tb_reward_detail(int id, String open_id, int reward, String appfrom, String action, String acquire_time) {
        this.id = id;
        this.open_id = open_id;
        this.reward = reward;
        Appfrom = appfrom;
        this.action = action;
        this.acquire_time = acquire_time;
    }

    public tb_reward_detail(){}
}
