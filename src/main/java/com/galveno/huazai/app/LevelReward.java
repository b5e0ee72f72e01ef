/*
 * Keeps a user's local level and reward rows in step and records each award in LitePal tables.
 * doUpgradeAndReward reads cur_reward and cur_level for an openId, adds the award and raises the
 * level by at most one, carrying the surplus. updateRewardDetail inserts one timestamped detail
 * row, and getRequireRewardToUpgrade is a fixed table of thresholds by level.
 */
package com.galveno.huazai.app;

import android.util.Log;

import com.galveno.huazai.bean.tb_reward_detail;
import com.galveno.huazai.bean.tb_user;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 此类包含了升级和操作奖励明细的静态方法。
 *
 */
public class LevelReward {
    /**
     * 检查并升级，修改TB_USER表,根据传入的openId（用来查询等级）。请在每次增加奖励时调用。
     * @param mappedReward：排名映射的奖励值。
     * @param requiredReward：升级需要的奖励值
     * @param openId:升级的用户名
     */
    public static void doUpgradeAndReward(int mappedReward, int requiredReward, String openId){
        // Only cur_reward and cur_level are loaded. An unknown openId gives an empty list, and
        // nothing is written.
        List<tb_user> users = DataSupport.select("cur_reward", "cur_level")
                .where("open_id = ?", openId)
                .find(tb_user.class);

        // If several rows share openId, each pass writes its own result to all of them, so the
        // last row's result is what remains.
        for(tb_user u : users){
            int cur_level = u.getCur_level();
            int cur_reward = u.getCur_reward();
            // A fresh object that carries only the new values, which are applied to all rows
            // matching openId.
            tb_user updateUser = new tb_user();
            int new_reward = cur_reward + mappedReward;
            // At most one level per call. cur_reward 40 plus 20 against requiredReward 50 gives
            // 60, so the level rises by one and 10 is kept. A sum of 200 against 50 still adds
            // only one level and keeps 150.
            if(new_reward >= requiredReward) { //升级的条件
                updateUser.setCur_level(cur_level + 1);
                updateUser.setCur_reward(new_reward - requiredReward);
                // updateAll skips fields left at 0, so a surplus of 0 must be asked for.
                if (new_reward == requiredReward) updateUser.setToDefault("cur_reward");
                updateUser.updateAll("open_id = ?", openId);
                Log.d("等级+1", new_reward - requiredReward+" ");
            }else{
                // 仅奖励不升级
               updateUser.setCur_reward(new_reward);
               updateUser.updateAll("open_id = ?", openId);
            }
        }
    }

    /**
     * 对于每次加分都要调用。
     * @param value:加分值
     * @param openId:给哪个学生加分。
     * @param appFrom:从哪个应用加的分
     * @param action:做的什么行为收获的分
     */
    public static void updateRewardDetail(int value, String openId, String appFrom, String action){
        // Local time in the same pattern that getDistanceTime in BaseActivity parses.
        Date curDate = new Date();  // 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   //设置时间输出格[注意MM是月份，mm是分钟]
        String str = formatter.format(curDate);
        tb_reward_detail detail = new tb_reward_detail();
        detail.setid(0);    //自增
        detail.setReward(value);
        detail.setAction(action);
        detail.setAppfrom(appFrom);
        detail.setOpen_id(openId);
        detail.setAcquire_time(str);
        // Each call inserts a new row, so identical calls produce separate rows.
        detail.save();
    }

    /**
     * 升级所需要的奖励数映射表
     * @param level: 要从level 升级到level+1 需要的奖励数。
     * @return : 请根据level+1，即升级后的等级加条件使用
     */
    public static int getRequireRewardToUpgrade(int level){
        // Levels above 20 return 99999999. Negative levels fall through to default and return −1,
        // which any non-negative sum in doUpgradeAndReward reaches.
        if(level > 20)
            return 99999999;
        switch(level)
        {
            // A threshold of 0 means any non-negative sum levels up and keeps the whole sum as
            // surplus. Higher entries grow, e.g. 4 returns 470.
            case 0:
                return 0;
            case 1:
                return 50;
            case 2:
                return 110;
            case 3:
                return 230;
            case 4:
                return 470;
            case 5:
                return 890;
            case 6:
                return 1550;
            case 7:
                return 2510;
            case 8:
                return 3830;
            case 9:
                return 5570;
            case 10:
                return 7790;
            case 11:
                return 10550;
            case 12:
                return 13910;
            case 13:
                return 17930;
            case 14:
                return 22670;
            case 15:
                return 28190;
            case 16:
                return 34550;
            case 17:
                return 41810;
            case 18:
                return 50030;
            case 19:
                return 59270;
            case 20:
                return 69590;
            default:
                return -1;
        }
    }
}
