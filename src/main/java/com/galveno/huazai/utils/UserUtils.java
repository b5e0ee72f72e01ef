/*
 * Static helpers: the device serial as open id, and a rank badge drawable picked from a score.
 */
package com.galveno.huazai.utils;

import android.os.Build;

import com.galveno.huazai.R;

public class UserUtils {
    public static String getOpenId(){
        return Build.SERIAL;
    }
    //根据积分，换等级图片
    public static int getCur_markId(int score){
        // Bands are bronze up to 5, diamond 6-10, gold 11-15, king above; e.g. 7 gives
        // mark_diamond, and negatives give bronze.
        if(score<=5){
            return R.drawable.mark_bronze;
        }else if(score>5&&score<=10){
            return R.drawable.mark_diamond;
        }else if(score>10&&score<=15){
            return R.drawable.mark_gold;
        }else{
            return R.drawable.mark_king;
        }

    }
}
